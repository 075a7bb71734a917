package unnamed;

final class ArrayValue implements ValueHolder {
    
    final TypeValue type;
    
    ArrayValue(TypeValue type) {
        this.type = type;
    }
}
