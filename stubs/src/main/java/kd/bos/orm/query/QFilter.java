// 平台替身（kd.bos stand-in）：过滤条件。路径逐级取属性；经过分录时任一行满足即满足；基础资料按主键比较
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(QFilter other) {
        ands.add(other);
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    public String getProperty() {
        return property;
    }

    public boolean match(DynamicObject obj) {
        return match(obj, null, null);
    }

    /** 宿主用：entry 不为空时，以 entry. 开头的路径在分录行 row 上取值，其余在单据 bill 上取值 */
    public boolean match(DynamicObject bill, DynamicObject row, String entry) {
        boolean onRow = entry != null && property.startsWith(entry + ".");
        List<Object> found = walk(onRow ? row : bill, onRow ? property.substring(entry.length() + 1) : property);
        if (!found.stream().anyMatch(this::test)) {
            return false;
        }
        return ands.stream().allMatch(filter -> filter.match(bill, row, entry));
    }

    private boolean test(Object actual) {
        // Only "in" gets its own test; every other operator, such as ">" or "like", compares for
        // equality here, unlike the platform's QFilter, which applies the operator.
        if ("in".equals(cp)) {
            Collection<?> values = value instanceof Object[] ? Arrays.asList((Object[]) value) : (Collection<?>) value;
            return values.stream().anyMatch(v -> same(actual, v));
        }
        return same(actual, value);
    }

    public static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString())) == 0;
        }
        return Objects.equals(a, b);
    }

    /** 按路径取值：经过集合时展开每一行，末端的基础资料取其主键 */
    public static List<Object> walk(Object obj, String path) {
        List<Object> current = new ArrayList<>();
        current.add(obj);
        for (String name : path.split("\\.")) {
            List<Object> next = new ArrayList<>();
            for (Object item : current) {
                if (item instanceof DynamicObject) {
                    Object value = ((DynamicObject) item).get(name);
                    if (value instanceof Collection) {
                        next.addAll((Collection<?>) value);
                    } else {
                        next.add(value);
                    }
                }
            }
            current = next;
        }
        current.replaceAll(v -> v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v);
        return current;
    }
}
