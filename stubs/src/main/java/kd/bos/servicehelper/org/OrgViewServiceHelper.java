// 平台替身（kd.bos stand-in）：用户可用的某视图组织。单用户：采购视图（02）即存储中 fispurchase 为真的组织
package kd.bos.servicehelper.org;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MemoryStore;

public class OrgViewServiceHelper {
    private static final Map<String, String> VIEW_FLAGS = Map.of("02", "fispurchase");

    public static List<Map<String, String>> getAllPermissionOrgs(String entityNumber, String viewType) {
        List<Map<String, String>> orgs = new ArrayList<>();
        // Only view 02 is mapped, so other view types give an empty list, unlike the platform.
        String flag = VIEW_FLAGS.get(viewType);
        if (flag != null) {
            for (DynamicObject org : MemoryStore.find("bos_org", new QFilter(flag, "=", Boolean.TRUE))) {
                orgs.add(Map.of("id", String.valueOf(org.getPkValue())));
            }
        }
        return orgs;
    }
}
