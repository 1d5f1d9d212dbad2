/*
 * Requires every non-cancelled billentry row whose subtype equals SubType.INPUT to keep at least
 * one billentry_sub row that is not cancelled. validate walks the rows in order and adds one error
 * for each offending row. isAllChangeCancel decides whether that row's sub-rows count as empty.
 * preparePropertys requests the subtype and the two change-type fields read here.
 */
package kd.scmc.sctm.validator;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.mpscmm.msbd.common.enums.ChangeTypeEnum;
import kd.scmc.sctm.common.enums.SubType;

/**
 * 物料明细投料方式为发料时，发料明细不能为空
 * 
 *
 */
public class ScPoSubEntryValidator extends AbstractValidator implements Serializable {

    private static final long serialVersionUID = 5632045684071220622L;

    @Override
    public Set<String> preparePropertys() {
        Set<String> fieldKeys = new HashSet<String>(16);
        fieldKeys.add("entrychangetype");
        fieldKeys.add("subtype");
        fieldKeys.add("subentrychangetype");
        return fieldKeys;
    }

    @Override
    public void validate() {
        for (ExtendedDataEntity extendedData : this.dataEntities) {
            final DynamicObject bill = extendedData.getDataEntity();
            DynamicObjectCollection entry = bill.getDynamicObjectCollection("billentry");
            if (entry == null) {
                continue;
            }
            for (int i = 0; i < entry.size(); i++) {
                DynamicObject row = entry.get(i);
                // 投料方式是发料 且不是取消状态
                if (SubType.INPUT.getValue().equals(row.getString("subtype"))) {
                    if (!ChangeTypeEnum.isCancel(row.getString("entrychangetype"))) {
                        DynamicObjectCollection subEntry = row.getDynamicObjectCollection("billentry_sub");
                        // 发料明细为空 或者 发料明细全为取消状态
                        if (subEntry == null || this.isAllChangeCancel(subEntry)) {
                            this.addErrorMessage(extendedData,
                                String.format(
                                    ResManager.loadKDString("物料明细第%1$s行的投料方式为%2$s，请录入发料明细。", "ScPoSubEntryValidator_0",
                                        "scmc-sctm", new Object[0]),
                                    i + 1, SubType.INPUT.getName()));
                        }
                    }

                }
            }
        }
    }

    /**
     * 发料明细是否全为取消状态
     * 
     * @param subEntry 发料明细
     * @return 全为取消状态时为true
     */
    private boolean isAllChangeCancel(DynamicObjectCollection subEntry) {
        // Returns at the first non-cancelled sub-row, so the collection is scanned at most once.
        for (DynamicObject subRow : subEntry) {
            // 有一个是非取消状态 即不是全部取消
            if (!ChangeTypeEnum.isCancel(subRow.getString("subentrychangetype"))) {
                return false;
            }
        }
        return true;
    }
}
