// 供应链公共模块替代实现（kd.mpscmm replacement）：货主类型，值为货主的基础资料实体
package kd.mpscmm.msbd.common.enums;

public enum OwnerTypeEnum {
    OWNERTYPE_ORG("bos_org"), OWNERTYPE_SUPPLIER("bd_supplier");

    private final String value;

    OwnerTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
