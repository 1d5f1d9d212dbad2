// 平台替身（kd.bos stand-in）：数据集的一行
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.Map;

public class Row {
    private final Map<String, Object> values;

    Row(Map<String, Object> values) {
        this.values = values;
    }

    public Long getLong(String field) {
        Object value = values.get(field);
        return value == null ? null : ((Number) value).longValue();
    }

    public Integer getInteger(String field) {
        Object value = values.get(field);
        return value == null ? null : ((Number) value).intValue();
    }

    public BigDecimal getBigDecimal(String field) {
        Object value = values.get(field);
        return value == null || value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString());
    }

    public Boolean getBoolean(String field) {
        return (Boolean) values.get(field);
    }

    public String getString(String field) {
        Object value = values.get(field);
        return value == null ? null : value.toString();
    }
}
