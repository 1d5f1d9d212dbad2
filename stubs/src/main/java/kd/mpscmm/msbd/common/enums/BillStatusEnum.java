// 供应链公共模块替代实现（kd.mpscmm replacement）：单据状态
package kd.mpscmm.msbd.common.enums;

public enum BillStatusEnum {
    AUDIT("C");

    private final String value;

    BillStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
