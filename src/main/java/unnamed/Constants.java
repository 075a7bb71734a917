/*
 * Has no members, and its package-private constructor limits instances to this package.
 */
package unnamed;

public final class Constants {
    
    Constants() {
    }
    
}
