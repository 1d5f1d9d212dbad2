// 供应链公共模块替代实现（kd.mpscmm replacement）：付款方式
package kd.mpscmm.msbd.common.enums;

public enum PayModeEnum {
    CREDIT("CREDIT"), CASH("CASH");

    private final String value;

    PayModeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
