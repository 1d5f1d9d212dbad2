// 供应链公共模块替代实现（kd.mpscmm replacement）：换算方式：直接汇率、间接汇率
package kd.mpscmm.msbd.common.enums;

public enum ExchangeTypeEnum {
    DIRECT("0"), INDIRECT("1");

    private final String value;

    ExchangeTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
