// 平台替身（kd.bos stand-in）：业务数据读取，返回存储中的副本
package kd.bos.servicehelper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
    /** 宿主用：新建一个空对象 */
    public static DynamicObject newDynamicObject(String entity) {
        return new DynamicObject(new MainEntityType(entity, null));
    }

    /**
     * selectProperties is ignored here, so all stored fields come back, whereas the platform loads
     * only the listed properties.
     */
    public static DynamicObject[] load(String entity, String selectProperties, QFilter[] filters) {
        return MemoryStore.find(entity, filters).toArray(new DynamicObject[0]);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entity) {
        return loadSingleFromCache(entity, null, new QFilter("id", "=", pk).toArray());
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entity, String selectProperties) {
        return loadSingleFromCache(pk, entity);
    }

    public static DynamicObject loadSingleFromCache(String entity, String selectProperties, QFilter[] filters) {
        List<DynamicObject> found = MemoryStore.find(entity, filters);
        return found.isEmpty() ? null : found.get(0);
    }

    public static Map<Object, DynamicObject> loadFromCache(String entity, String selectProperties, QFilter[] filters) {
        Map<Object, DynamicObject> result = new LinkedHashMap<>();
        MemoryStore.find(entity, filters).forEach(obj -> result.put(obj.getPkValue(), obj));
        return result;
    }
}
