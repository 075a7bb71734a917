package unnamed;

/**
 * Builds the value of a field from the field's type.
 */
abstract class TypedNode {
    
    protected final TypeInfo target;
    
    TypedNode(SerializationContext context, TypeInfo target) {
        this.target = target;
    }
    
    abstract Object createValue() throws Exception;
    
    final Class getFieldType() {
        return target.getType();
    }
    
    /** The type named by the element's class attribute, or null when it has none. */
    final TypeValue readTypeValue(ReadNode node) throws Exception {
        String name = node.getAttribute("class");
        return name == null ? null : new TypeValue(Class.forName(name));
    }
}
