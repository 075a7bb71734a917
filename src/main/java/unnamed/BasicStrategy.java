/*
 * A SerializationStrategy that adds no members of its own.
 */
package unnamed;

final class BasicStrategy implements SerializationStrategy {
}
