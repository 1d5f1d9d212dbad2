/*
 * Keeps a change to an order from going below what downstream documents already reference. For
 * each bill, checkEntry first rejects a bill whose billentry rows are all cancelled, then checks
 * each row's linked quantities according to its change type. checkPayEntry then checks the linked
 * payment amount of each billentry_pay row. Null decimals become zero through
 * BigDecimalUtil.getNotNull before any comparison, and every row message names the 1-based row.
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

/**
 * 订单物料明细及付款计划的关联数量、关联金额校验
 */
public class XPoJoinQtyAmountValidator extends AbstractValidator implements Serializable {
    private static final long serialVersionUID = -4169661617228462683L;

    @Override
    public void validate() {
        for (ExtendedDataEntity data : this.dataEntities) {
            this.checkEntry(data);
            this.checkPayEntry(data);
        }
    }

    private void checkEntry(ExtendedDataEntity extendedData) {
        DynamicObject bill = extendedData.getDataEntity();
        DynamicObjectCollection entry = bill.getDynamicObjectCollection("billentry");
        if (entry == null) {
            return;
        }
        // 校验物料明细全部取消
        boolean isAllCancel = true;
        for (int i = 0; i < entry.size(); i++) {
            DynamicObject billEntry = entry.get(i);
            if (!ChangeTypeEnum.CANCEL.getValue().equals(billEntry.getString("entrychangetype"))) {
                isAllCancel = false;
                break;
            }
        }

        // This error does not stop the per-row checks below, so one bill can collect several
        // messages.
        if (isAllCancel) {
            this.addErrorMessage(extendedData,
                ResManager.loadKDString("物料明细不允许全部取消。", "XPoJoinQtyAmountValidator_5", "scmc-sctm", new Object[0]));
        }

        for (int i = 0; i < entry.size(); i++) {
            DynamicObject row = entry.get(i);
            String entryChangeType = row.getString("entrychangetype");
            BigDecimal qty = BigDecimalUtil.getNotNull(row.getBigDecimal("qty"));
            BigDecimal receiveBaseQtyUp = BigDecimalUtil.getNotNull(row.getBigDecimal("receivebaseqtyup"));
            BigDecimal joinBaseQty = BigDecimalUtil.getNotNull(row.getBigDecimal("joinbaseqty"));
            BigDecimal joinPayablePriceQty = BigDecimalUtil.getNotNull(row.getBigDecimal("joinpayablepriceqty"));

            // For a cancelled row, any positive linked receipt quantity or linked payable quantity
            // blocks the cancel. For example, joinbaseqty 0 and joinpayablepriceqty 3 raises the
            // message.
            if (ChangeTypeEnum.isCancel(entryChangeType)) {
                if (BigDecimalUtil.largeZero(joinBaseQty) || BigDecimalUtil.largeZero(joinPayablePriceQty)) {
                    this.addErrorMessage(extendedData,
                        String.format(ResManager.loadKDString("物料明细第%1$s行的“关联数量”或“关联应付数量”大于0，不能删除。",
                            "XPoJoinQtyAmountValidator_0", "scmc-sctm", new Object[0]), i + 1));
                }
            } else if (ChangeTypeEnum.isUpdate(entryChangeType)) {
                // For example, receivebaseqtyup 8 with joinbaseqty 10 fails, while 10 against 10
                // passes.
                if (BigDecimalUtil.lessThan(receiveBaseQtyUp, joinBaseQty)) {
                    this.addErrorMessage(extendedData,
                        String.format(ResManager.loadKDString("物料明细第%1$s行变更后的“收货上限数量”必须大于等于订单的“关联数量”。",
                            "XPoJoinQtyAmountValidator_1", "scmc-sctm", new Object[0]), i + 1));
                }
                // Here the row's qty is compared, not its base quantity.
                if (BigDecimalUtil.lessThan(qty, joinPayablePriceQty)) {
                    this.addErrorMessage(extendedData,
                        String.format(ResManager.loadKDString("物料明细第%1$s行变更后的“数量”必须大于等于订单的“关联应付数量”。",
                            "XPoJoinQtyAmountValidator_2", "scmc-sctm", new Object[0]), i + 1));
                }
            }

        }
    }

    private void checkPayEntry(ExtendedDataEntity extendedData) {
        DynamicObject bill = extendedData.getDataEntity();
        DynamicObjectCollection payEntry = bill.getDynamicObjectCollection("billentry_pay");
        if (payEntry == null) {
            return;
        }

        for (int i = 0; i < payEntry.size(); i++) {
            DynamicObject payRow = payEntry.get(i);
            String payEntryChangeType = payRow.getString("payentrychangetype");
            BigDecimal payAmount = BigDecimalUtil.getNotNull(payRow.getBigDecimal("payamount"));
            BigDecimal joinPayAmount = BigDecimalUtil.getNotNull(payRow.getBigDecimal("joinpayamount"));

            // Pay rows with no linked amount can be changed or cancelled freely, so they are
            // skipped before their change type matters.
            if (BigDecimalUtil.isZero(joinPayAmount)) {
                continue;
            }

            // Any non-zero linked payment amount blocks cancelling the pay row.
            if (ChangeTypeEnum.isCancel(payEntryChangeType)) {
                this.addErrorMessage(extendedData,
                    String.format(ResManager.loadKDString("付款计划第%1$s行的“关联付款金额”大于0，不能删除。",
                        "XPoJoinQtyAmountValidator_3", "scmc-sctm", new Object[0]), i + 1));
            } else {
                // Unlike billentry, this applies to every non-cancelled pay row, whether or not it
                // was updated. For example, payamount 500 against joinpayamount 600 fails.
                if (BigDecimalUtil.lessThan(payAmount, joinPayAmount)) {
                    this.addErrorMessage(extendedData,
                        String.format(ResManager.loadKDString("付款计划第%1$s行变更后的“付款金额”必须大于等于“关联付款金额”。",
                            "XPoJoinQtyAmountValidator_4", "scmc-sctm", new Object[0]), i + 1));
                }
            }
        }
    }
}
