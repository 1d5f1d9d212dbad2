// 平台替身（kd.bos stand-in）：应用元数据，取自存储中的应用 bos_app（id 为应用标识，cloudid 为所属云）
package kd.bos.entity;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MemoryStore;

public class AppMetadataCache {
    public static AppInfo getAppInfo(String appId) {
        List<DynamicObject> apps = MemoryStore.find("bos_app", new QFilter("id", "=", appId));
        return apps.isEmpty() ? null : new AppInfo(apps.get(0).getString("cloudid"));
    }
}
