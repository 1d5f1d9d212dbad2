// 平台替身（kd.bos stand-in）：关联查询，取自存储中的关联记录 botp_link
// （sentity 源实体, sbillid 源单据或分录 id, tentity 目标实体, tbillid 目标单据 id）
package kd.bos.servicehelper.botp;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.botp.runtime.BFRowLinkDownNode;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MemoryStore;

public class BFTrackerServiceHelper {
    /**
     * onlyDirect is ignored here; the platform also follows indirect links when it is false.
     */
    public static Map<Long, BFRowLinkDownNode> loadBillLinkDownNodes(String entityKey, Long[] ids, boolean onlyDirect) {
        Map<Long, BFRowLinkDownNode> nodes = new HashMap<>();
        for (DynamicObject link : MemoryStore.find("botp_link", new QFilter("sentity", "=", entityKey),
                new QFilter("sbillid", "in", ids))) {
            nodes.put(link.getLong("sbillid"), new BFRowLinkDownNode(link.getString("tentity"), link.get("tbillid")));
        }
        return nodes;
    }
}
