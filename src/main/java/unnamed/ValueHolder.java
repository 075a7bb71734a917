/*
 * An empty interface with no methods and no constants.
 */
package unnamed;

interface ValueHolder {
}
