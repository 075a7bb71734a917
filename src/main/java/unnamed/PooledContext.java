/*
 * An empty final class; SerializationContext's constructor takes one and keeps no reference.
 */
package unnamed;

final class PooledContext {
}
