package unnamed;

interface ConverterProvider {
    
    /** Null when the type has no converter. */
    Converter getConverter(Class type) throws Exception;
}
