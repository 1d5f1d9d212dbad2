// 供应链公共模块替代实现（kd.mpscmm replacement）：保存时的单据状态
package kd.mpscmm.msbd.common.enums;

public enum StatusEnum {
    SAVE("A");

    private final String value;

    StatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
