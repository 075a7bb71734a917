/*
 * Converts BigDecimal values to and from decimal text using the string constructor and toString.
 */
package unnamed;

import java.math.BigDecimal;

final class BigDecimalConverter implements Converter {

    @Override
    public final Object parse(String data) throws Exception {
        return new BigDecimal(data);
    }

    @Override
    public final String format(Object value) throws Exception {
        return ((BigDecimal) value).toString();
    }
}
