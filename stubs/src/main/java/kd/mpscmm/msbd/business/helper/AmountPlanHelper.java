// 供应链公共模块替代实现（kd.mpscmm replacement）：按付款条件生成付款计划。付款条件的分录 entry 每行
// （payrate 比例%, isprepay 是否预付）生成一行付款计划，金额 = 价税合计 × 比例
package kd.mpscmm.msbd.business.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.mpscmm.msbd.common.utils.BigDecimalUtil;

public class AmountPlanHelper {
    /**
     * @param commonText 字段标识：付款条件,价税合计,付款计划分录,付款比例,付款金额,是否预付
     */
    public static void changeAmountConditionForView(String commonText, IFormView view) {
        String[] keys = commonText.split(",");
        IDataModel model = view.getModel();
        DynamicObject condition = (DynamicObject) model.getValue(keys[0]);
        BigDecimal total = BigDecimalUtil.getNotNull((BigDecimal) model.getValue(keys[1]));
        DynamicObjectCollection plan = model.getEntryEntity(keys[2]);
        for (DynamicObject conditionRow : condition.getDynamicObjectCollection("entry")) {
            BigDecimal rate = BigDecimalUtil.getNotNull(conditionRow.getBigDecimal("payrate"));
            DynamicObject planRow = plan.addNew();
            planRow.set(keys[3], rate);
            planRow.set(keys[4], total.multiply(rate).divide(BigDecimalUtil.HUNDRED, 2, RoundingMode.HALF_UP));
            planRow.set(keys[5], conditionRow.getBoolean("isprepay"));
        }
        view.updateView(keys[2]);
    }
}
