// 平台替身（kd.bos stand-in）：单据的数据模型。字段所在分录、基础资料实体、日期字段与缺省值读自
// classpath 中的 metadata/<实体>.json；setValue 触发每个插件的 propertyChanged，增行触发 afterAddRow
package kd.bos.entity.datamodel;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.FieldProp;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MemoryStore;

public class BillModel implements IDataModel {
    private static final String HEAD = "";
    private final DynamicObject bill;
    private final List<AbstractFormPlugin> plugins;
    /** 分录 -> 父分录（表头为 ""） */
    private final Map<String, String> parents;
    private final List<String> toolbars;
    /** 字段 -> 所在分录 */
    private final Map<String, String> fieldEntries = new HashMap<>();
    private final Map<String, Map<String, Object>> specs = new HashMap<>();
    private final Map<String, Integer> currentRows = new HashMap<>();

    @SuppressWarnings("unchecked")
    public BillModel(DynamicObject bill, List<AbstractFormPlugin> plugins) {
        this.bill = bill;
        this.plugins = plugins;
        // Metadata comes from this classpath JSON rather than the platform's entity metadata; a
        // missing or unreadable file ends in IllegalStateException.
        String resource = "metadata/" + bill.getDataEntityType().getName() + ".json";
        Map<String, Object> meta;
        try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(resource)) {
            meta = new ObjectMapper().readValue(in, Map.class);
        } catch (IOException | IllegalArgumentException e) {
            throw new IllegalStateException("元数据读取失败：" + resource, e);
        }
        parents = (Map<String, String>) meta.get("entries");
        toolbars = (List<String>) meta.get("toolbars");
        ((Map<String, Map<String, Map<String, Object>>>) meta.get("fields")).forEach((entry, fields) ->
            fields.forEach((field, spec) -> {
                fieldEntries.put(field, entry);
                if (spec.get("default") instanceof Number) {
                    spec.put("default", new BigDecimal(spec.get("default").toString()));
                }
                specs.put(field, spec);
            }));
    }

    public boolean isEntry(String key) {
        return parents.containsKey(key);
    }

    public boolean isToolbar(String key) {
        return toolbars.contains(key);
    }

    public boolean isBasedata(String key) {
        return specs.containsKey(key) && (specs.get(key).containsKey("basedata") || specs.get(key).containsKey("itemclass"));
    }

    /** 字段所在分录，表头为 "" */
    public String entryOf(String field) {
        String entry = fieldEntries.get(field);
        if (entry == null) {
            throw new IllegalArgumentException("字段不存在：" + field);
        }
        return entry;
    }

    private int current(String entry) {
        return currentRows.getOrDefault(entry, 0);
    }

    private DynamicObjectCollection rows(String entry, int parentIndex) {
        String parent = parents.get(entry);
        DynamicObject owner = HEAD.equals(parent) ? bill : rows(parent, 0).get(parentIndex);
        return owner.getDynamicObjectCollection(entry);
    }

    private DynamicObject target(String field, int rowIndex, int parentIndex) {
        String entry = entryOf(field);
        return HEAD.equals(entry) ? bill : rows(entry, parentIndex).get(rowIndex);
    }

    private int parentRow(String field) {
        String parent = parents.get(entryOf(field));
        return parent == null ? 0 : current(parent);
    }

    @Override
    public Object getValue(String name) {
        return isEntry(name) ? getEntryEntity(name) : getValue(name, current(entryOf(name)));
    }

    @Override
    public Object getValue(String name, int rowIndex) {
        return getValue(name, rowIndex, parentRow(name));
    }

    @Override
    public Object getValue(String name, int subRowIndex, int rowIndex) {
        return target(name, subRowIndex, rowIndex).get(name);
    }

    @Override
    public void setValue(String name, Object value) {
        setValue(name, value, current(entryOf(name)));
    }

    @Override
    public void setValue(String name, Object value, int rowIndex) {
        setValue(name, value, rowIndex, parentRow(name));
    }

    @Override
    public void setValue(String name, Object value, int subRowIndex, int rowIndex) {
        DynamicObject target = target(name, subRowIndex, rowIndex);
        Object oldValue = target.get(name);
        Object newValue = toFieldValue(target, name, value);
        target.set(name, newValue);
        PropertyChangedArgs args = new PropertyChangedArgs(getProperty(name),
                new ChangeData(subRowIndex, oldValue, newValue));
        plugins.forEach(plugin -> plugin.propertyChanged(args));
    }

    /** 基础资料字段按主键（或 {属性: 值}）从存储读取，日期字段由毫秒数转为日期 */
    private Object toFieldValue(DynamicObject target, String name, Object value) {
        Map<String, Object> spec = specs.get(name);
        String entity = spec.containsKey("itemclass") ? target.getString((String) spec.get("itemclass"))
                : (String) spec.get("basedata");
        if (entity != null && value != null && !(value instanceof DynamicObject)) {
            Map.Entry<?, ?> key = value instanceof Map ? ((Map<?, ?>) value).entrySet().stream().findFirst().orElse(null)
                    : Map.entry("id", value);
            List<DynamicObject> found = key == null ? List.of()
                    : MemoryStore.find(entity, new QFilter((String) key.getKey(), "=", key.getValue()));
            return found.isEmpty() ? null : found.get(0);
        }
        return Boolean.TRUE.equals(spec.get("date")) && value instanceof Long ? new Date((Long) value) : value;
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryName) {
        return rows(entryName, current(parents.get(entryName)));
    }

    @Override
    public DynamicObject getEntryRowEntity(String entryName, int rowIndex) {
        return getEntryEntity(entryName).get(rowIndex);
    }

    @Override
    public int getEntryRowCount(String entryName) {
        return getEntryEntity(entryName).size();
    }

    @Override
    public int getEntryCurrentRowIndex(String entryName) {
        return current(entryName);
    }

    /** 宿主用：用户聚焦某分录行 */
    public void setEntryCurrentRowIndex(String entryName, int rowIndex) {
        currentRows.put(entryName, rowIndex);
    }

    @Override
    public FieldProp getProperty(String name) {
        Map<String, Object> spec = specs.get(name);
        return spec == null ? null : new FieldProp(name, spec.get("default"));
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return bill;
    }

    @Override
    public MainEntityType getDataEntityType() {
        return bill.getDataEntityType();
    }

    /** 宿主用：新增一行（带缺省值），子分录加在当前物料明细行下 */
    public int createNewEntryRow(String entryName) {
        DynamicObject row = new DynamicObject(new MainEntityType(entryName, null));
        applyDefaults(row, entryName);
        return addEntryRow(entryName, row);
    }

    /** 宿主用：加入一行已有数据（如复制的行），聚焦该行并触发 afterAddRow */
    public int addEntryRow(String entryName, DynamicObject row) {
        DynamicObjectCollection rows = getEntryEntity(entryName);
        row.set("seq", rows.size() + 1);
        rows.add(row);
        int rowIndex = rows.size() - 1;
        currentRows.put(entryName, rowIndex);
        AfterAddRowEventArgs args = new AfterAddRowEventArgs(new FieldProp(entryName, null),
                new RowDataEntity[] {new RowDataEntity(rowIndex, row)});
        plugins.forEach(plugin -> plugin.afterAddRow(args));
        return rowIndex;
    }

    /** 新单：为空的字段（含已有分录行）设置缺省值 */
    public void applyDefaults() {
        applyDefaults(bill, HEAD);
    }

    private void applyDefaults(DynamicObject obj, String entry) {
        specs.forEach((field, spec) -> {
            if (entry.equals(fieldEntries.get(field)) && spec.get("default") != null && obj.get(field) == null) {
                obj.set(field, spec.get("default"));
            }
        });
        parents.forEach((child, parent) -> {
            if (parent.equals(entry) && obj.get(child) instanceof DynamicObjectCollection) {
                obj.getDynamicObjectCollection(child).forEach(row -> applyDefaults(row, child));
            }
        });
    }

    /**
     * 引入：按源数据填写单据；分录为行的列表，新行先取缺省值，源数据中的列（含空值）再覆盖；
     * 基础资料为 {属性: 值}；空的 {} 与为空的分录都视为没有
     */
    public void fill(Map<String, Object> source) {
        fill(bill, HEAD, source);
    }

    @SuppressWarnings("unchecked")
    private void fill(DynamicObject target, String entry, Map<String, Object> values) {
        values.forEach((key, value) -> {
            if (entry.equals(parents.get(key))) {
                for (Map<String, Object> rowValues : value == null ? List.<Map<String, Object>>of()
                        : (List<Map<String, Object>>) value) {
                    DynamicObject row = target.getDynamicObjectCollection(key).addNew();
                    applyDefaults(row, key);
                    fill(row, key, rowValues);
                }
            } else if (entry.equals(fieldEntries.get(key))) {
                target.set(key, toFieldValue(target, key, value));
            }
        });
    }
}
