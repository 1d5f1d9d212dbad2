// 平台替身（kd.bos stand-in）：业务数据读取，返回存储中的副本
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
    /** 宿主用：新建一个空对象 */
    public static DynamicObject newDynamicObject(String entity) {
        return new DynamicObject(new MainEntityType(entity, null));
    }

    public static DynamicObject[] load(String entity, String selectProperties, QFilter[] filters) {
        return MemoryStore.find(entity, filters).toArray(new DynamicObject[0]);
    }
}
