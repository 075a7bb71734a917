/*
 * An empty final class; SerializationSupport's constructor takes one and keeps no reference.
 */
package unnamed;

final class OutputSettings {
}
