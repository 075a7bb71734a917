/*
 * Builds and checks array values for a field. createValue returns an empty array of the field's
 * component type, and prepareArray reads the element type from the input, checks that the field's
 * array can hold it, and wraps it. Both go through resolveComponentType, which throws when the
 * field's type is not an array.
 */
package unnamed;

import java.lang.reflect.Array;

final class ArrayHandler extends TypedNode{

   public ArrayHandler(SerializationContext context, TypeInfo node) {
      super(context, node);
   }

   @Override
	public final Object createValue() throws Exception {
      Class<?> type = resolveComponentType();
		if(type == null)
			return null;
      // A zero-length array of the component type; elements are not added here.
      return Array.newInstance(type, 0); 
   }
   
   public final ValueHolder prepareArray(ReadNode reader) throws Exception { 
      // The position is taken before the attribute is read, so an error reports where the element
      // began.
      NodePosition before = reader.getPosition();
      TypeValue typeAttribute = readTypeValue(reader);
		if(typeAttribute == null)
			throw new MissingAttributeException("Array length required for %s at %s", target, before);
      Class typeFromAttribute = typeAttribute.getType();
      Class currentType = resolveComponentType();
      // The input's type must be the component type or a subtype: a Number[] field accepts
      // Integer, but an Integer[] field rejects Number.
      if(!(currentType.isAssignableFrom(typeFromAttribute))) {
			throw new ArrayTypeException("Array of type %s cannot hold %s for %s", currentType, typeFromAttribute, target);
      }
      return new ArrayValue(typeAttribute);
   }
   
   /**
    * Returns the element class of the field's array type, or throws for a field that is not an
    * array.
    */
   private Class resolveComponentType() throws Exception {
      Class type = getFieldType();
		if(!type.isArray())
		{
			throw new ArrayTypeException("The %s not an array for %s", type, target);
		}
		return type.getComponentType();
   }
}
