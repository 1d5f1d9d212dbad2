// 平台替身（kd.bos stand-in）：基础资料的组织使用范围：使用组织 useorg 为该组织的基础资料
package kd.bos.servicehelper.basedata;

import kd.bos.orm.query.QFilter;

public class BaseDataServiceHelper {
    /**
     * The entity argument is ignored here and the filter only compares useorg with orgId, whereas
     * the platform builds the filter from that entity's own organization control strategy.
     */
    public static QFilter getBaseDataFilter(String entity, Long orgId) {
        return new QFilter("useorg", "=", orgId);
    }
}
