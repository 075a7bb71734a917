/*
 * Its constructor takes three arguments and stores none of them.
 */
package unnamed;

final class SerializationSupport {
    
    SerializationSupport(ValueSource source, SerializationStrategy strategy, OutputSettings settings) {
    }
}
