// 供应链公共模块替代实现（kd.mpscmm replacement）：变更类型：修改、取消
package kd.mpscmm.msbd.common.enums;

public enum ChangeTypeEnum {
    UPDATE("B"), CANCEL("C");

    private final String value;

    ChangeTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static boolean isCancel(String changeType) {
        return CANCEL.value.equals(changeType);
    }

    public static boolean isUpdate(String changeType) {
        return UPDATE.value.equals(changeType);
    }
}
