// 平台替身（kd.bos stand-in）：内存数据库，按实体与主键保存对象副本
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public final class MemoryStore {
    private static final Map<String, Map<Object, DynamicObject>> DATA = new ConcurrentHashMap<>();
    private static final AtomicLong IDS = new AtomicLong(100000L);

    private MemoryStore() {
    }

    /** 保存副本；没有 id 的对象与分录行先取得一个 Long id */
    public static void put(DynamicObject obj) {
        assignIds(obj);
        DATA.computeIfAbsent(obj.getDataEntityType().getName(), k -> new LinkedHashMap<>())
                .put(obj.getPkValue(), obj.copy());
    }

    /** 存储中的对象本身（只读） */
    public static List<DynamicObject> stored(String entity) {
        return new ArrayList<>(DATA.getOrDefault(entity, Map.of()).values());
    }

    /** 满足全部条件的对象副本 */
    public static List<DynamicObject> find(String entity, QFilter... filters) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject obj : stored(entity)) {
            boolean matched = true;
            for (QFilter filter : filters == null ? new QFilter[0] : filters) {
                matched &= filter == null || filter.match(obj);
            }
            if (matched) {
                result.add(obj.copy());
            }
        }
        return result;
    }

    private static void assignIds(DynamicObject obj) {
        if (obj.getPkValue() == null) {
            obj.set("id", IDS.incrementAndGet());
        }
        for (String name : obj.getPropertyNames()) {
            if (obj.get(name) instanceof DynamicObjectCollection) {
                obj.getDynamicObjectCollection(name).forEach(MemoryStore::assignIds);
            }
        }
    }
}
