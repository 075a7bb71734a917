package unnamed;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

/**
 * Two annotations of one type are equal when every member answers the same value.
 */
final class AnnotationComparer {
    
    final boolean areEqual(Annotation first, Annotation second) throws Exception {
        for (Method method : first.annotationType().getDeclaredMethods()) {
            if (!method.invoke(first).equals(method.invoke(second))) {
                return false;
            }
        }
        return true;
    }
}
