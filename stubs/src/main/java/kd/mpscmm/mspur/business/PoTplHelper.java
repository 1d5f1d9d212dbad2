// 供应链公共模块替代实现（kd.mpscmm replacement）：采购类订单模板的公共计算
package kd.mpscmm.mspur.business;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MemoryStore;
import kd.mpscmm.msbd.business.helper.OwnerHelper;
import kd.mpscmm.msbd.common.utils.BigDecimalUtil;

public class PoTplHelper {
    /** 计量单位 F7：物料的基本单位及其有换算关系（bd_multimeasureunit）的单位 */
    public static QFilter getUnitF7QFilter(Long materialId, DynamicObject baseUnit) {
        List<Object> unitIds = new ArrayList<>();
        if (baseUnit != null) {
            unitIds.add(baseUnit.getPkValue());
        }
        for (DynamicObject conv : MemoryStore.find("bd_multimeasureunit", new QFilter("material", "=", materialId))) {
            unitIds.add(conv.getLong("unit"));
        }
        return new QFilter("id", "in", unitIds);
    }

    /** 组织货主：单据组织的默认货主 */
    public static Long getOrgOwner(IDataModel model, IFormView view, int rowIndex) {
        DynamicObject org = (DynamicObject) model.getValue("org");
        return org == null ? null : OwnerHelper.getDefaultOwner((Long) org.getPkValue());
    }

    /** 表头汇总：物料明细的金额、税额、价税合计之和 */
    public static Map<String, BigDecimal> calBillAmount(DynamicObject bill) {
        Map<String, BigDecimal> totals = new HashMap<>(4);
        String[][] fields = {{"totalamount", "amount"}, {"totaltaxamount", "taxamount"},
            {"totalallamount", "amountandtax"}};
        for (String[] field : fields) {
            BigDecimal total = BigDecimal.ZERO;
            for (DynamicObject row : bill.getDynamicObjectCollection("billentry")) {
                total = total.add(BigDecimalUtil.getNotNull(row.getBigDecimal(field[1])));
            }
            totals.put(field[0], total);
        }
        return totals;
    }

    /** 收货上下限：数量 ×（1 ± 上下限比例%） */
    public static void calcReceiveQtyUpDown(DynamicObject row) {
        BigDecimal up = BigDecimal.ONE.add(rate(row, "receiverateup"));
        BigDecimal down = BigDecimal.ONE.subtract(rate(row, "receiveratedown"));
        BigDecimal qty = BigDecimalUtil.getNotNull(row.getBigDecimal("qty"));
        BigDecimal baseQty = BigDecimalUtil.getNotNull(row.getBigDecimal("baseqty"));
        row.set("receiveqtyup", qty.multiply(up));
        row.set("receivebaseqtyup", baseQty.multiply(up));
        row.set("receiveqtydown", qty.multiply(down));
        row.set("receivebaseqtydown", baseQty.multiply(down));
    }

    private static BigDecimal rate(DynamicObject row, String field) {
        return BigDecimalUtil.getNotNull(row.getBigDecimal(field)).movePointLeft(2);
    }

    /** 付款计划用到的字段标识，见 AmountPlanHelper */
    public static String getPayPlanCommonText(String entityId) {
        return "paycondition,totalallamount,billentry_pay,payrate,payamount,isprepay";
    }
}
