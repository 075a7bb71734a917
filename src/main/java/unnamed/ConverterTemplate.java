/*
 * Makes a ValueCodec from a SerializationContext; making it may throw.
 */
package unnamed;

interface ConverterTemplate {
    
    ValueCodec create(SerializationContext context) throws Exception;
}
