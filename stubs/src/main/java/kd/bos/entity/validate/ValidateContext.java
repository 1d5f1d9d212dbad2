// 平台替身（kd.bos stand-in）：校验上下文
package kd.bos.entity.validate;

import kd.bos.entity.MainEntityType;

public class ValidateContext {
    private final MainEntityType billEntityType;

    public ValidateContext(MainEntityType billEntityType) {
        this.billEntityType = billEntityType;
    }

    public MainEntityType getBillEntityType() {
        return billEntityType;
    }
}
