// 供应链公共模块替代实现（kd.mpscmm replacement）：业务类型。单据类型参数的 biztype 为默认业务类型，
// 业务类型 bd_biztype 的 linetype 为默认行类型
package kd.mpscmm.msbd.business.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

public class BizTypeHelper {
    public static Long getDefaultBizType(String entityId, Long billTypeId, String parameterEntity) {
        DynamicObject parameter = (DynamicObject) SystemParamServiceHelper.getBillTypeParameter(entityId,
                parameterEntity, billTypeId);
        return parameter == null ? null : pk(parameter.getDynamicObject("biztype"));
    }

    public static Long getDefaultLineType(Long bizTypeId) {
        DynamicObject bizType = BusinessDataServiceHelper.loadSingleFromCache(bizTypeId, "bd_biztype");
        return bizType == null ? null : pk(bizType.getDynamicObject("linetype"));
    }

    private static Long pk(DynamicObject obj) {
        return obj == null ? null : (Long) obj.getPkValue();
    }
}
