// 平台替身（kd.bos stand-in）：单据类型参数，取自存储中参数实体里 billtype 为该单据类型的记录
package kd.bos.servicehelper.parameter;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class SystemParamServiceHelper {
    public static Object getBillTypeParameter(String formId, String parameterEntity, Long billTypeId) {
        return BusinessDataServiceHelper.loadSingleFromCache(parameterEntity, null,
                new QFilter("billtype", "=", billTypeId).toArray());
    }
}
