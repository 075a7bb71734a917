/*
 * Answers every call on a proxy annotation by method name, so a synthetic annotation reads like a
 * declared one. Method parameter types are never checked, so any member named "required" returns
 * the stored flag. The text built by toString serves both the proxy's toString and its hashCode,
 * so two proxies with the same type and flag hash alike.
 */
package unnamed;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * Backs proxy annotations: required returns the member's flag, annotationType returns the fixed
 * type, hashCode follows toString, and other members return their declared defaults.
 */
final class AnnotationInvocationHandler implements InvocationHandler {
   /**
    * Used only by equals, after the two annotation types are found to match.
    */
   private final AnnotationComparer comparer = new AnnotationComparer();
	
   private final boolean required;

   private final Class annotationType;
	
   public AnnotationInvocationHandler(Class annotationType, boolean required) {
      this.required = required;
      this.annotationType = annotationType;
   }

   @Override
	public final Object invoke(Object proxy, Method method, Object[] methodArgs) throws Throwable {
      // The branch is chosen by name alone, never by parameter types or owner, so the annotation's
      // own members and Object's methods share this one switch.
      String methodName = method.getName();
      Object methodResult;
      if (methodName.equals("toString"))
      {
         methodResult = toString();
      }
      else if (methodName.equals("equals"))
      {
         Annotation annotation = (Annotation) proxy;
         Annotation other = (Annotation) methodArgs[0];
         Class type = annotation.annotationType();
         Class otherType = other.annotationType();
         // An annotation of another type raises an exception here rather than giving false.
         if (type != otherType)
			{
				throw new AnnotationMismatchException("Annotation %s is not the same as %s", annotation, other);
			}
         // The comparer's boolean is boxed as the call's result.
         methodResult = comparer.areEqual(annotation, other);
      }
      else if (methodName.equals("annotationType"))
      {
         methodResult = annotationType;
      }
      else if (methodName.equals("required"))
      {
         methodResult = required;
      }
      else if (methodName.equals("hashCode"))
      {
         methodResult = toString().hashCode();
      }
      else
      {
         // Any member not handled above returns its declared default, which is null for a member
         // that declares none.
         methodResult = method.getDefaultValue();
      }
      return methodResult;
   }

   @Override
	public final String toString() {
      StringBuilder annotation = new StringBuilder();
      // With no annotation type the text is empty, and no members or parentheses are written.
      if (annotationType != null) {
         String typeName = this.annotationType.getName();
         if (typeName != null) {
            annotation.append('@');
            annotation.append(typeName);
            annotation.append('(');
         }
         appendMembers(annotation);
      }
      return annotation.toString();
   }

   private void appendMembers(StringBuilder result) {
      // Member order follows getDeclaredMethods, which Java leaves unspecified, so the text can
      // list members in any order. For a type whose members are required and a name defaulting to
      // "x", one result is "@pkg.Type(required=true, name=x)".
      Method[] methods = annotationType.getDeclaredMethods();
      for (int i = 0; i < methods.length; i++) {
         String methodName = methods[i].getName();
         Method method = methods[i];
         Object methodResult;
         if (methodName.equals("required")) {
            methodResult = required;
         } else {
            methodResult = method.getDefaultValue();
         }
         // A comma and space go before every member except the first.
         if (i > 0) {
            result.append(',');
            result.append(' ');
         }
         result.append(methodName);
         result.append('=');
         result.append(methodResult);
      }
      // The closing parenthesis is written even when the type declares no members, giving
      // "@pkg.Type()".
      result.append(')');
   }
}
