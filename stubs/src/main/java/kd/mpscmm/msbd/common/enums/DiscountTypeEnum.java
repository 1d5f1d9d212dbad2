// 供应链公共模块替代实现（kd.mpscmm replacement）：折扣方式：折扣率、无
package kd.mpscmm.msbd.common.enums;

public enum DiscountTypeEnum {
    DISRATE("A"), NULL("NULL");

    private final String value;

    DiscountTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
