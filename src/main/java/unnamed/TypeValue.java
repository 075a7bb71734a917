/*
 * Immutable holder of one Class, built by TypedNode.readTypeValue from a class attribute.
 */
package unnamed;

final class TypeValue {
    
    private final Class type;
    
    TypeValue(Class type) {
        this.type = type;
    }
    
    final Class getType() {
        return type;
    }
}
