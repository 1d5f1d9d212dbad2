// 供应链公共模块替代实现（kd.mpscmm replacement）：业务类别。业务类型 bd_biztype 的 bizcategory 为 VMI 即 VMI 业务
package kd.mpscmm.mspur.business;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class BizCategoryHelper {
    public static boolean isVMI(Long bizTypeId) {
        DynamicObject bizType = BusinessDataServiceHelper.loadSingleFromCache(bizTypeId, "bd_biztype");
        return bizType != null && "VMI".equals(bizType.getString("bizcategory"));
    }
}
