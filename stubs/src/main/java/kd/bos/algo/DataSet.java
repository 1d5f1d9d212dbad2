// 平台替身（kd.bos stand-in）：内存数据集。x.leftJoin(y) 保留 x 的每一行，x.rightJoin(y) 保留 y 的每一行；
// select(first, second) 中 first 为保留方的字段，second 为另一方的字段
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataSet implements Iterable<Row> {
    private final List<Map<String, Object>> rows;
    private boolean closed;

    public DataSet(List<Map<String, Object>> rows) {
        this.rows = rows;
    }

    @Override
    public Iterator<Row> iterator() {
        if (closed) {
            throw new IllegalStateException("DataSet is closed");
        }
        // The platform DataSet can be read through only once; this stub builds a new iterator over
        // the stored rows on every call, so a set can be read again until close.
        return rows.stream().map(Row::new).iterator();
    }

    /** 释放数据集，之后不能再读取 */
    public void close() {
        closed = true;
    }

    public DataSet union(DataSet other) {
        List<Map<String, Object>> all = new ArrayList<>(rows);
        all.addAll(other.rows);
        return new DataSet(all);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public DataSet orderBy(String[] fields) {
        Comparator<Map<String, Object>> comparator = (a, b) -> 0;
        for (String field : fields) {
            comparator = comparator.thenComparing(row -> (Comparable) row.get(field.trim()),
                    Comparator.nullsFirst(Comparator.naturalOrder()));
        }
        List<Map<String, Object>> sorted = new ArrayList<>(rows);
        sorted.sort(comparator);
        return new DataSet(sorted);
    }

    public DataSet select(String[] fields) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            Map<String, Object> selected = new LinkedHashMap<>();
            copyFields(row, fields, selected);
            result.add(selected);
        }
        return new DataSet(result);
    }

    public GroupBy groupBy(String[] fields) {
        return new GroupBy(fields);
    }

    public Join leftJoin(DataSet right) {
        return new Join(this, right, true);
    }

    public Join rightJoin(DataSet right) {
        return new Join(this, right, false);
    }

    private static void copyFields(Map<String, Object> from, String[] fields, Map<String, Object> to) {
        for (String field : fields) {
            String[] parts = field.trim().split("\\s+as\\s+");
            to.put(parts[parts.length - 1], from == null ? null : from.get(parts[0]));
        }
    }

    public class GroupBy {
        private final String[] fields;
        private final List<String> sums = new ArrayList<>();

        GroupBy(String[] fields) {
            this.fields = fields;
        }

        public GroupBy sum(String field) {
            sums.add(field);
            return this;
        }

        public DataSet finish() {
            Map<List<Object>, Map<String, Object>> groups = new LinkedHashMap<>();
            for (Map<String, Object> row : rows) {
                List<Object> key = new ArrayList<>();
                for (String field : fields) {
                    key.add(row.get(field));
                }
                Map<String, Object> group = groups.computeIfAbsent(key, k -> {
                    Map<String, Object> created = new LinkedHashMap<>();
                    copyFields(row, fields, created);
                    sums.forEach(sum -> created.put(sum, BigDecimal.ZERO));
                    return created;
                });
                for (String sum : sums) {
                    Object value = row.get(sum);
                    if (value != null) {
                        group.put(sum, ((BigDecimal) group.get(sum)).add(new BigDecimal(value.toString())));
                    }
                }
            }
            return new DataSet(new ArrayList<>(groups.values()));
        }
    }

    public static class Join {
        private final DataSet left;
        private final DataSet right;
        private final boolean keepLeft;
        private String leftField;
        private String rightField;
        private String[] keptFields;
        private String[] otherFields;

        Join(DataSet left, DataSet right, boolean keepLeft) {
            this.left = left;
            this.right = right;
            this.keepLeft = keepLeft;
        }

        public Join on(String leftField, String rightField) {
            this.leftField = leftField;
            this.rightField = rightField;
            return this;
        }

        public Join select(String[] keptFields, String[] otherFields) {
            this.keptFields = keptFields;
            this.otherFields = otherFields;
            return this;
        }

        public DataSet finish() {
            DataSet kept = keepLeft ? left : right;
            DataSet other = keepLeft ? right : left;
            String keptKey = keepLeft ? leftField : rightField;
            String otherKey = keepLeft ? rightField : leftField;
            List<Map<String, Object>> result = new ArrayList<>();
            for (Map<String, Object> row : kept.rows) {
                List<Map<String, Object>> matches = new ArrayList<>();
                for (Map<String, Object> candidate : other.rows) {
                    if (row.get(keptKey) != null && row.get(keptKey).equals(candidate.get(otherKey))) {
                        matches.add(candidate);
                    }
                }
                if (matches.isEmpty()) {
                    matches.add(null);
                }
                for (Map<String, Object> match : matches) {
                    Map<String, Object> joined = new LinkedHashMap<>();
                    copyFields(row, keptFields, joined);
                    copyFields(match, otherFields, joined);
                    result.add(joined);
                }
            }
            return new DataSet(result);
        }
    }
}
