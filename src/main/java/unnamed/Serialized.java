package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a field that is written as an element of its own. With enabled=false the element may be
 * absent when read, and the field then keeps its default.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Serialized
{
		boolean enabled() default true;
}
