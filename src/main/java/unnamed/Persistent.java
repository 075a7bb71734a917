/*
 * Runtime-retained annotation carrying a string value, empty by default, and an enabled flag
 * defaulting to true.
 */
package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Persistent
{
		String value() default "";
		
		boolean enabled() default true;
}
