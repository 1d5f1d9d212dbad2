// 供应链公共模块替代实现（kd.mpscmm replacement）：供应商业务职能
package kd.mpscmm.mspur.common.enums;

public enum SupplierFunction {
    PURCHASE("1", "采购"), DELIVER("2", "供货"), INVOICE("3", "结算"), RECEIVE("4", "收款");

    private final String value;
    private final String name;

    SupplierFunction(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }
}
