/*
 * Two-way text conversion: parse reads a value, and format writes one back.
 */
package unnamed;

interface Converter {
    
    Object parse(String data) throws Exception;
    
    String format(Object value) throws Exception;
}
