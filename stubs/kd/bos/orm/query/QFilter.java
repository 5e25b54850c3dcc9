/*
 * Stand-in for the kd.bos platform's query filter: one field compared with a value by "=" or
 * "!=". Numbers compare by value, whatever their type.
 */
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
    private final String field;
    private final String cp;
    private final Object value;

    public QFilter(String field, String cp, Object value) {
        this.field = field;
        this.cp = cp;
        this.value = value;
    }

    /** Whether the record's field matches. */
    public boolean test(DynamicObject obj) {
        Object fieldValue = obj.get(field);
        boolean equal = fieldValue instanceof Number && value instanceof Number
                ? new BigDecimal(fieldValue.toString()).compareTo(new BigDecimal(value.toString())) == 0
                : Objects.equals(fieldValue, value);
        return "!=".equals(cp) != equal;
    }
}
