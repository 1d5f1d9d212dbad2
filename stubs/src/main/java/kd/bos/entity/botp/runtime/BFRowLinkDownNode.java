// 平台替身（kd.bos stand-in）：下游关联节点
package kd.bos.entity.botp.runtime;

public class BFRowLinkDownNode {
    private final String targetEntity;
    private final Object targetBillId;

    public BFRowLinkDownNode(String targetEntity, Object targetBillId) {
        this.targetEntity = targetEntity;
        this.targetBillId = targetBillId;
    }
}
