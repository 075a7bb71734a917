package unnamed;

/**
 * The state of one read or write call.
 */
final class SerializationContext {
    
    final ConverterRegistry registry;
    
    SerializationContext(ConverterRegistry registry, SerializationSupport support, PooledContext context) {
        this.registry = registry;
    }
    
    /**
     * The value of the class's Persistent annotation, or its simple name starting in lower case
     * when the value is empty; null when the class has no Persistent annotation.
     */
    final String getRootName(Class type) {
        Persistent root = (Persistent) type.getAnnotation(Persistent.class);
        if (root == null) {
            return null;
        }
        if (root.value().length() > 0) {
            return root.value();
        }
        String name = type.getSimpleName();
        return Character.toLowerCase(name.charAt(0)) + name.substring(1);
    }
}
