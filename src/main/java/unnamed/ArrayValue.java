/*
 * The array kind of ValueHolder, built from a TypeValue.
 */
package unnamed;

final class ArrayValue implements ValueHolder {
    
    ArrayValue(TypeValue type) {
    }
}
