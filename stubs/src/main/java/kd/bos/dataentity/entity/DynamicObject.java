// 平台替身（kd.bos stand-in）：无模式的数据包，属性表 + 实体名 + 父行；主键在属性 id 中
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.entity.MainEntityType;

public class DynamicObject {
    private final MainEntityType type;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private Object parent;

    public DynamicObject(MainEntityType type) {
        this.type = type;
    }

    public MainEntityType getDataEntityType() {
        return type;
    }

    public Object getPkValue() {
        return values.get("id");
    }

    public Object getParent() {
        return parent;
    }

    void setParent(Object parent) {
        this.parent = parent;
    }

    public Set<String> getPropertyNames() {
        return values.keySet();
    }

    public Object get(String name) {
        return values.get(name);
    }

    public void set(String name, Object value) {
        Object old = values.get(name);
        if (old instanceof DynamicObjectCollection && value == null) {
            ((DynamicObjectCollection) old).clear();
            return;
        }
        values.put(name, value);
    }

    public String getString(String name) {
        Object value = values.get(name);
        return value == null ? null : value.toString();
    }

    public BigDecimal getBigDecimal(String name) {
        Object value = values.get(name);
        if (value == null || value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        return new BigDecimal(value.toString());
    }

    public boolean getBoolean(String name) {
        return Boolean.TRUE.equals(values.get(name));
    }

    public long getLong(String name) {
        Object value = values.get(name);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        return value == null ? 0L : ((Number) value).longValue();
    }

    public int getInt(String name) {
        Object value = values.get(name);
        return value == null ? 0 : ((Number) value).intValue();
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) values.get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) values.computeIfAbsent(name, key -> new DynamicObjectCollection(this, key));
    }

    public LocaleString getLocaleString(String name) {
        Object value = values.get(name);
        return value == null || value instanceof LocaleString ? (LocaleString) value : new LocaleString(value.toString());
    }

    /** 宿主（存储）用：深拷贝本对象及其分录，基础资料引用保持共享 */
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject(type);
        copy.parent = parent;
        values.forEach((key, value) -> copy.values.put(key,
                value instanceof DynamicObjectCollection ? ((DynamicObjectCollection) value).copyTo(copy) : value));
        return copy;
    }
}
