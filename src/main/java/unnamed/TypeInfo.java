/*
 * Supplies a class; TypedNode.getFieldType returns what getType gives.
 */
package unnamed;

interface TypeInfo {
    
    Class getType();
}
