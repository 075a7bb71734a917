package unnamed;

import java.lang.annotation.Annotation;
import java.lang.reflect.Proxy;
import java.util.Collection;
import java.util.Map;

class AnnotationFactory {

   /**
    * Copied from the member at construction, so a later change on the member does not reach
    * proxies made afterwards.
    */
   private final boolean required;

   public AnnotationFactory(AnnotatedMember element) {
      required = element.isRequired();
   }

   public final Annotation createAnnotation(Class type) throws Exception {
      // The proxy class is defined in the loader that loaded this class, so the chosen annotation
      // interfaces must be visible to it.
      ClassLoader loader = AnnotationFactory.class.getClassLoader();
      // Map is tested before Collection, so a type that implements both gets the map annotation.
      if (Map.class.isAssignableFrom(type)) {
         return createProxy(loader, MapField.class);
      }
      else if (Collection.class.isAssignableFrom(type)) {
         return createProxy(loader, CollectionField.class);
      }
      else if (type.isArray()) {
         return createProxy(loader, ArrayField.class);
      }
      return createProxy(loader, ValueField.class);
   }

   /**
    * The proxy implements only the chosen interface, and every call on it goes to a new handler
    * holding that interface and the required flag.
    */
   private Annotation createProxy(ClassLoader loader, Class type) throws Exception {
      AnnotationInvocationHandler handler = new AnnotationInvocationHandler(type, required);
      Class proxyTypes[] = new Class[] { type };
      return (Annotation) Proxy.newProxyInstance(loader, proxyTypes, handler);
   }
}
