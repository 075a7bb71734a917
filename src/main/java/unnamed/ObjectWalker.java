package unnamed;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the Serialized fields of an object, each as one element inside the root,
 * named after the field and holding its converted value as text.
 */
final class ObjectWalker {
    
    final SerializationContext context;
    
    ObjectWalker(SerializationContext context) {
        this.context = context;
    }
    
    /**
     * Builds a new object and sets each field whose element is found; the first element of a name
     * counts. Elements that no field knows are skipped. A field whose element is missing keeps its
     * default, unless its Serialized annotation is enabled (required).
     */
    final Object read(ReadNode node, Class type) throws Exception {
        Object value = type.newInstance();
        List<Field> fields = serializedFields(type);
        while (node.nextChild()) {
            Field field = findField(fields, node.getName());
            if (field == null) {
                node.skip();
            } else {
                field.set(value, converter(field).parse(node.getText()));
                fields.remove(field);
            }
        }
        for (Field field : fields) {
            if (field.getAnnotation(Serialized.class).enabled()) {
                throw new MissingAttributeException("Element %s required for %s at %s", field.getName(), type, node.getPosition());
            }
        }
        return value;
    }
    
    /** Null fields are not written. */
    final void write(WriteNode node, Object source, Class type, String tag) throws Exception {
        node.start(tag);
        for (Field field : serializedFields(type)) {
            Object value = field.get(source);
            if (value != null) {
                node.element(field.getName(), converter(field).format(value));
            }
        }
        node.end(tag);
    }
    
    private static List<Field> serializedFields(Class type) {
        List<Field> fields = new ArrayList<Field>();
        for (Class c = type; c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Serialized.class)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }
    
    private static Field findField(List<Field> fields, String name) {
        for (Field field : fields) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        return null;
    }
    
    private Converter converter(Field field) throws Exception {
        Converter converter = context.registry.getConverter(field.getType());
        if (converter == null) {
            throw new ValueDeclarationException("No converter for %s of %s", field.getType(), field);
        }
        return converter;
    }
}
