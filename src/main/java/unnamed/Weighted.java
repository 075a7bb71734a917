/*
 * Runtime-retained annotation holding one double weight, which is 1.0 when not given.
 */
package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Weighted
{
		double weight() default 1.0;
}
