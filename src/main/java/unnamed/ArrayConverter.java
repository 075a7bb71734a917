/*
 * Converts between an array and one string. parse splits the text with StringListCodec, turns each
 * part into an element through the item converter, and stores it in an array of componentType
 * created by reflection. format reads each element back through the same converter and joins the
 * parts.
 */
package unnamed;

final class ArrayConverter implements Converter {
    
    private final Converter itemConverter;
    private final Class componentType;
    private final StringListCodec codec = new StringListCodec();
    
    public ArrayConverter(Converter itemConverter, Class componentType) {
        this.itemConverter = itemConverter;
        this.componentType = componentType;
    }
    
    @Override
    public final Object parse(String data) throws Exception {
        String parts[] = codec.split(data);
        
        int n = parts.length;
        Object array = java.lang.reflect.Array.newInstance(componentType, n);
        for (int i = 0; i < n; ++i) {
            Object item = itemConverter.parse(parts[i]);
            // A null item leaves the slot at its default: null for object arrays, zero or false
            // for primitive ones.
            if (item != null) {
                java.lang.reflect.Array.set(array, i, item);
            }
        }
        
        return array;
    }
    
    @Override
    public final String format(Object array) throws Exception {
        int n = java.lang.reflect.Array.getLength(array);
        String parts[] = new String[n];
        for (int i = 0; i < n; ++i) {
            Object item = java.lang.reflect.Array.get(array, i);
            // A null element leaves its part null when the parts are joined.
            if (item != null) {
                parts[i] = itemConverter.format(item);
            }
        }
        return codec.join(parts);
    }
}
