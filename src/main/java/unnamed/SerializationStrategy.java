/*
 * An empty interface; SerializationSupport's constructor takes one and keeps no reference.
 */
package unnamed;

interface SerializationStrategy {
}
