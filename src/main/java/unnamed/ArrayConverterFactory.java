/*
 * Picks a converter for an array type from its component type. char and Character arrays get a
 * CharConverter, and String arrays use the StringListCodec directly. Any other component is looked
 * up in the wrapped provider and wrapped in an ArrayConverter.
 */
package unnamed;

final class ArrayConverterFactory implements ConverterProvider {
    
    private final ConverterProvider provider;
    
    public ArrayConverterFactory(ConverterProvider provider) {
        this.provider = provider;
    }
    
    @Override
    public final Converter getConverter(Class type) throws Exception {
        final Class componentType = type.getComponentType();
        Converter converter;
        
        if (componentType == char.class) {
            converter = new CharConverter(componentType);
        } else if (componentType == Character.class) {
            converter = new CharConverter(componentType);
        } else if (componentType == String.class) {
            converter = new StringListCodec();
        } else {
            Converter itemConverter = provider.getConverter(componentType);
            // When the provider has no converter for the element type, null is returned, so the
            // array type is unsupported too.
            if (itemConverter == null) {
                converter = null;
            } else {
                converter = new ArrayConverter(itemConverter, componentType);
            }
        }
        
        return converter;
    }
    
}
