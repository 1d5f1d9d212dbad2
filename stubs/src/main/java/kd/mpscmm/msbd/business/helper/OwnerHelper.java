// 供应链公共模块替代实现（kd.mpscmm replacement）：货主。组织的默认货主取自存储中 bos_org 的 defaultowner
package kd.mpscmm.msbd.business.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IPageCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.mpscmm.msbd.common.enums.OwnerTypeEnum;

public class OwnerHelper {
    public static Long getDefaultOwner(Long orgId) {
        DynamicObject org = BusinessDataServiceHelper.loadSingleFromCache(orgId, "bos_org");
        DynamicObject owner = org == null ? null : org.getDynamicObject("defaultowner");
        return owner == null ? null : (Long) owner.getPkValue();
    }

    /** 组织货主：发货组织的默认货主；其他货主类型：发货组织可使用的该类基础资料 */
    public static QFilter getOwnerF7QFilter(String ownerType, DynamicObject deliverOrg, IPageCache pageCache) {
        Long orgId = deliverOrg == null ? null : (Long) deliverOrg.getPkValue();
        if (OwnerTypeEnum.OWNERTYPE_ORG.getValue().equals(ownerType)) {
            return new QFilter("id", "=", getDefaultOwner(orgId));
        }
        return BaseDataServiceHelper.getBaseDataFilter(ownerType, orgId);
    }
}
