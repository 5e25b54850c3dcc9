/*
 * Stand-in for the kd.bos platform's SQL builder: the SQL text and its parameters, in order.
 */
package kd.bos.db;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SqlBuilder {
    private final StringBuilder sql = new StringBuilder();
    private final List<Object> params = new ArrayList<>();

    public SqlBuilder append(String text, Object... values) {
        sql.append(text);
        Collections.addAll(params, values);
        return this;
    }

    public SqlBuilder appendIn(String field, List<?> values) {
        return appendIn(field, values.toArray());
    }

    /** Adds " field IN (?, ...)" with one parameter per value. */
    public SqlBuilder appendIn(String field, Object[] values) {
        return append(" " + field + " IN (" + String.join(", ", Collections.nCopies(values.length, "?")) + ")", values);
    }

    String getSql() {
        return sql.toString();
    }

    List<Object> getParams() {
        return params;
    }
}
