/*
 * Finds the ConverterTemplate for a class through lookup.
 */
package unnamed;

interface ValueTypeTable {
    
    ConverterTemplate lookup(Class type);
}
