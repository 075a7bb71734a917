/*
 * Converts between text and an array of the given component type, item i holding the i-th
 * character.
 */
package unnamed;

import java.lang.reflect.Array;

/**
 * A char or Character array as plain text, one character per item.
 */
final class CharConverter implements Converter {
    
    private final Class componentType;
    
    public CharConverter(Class componentType) {
        this.componentType = componentType;
    }
    
    @Override
    public final Object parse(String data) throws Exception {
        // The array is as long as the text, so empty text gives an empty array; Array.set unwraps
        // the boxed char when the array is char[].
        Object array = Array.newInstance(componentType, data.length());
        for (int i = 0; i < data.length(); ++i) {
            Array.set(array, i, data.charAt(i));
        }
        return array;
    }
    
    @Override
    public final String format(Object array) throws Exception {
        StringBuilder text = new StringBuilder();
        // Each item is appended in its string form, so "ab" parsed and formatted again gives "ab".
        for (int i = 0; i < Array.getLength(array); ++i) {
            text.append(Array.get(array, i));
        }
        return text.toString();
    }
}
