/*
 * Protects billentry_sub rows that already carry a linked issued quantity (joinsubqty). For each
 * billentry row that ScPoHelper.isNotInput does not exclude, every sub-row with a non-zero
 * joinsubqty is checked by the first matching case. The cases are that the parent row is
 * cancelled, that the sub-row is cancelled, or that subqtyup is below joinsubqty. Each sub-row
 * raises at most one message, naming the 1-based entry row and sub-row positions.
 */
package kd.scmc.sctm.validator;

import java.io.Serializable;
import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.mpscmm.msbd.common.enums.ChangeTypeEnum;
import kd.mpscmm.msbd.common.utils.BigDecimalUtil;
import kd.scmc.sctm.business.ScPoHelper;

/**
 * 订单物料明细下的发料明细，关联发料数量大于0，不能删除，大于0，发料明细不能取消，大于0，发料明细上限数量不能小于关联发料数量
 */
public class XScPoSubQtyValidator extends AbstractValidator implements Serializable {
    private static final long serialVersionUID = -8338610661685945154L;

    @Override
    public void validate() {
        for (ExtendedDataEntity data : this.dataEntities) {
            DynamicObject bill = data.getDataEntity();
            DynamicObjectCollection entry = bill.getDynamicObjectCollection("billentry");
            if (entry == null) {
                continue;
            }
            for (int i = 0; i < entry.size(); i++) {
                DynamicObject row = entry.get(i);
                // 排除非投料的 和 明细行为取消
                if (ScPoHelper.isNotInput(row)) {
                    continue;
                }

                // Read once per entry row, because every sub-row under it is judged against the
                // same parent change type.
                String entryChangeType = row.getString("entrychangetype");
                DynamicObjectCollection subEntry = row.getDynamicObjectCollection("billentry_sub");
                if (subEntry == null) {
                    continue;
                }
                for (int j = 0; j < subEntry.size(); j++) {
                    DynamicObject subRow = subEntry.get(j);
                    // A null linked quantity becomes zero, so sub-rows without links never raise
                    // messages.
                    BigDecimal joinSubQty = BigDecimalUtil.getNotNull(subRow.getBigDecimal("joinsubqty"));
                    if (BigDecimalUtil.isZero(joinSubQty)) { // zero直接跳过
                        continue;
                    }
                    // The branch order matters: a cancelled parent row is reported even when the
                    // sub-row is also cancelled or its upper limit is too low.
                    if (ChangeTypeEnum.isCancel(entryChangeType)) { // 物料明细行取消
                        this.addErrorMessage(data,
                            String.format(ResManager.loadKDString("物料明细第%1$s行下的发料明细第%2$s行的“关联发料数量”大于0，不能删除物料明细行。",
                                "XScPoSubQtyValidator_0", "scmc-sctm", new Object[0]), i + 1, j + 1));
                    } else if (ChangeTypeEnum.isCancel(subRow.getString("subentrychangetype"))) { // 发料明细取消
                        this.addErrorMessage(data,
                            String.format(ResManager.loadKDString("物料明细第%1$s行下的发料明细第%2$s行的“关联发料数量”大于0，不能删除发料明细行。",
                                "XScPoSubQtyValidator_1", "scmc-sctm", new Object[0]), i + 1, j + 1));
                    } else if (BigDecimalUtil.lessThan(BigDecimalUtil.getNotNull(subRow.getBigDecimal("subqtyup")), joinSubQty)) { // 发料上限数量小于关联发料数量 报错
                        this.addErrorMessage(data,
                            String.format(ResManager.loadKDString("物料明细第%1$s行下的发料明细第%2$s行变更后的“发料上限数量”必须大于等于“关联发料数量”。",
                                "XScPoSubQtyValidator_2", "scmc-sctm", new Object[0]), i + 1, j + 1));
                    }
                }
            }
        }
    }
}
