/*
 * Contract for reading values from a ReadNode, converting them, and writing them to a WriteNode;
 * every step may throw.
 */
package unnamed;

interface ValueCodec {
    
    Object readValue(ReadNode source) throws Exception;
    
    Object convertValue(ReadNode source, Object value) throws Exception;
    
    void writeValue(WriteNode output, Object value) throws Exception;
}
