package unnamed;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.math.BigDecimal;

/**
 * Converters by field type: arrays, BigDecimal, String, and every type with a static
 * valueOf(String) (primitives through their wrappers, wrappers, enums). Other types have none.
 */
final class ConverterRegistry implements ConverterProvider {
    
    @Override
    public final Converter getConverter(Class type) throws Exception {
        if (type.isArray()) {
            return new ArrayConverterFactory(this).getConverter(type);
        }
        if (type == BigDecimal.class) {
            return new BigDecimalConverter();
        }
        if (type == String.class) {
            return new ValueConverter(null);
        }
        if (type.isPrimitive()) {
            // The wrapper class, taken from the item of a one-item array.
            type = Array.get(Array.newInstance(type, 1), 0).getClass();
        }
        try {
            return new ValueConverter(type.getMethod("valueOf", String.class));
        } catch (NoSuchMethodException e) {
            return null;
        }
    }
    
    private static final class ValueConverter implements Converter {
        
        private final Method valueOf;
        
        ValueConverter(Method valueOf) {
            this.valueOf = valueOf;
        }
        
        @Override
        public final Object parse(String data) throws Exception {
            return valueOf == null ? data : valueOf.invoke(null, data);
        }
        
        @Override
        public final String format(Object value) throws Exception {
            return value.toString();
        }
    }
}
