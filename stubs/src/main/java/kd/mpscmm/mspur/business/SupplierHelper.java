// 供应链公共模块替代实现（kd.mpscmm replacement）：供应商。bd_supplier 的 deliversupplierid 等为其他角色的供应商，
// bizfunction 为逗号分隔的业务职能
package kd.mpscmm.mspur.business;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.mpscmm.mspur.common.enums.SupplierFunction;

public class SupplierHelper {
    /** 订货供应商指定的其他角色供应商，未指定时为其本身 */
    public static DynamicObject getOtherSupplier(DynamicObject supplier, String key) {
        DynamicObject stored = BusinessDataServiceHelper.loadSingleFromCache(supplier.getPkValue(), "bd_supplier");
        DynamicObject other = stored == null ? null : stored.getDynamicObject(key);
        return other == null ? supplier : other;
    }

    public static boolean validBizFunction(DynamicObject supplier, SupplierFunction function) {
        String functions = supplier.getString("bizfunction");
        return functions != null && Arrays.asList(functions.split(",")).contains(function.getValue());
    }
}
