/*
 * Looks up service implementations by short name: a static map ties each name to a fully qualified
 * class name, and the matching instance is then obtained from TypesContainer by that class name.
 */
package kd.scmc.sctm.servicehelper;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.resource.ResManager;

public class ServiceFactory {

    /**
     * Filled once in the static initializer and only read after that.
     */
    private static Map<String, String> serviceMap;

    static {
        serviceMap = new HashMap<>(4);
        // 采购订单
        serviceMap.put("ScPoService", "kd.scmc.sctm.mservice.SctmPoServiceImpl");
        serviceMap.put("WbApQtyAndAmount4SctmService",
            "kd.scmc.sctm.mservice.kdtx.fi.WbApQtyAndAmount4SctmService");
        serviceMap.put("WbPayAmount4SctmService",
            "kd.scmc.sctm.mservice.kdtx.fi.WbPayAmount4SctmService");
        serviceMap.put("WbPayPlanPayAmount4SctmService",
            "kd.scmc.sctm.mservice.kdtx.fi.WbPayPlanPayAmount4SctmService");

    }

    public static <T> T getService(Class<T> clazz) {
        // Uses the simple class name as the key, so WbPayPlanPayAmount4SctmService.class looks up
        // "WbPayPlanPayAmount4SctmService"; the cast to T is unchecked.
        return (T) getService(clazz.getSimpleName());
    }

    public static Object getService(String serviceName) {
        String className = serviceMap.get(serviceName);
        // A name with no entry throws a RuntimeException whose localized text includes the
        // requested name.
        if (className == null) {
            throw new RuntimeException(String
                .format(ResManager.loadKDString("%s对应的服务实现未找到", "ServiceFactory_0", "scmc-sctm-mservice"), serviceName));
        }
        return TypesContainer.getOrRegisterSingletonInstance(className);
    }

}
