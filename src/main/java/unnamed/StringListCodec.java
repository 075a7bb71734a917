package unnamed;

/**
 * Joins items with commas and splits them again; an empty text is an empty list. A null item is
 * written as empty text.
 */
final class StringListCodec implements Converter {
    
    public final String[] split(String data) {
        return data.length() == 0 ? new String[0] : data.split(",", -1);
    }
    
    public final String join(String[] parts) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < parts.length; ++i) {
            if (i > 0) {
                text.append(',');
            }
            if (parts[i] != null) {
                text.append(parts[i]);
            }
        }
        return text.toString();
    }
    
    @Override
    public final Object parse(String data) throws Exception {
        return split(data);
    }
    
    @Override
    public final String format(Object value) throws Exception {
        return join((String[]) value);
    }
}
