// 平台替身（kd.bos stand-in）：查询。每张单据一行，或所选路径与条件经过的分录每行一行；基础资料取主键
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
    public static DataSet queryDataSet(String algoKey, String entity, String selectFields, QFilter[] filters,
            String orderBys) {
        List<String> paths = new ArrayList<>();
        List<String> aliases = new ArrayList<>();
        for (String field : selectFields.split(",")) {
            String[] parts = field.trim().split("\\s+as\\s+");
            paths.add(parts[0]);
            aliases.add(parts[parts.length - 1]);
        }
        List<String> touched = new ArrayList<>(paths);
        for (QFilter filter : filters) {
            touched.add(filter.getProperty());
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (DynamicObject bill : MemoryStore.stored(entity)) {
            String entry = touched.stream().filter(p -> p.contains("."))
                    .map(p -> p.substring(0, p.indexOf('.')))
                    .filter(name -> bill.get(name) instanceof DynamicObjectCollection).findFirst().orElse(null);
            List<DynamicObject> entryRows = new ArrayList<>();
            if (entry == null) {
                entryRows.add(null);
            } else {
                entryRows.addAll(bill.getDynamicObjectCollection(entry));
            }
            for (DynamicObject row : entryRows) {
                boolean matched = true;
                for (QFilter filter : filters) {
                    matched &= filter.match(bill, row, entry);
                }
                if (!matched) {
                    continue;
                }
                Map<String, Object> values = new LinkedHashMap<>();
                for (int i = 0; i < paths.size(); i++) {
                    String path = paths.get(i);
                    boolean onRow = entry != null && path.startsWith(entry + ".");
                    List<Object> found = QFilter.walk(onRow ? row : bill,
                            onRow ? path.substring(entry.length() + 1) : path);
                    values.put(aliases.get(i), found.isEmpty() ? null : found.get(0));
                }
                rows.add(values);
            }
        }
        DataSet dataSet = new DataSet(rows);
        return orderBys == null ? dataSet : dataSet.orderBy(orderBys.split(","));
    }

    public static boolean exists(String entity, QFilter[] filters) {
        return !MemoryStore.find(entity, filters).isEmpty();
    }
}
