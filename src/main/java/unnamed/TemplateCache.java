/*
 * Looks up an object by class through its single get method.
 */
package unnamed;

interface TemplateCache {
    
    Object get(Class type);
}
