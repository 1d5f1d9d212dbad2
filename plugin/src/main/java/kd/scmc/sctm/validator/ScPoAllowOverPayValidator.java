/*
 * For bills whose header flag isallowoverpay is off, scans the billentry rows that are not
 * cancelled for two conflicts with disallowing overpayment. The first is a row priced at exactly
 * zero that is not marked ispresent. The second is a row whose receivebaseqtyup exceeds baseqty.
 * Each kind is reported at most once per bill through two flags reset for every bill, and the row
 * scan stops early once both have fired. preparePropertys names the fields read here so they are
 * loaded before validate runs.
 */
package kd.scmc.sctm.validator;

import java.math.BigDecimal;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.mpscmm.msbd.common.enums.ChangeTypeEnum;

/**
 * 订单不允许超额付款时，检查物料明细是否满足要求
 */
public class ScPoAllowOverPayValidator extends AbstractValidator {

    private static final Log log = LogFactory.getLog(ScPoAllowOverPayValidator.class);

    @Override
    public Set<String> preparePropertys() {
        // Starts from the base set so fields the framework already requests are kept, then adds
        // the fields read in validate.
        Set<String> preparePropertys = super.preparePropertys();
        preparePropertys.add("receivebaseqtyup");
        preparePropertys.add("baseqty");
        preparePropertys.add("price");
        preparePropertys.add("isallowoverpay");
        preparePropertys.add("entrychangetype");
        preparePropertys.add("ispresent");
        preparePropertys.add("price");
        return preparePropertys;
    }

    @Override
    public void validate() {
        for (ExtendedDataEntity data : this.dataEntities) {
            DynamicObject bill = data.getDataEntity();
            boolean isAllowOverPay = bill.getBoolean("isallowoverpay");// 是否允许超额付款
            if (!isAllowOverPay) { // 依据订单头 超额付款
                DynamicObjectCollection entrys = bill.getDynamicObjectCollection("billentry");
                // Per-bill flags. Once set, each one suppresses further messages of its kind for
                // this bill.
                boolean hasPriceErrorCode = false;
                boolean hasUpQtyOrAmountErrorCode = false;
                // 只做校验 不修改
                if (entrys != null && entrys.size() > 0) {
                    for (int i = 0; i < entrys.size(); i++) {
                        DynamicObject entry = entrys.get(i);
                        // Both messages have already been raised for this bill, so the remaining
                        // rows cannot add anything.
                        if (hasPriceErrorCode && hasUpQtyOrAmountErrorCode) {
                            break;
                        }
                        String changeType = entry.getString("entrychangetype");
                        // 若物料明细行 为取消状态 则不需要做以下校验
                        if (changeType == null || !ChangeTypeEnum.CANCEL.getValue().equals(changeType)) {
                            // 物料明细行 单价为0
                            if (!hasPriceErrorCode) {
                                BigDecimal price = entry.getBigDecimal("price");
                                boolean isPresent = entry.getBoolean("ispresent");
                                // compareTo is used rather than equals so that 0 and 0.00 both
                                // count as zero. A null price or a row with ispresent set is not
                                // reported. For example, price 0.00 with ispresent false raises
                                // the message.
                                if (!isPresent && (price != null && BigDecimal.ZERO.compareTo(price) == 0)) {
                                    this.addErrorMessage(data,
                                        ResManager.loadKDString("物料明细单价为0，允许超额付款应该为是，请修改。",
                                            "ScPoAllowOverPayValidator_0", "scmc-sctm", new Object[0]));
                                    hasPriceErrorCode = true;
                                }
                            }
                            System.out.println(111);
                            // 物料明细行 上限数量大于数量
                            if (!hasUpQtyOrAmountErrorCode) {
                                BigDecimal baseQty = entry.getBigDecimal("baseqty");// 数量
                                BigDecimal receiveBaseQtyUp = entry.getBigDecimal("receivebaseqtyup");// 收货上限数量
                                // If either quantity is null the check is skipped. For example,
                                // baseqty 10 with receivebaseqtyup 12 gives compareTo 1 and raises
                                // the message, while equal values do not.
                                if (baseQty != null && receiveBaseQtyUp != null) {
                                    if (receiveBaseQtyUp.compareTo(baseQty) > 0) {
                                        this.addErrorMessage(data,
                                            ResManager.loadKDString("物料明细收货上限数量大于数量，允许超额付款应该为是，请修改。",
                                                "ScPoAllowOverPayValidator_1", "scmc-sctm", new Object[0]));
                                        hasUpQtyOrAmountErrorCode = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

}
