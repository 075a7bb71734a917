/*
 * Turns a name into a Class; resolving may throw any Exception.
 */
package unnamed;

interface TypeResolver {
    
    Class resolve(String name) throws Exception;
}
