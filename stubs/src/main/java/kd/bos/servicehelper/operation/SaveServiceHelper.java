// 平台替身（kd.bos stand-in）：保存到内存数据库
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.MemoryStore;

public class SaveServiceHelper {
    /** 宿主用：初始化数据，没有 id 的对象与分录行取得 id */
    public static DynamicObject[] save(DynamicObject[] objects) {
        for (DynamicObject obj : objects) {
            MemoryStore.put(obj);
        }
        return objects;
    }

    public static void update(DynamicObject[] objects) {
        save(objects);
    }
}
