/*
 * Stand-in for the kd.bos platform's query row: one row read from JDBC, by 0-based column index or
 * by column label, labels matching case-insensitively.
 */
package kd.bos.algo;

import java.util.List;

public class Row {
    private final List<String> labels;
    private final Object[] values;

    public Row(List<String> labels, Object[] values) {
        this.labels = labels;
        this.values = values;
    }

    public Long getLong(int index) {
        Object value = values[index];
        return value == null ? null : ((Number) value).longValue();
    }

    public Long getLong(String label) {
        return getLong(labels.indexOf(label.toUpperCase()));
    }

    public String getString(String label) {
        Object value = values[labels.indexOf(label.toUpperCase())];
        return value == null ? null : value.toString();
    }
}
