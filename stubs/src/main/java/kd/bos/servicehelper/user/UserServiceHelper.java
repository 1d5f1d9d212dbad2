// 平台替身（kd.bos stand-in）：用户的主部门，取自存储中 bos_user 的 mainorg
package kd.bos.servicehelper.user;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class UserServiceHelper {
    public static Long getUserMainOrgId(Long userId) {
        DynamicObject user = BusinessDataServiceHelper.loadSingleFromCache(userId, "bos_user");
        return user == null || user.getDynamicObject("mainorg") == null ? null
                : (Long) user.getDynamicObject("mainorg").getPkValue();
    }
}
