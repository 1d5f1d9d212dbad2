/*
 * Shared logic for subcontract purchase order forms and operations: feed-type and line-type
 * checks, passing selected entry ids from before an operation to after it, show parameters for the
 * issue list and a new issue bill, and the issue quantity chain. updateSubEntryRow derives the
 * issue quantity from the parent line, then updateSubQtyUpDown sets both limits, and
 * updateSubBaseQty converts all three to base units before updateSubQtyRatio. updateAllSubEntry
 * runs this for every sub row, then recomputes the group quantity. The update methods mutate rows
 * in place and return the property keys they set.
 */
package kd.scmc.sctm.business;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.mpscmm.msbd.business.helper.BillQuantityHelper;
import kd.mpscmm.msbd.common.enums.ChangeTypeEnum;
import kd.mpscmm.msbd.common.enums.OwnerTypeEnum;
import kd.mpscmm.msbd.common.utils.BigDecimalUtil;
import kd.scmc.sctm.common.consts.ScPoConst;
import kd.scmc.sctm.common.consts.SctmEntityConst;
import kd.scmc.sctm.common.enums.SubType;

/**
 * 委外采购订单公共逻辑：投料方式、操作间传递的分录 id、发料明细数量计算
 */
public class ScPoHelper {
    /**
     * 行类型服务属性编码：费用项目
     */
    private static final String SERVICE_ATTRIBUTE_EXPENSE_ITEM = "2";
    /**
     * 用量类型：固定用量（其余为变动用量）
     */
    private static final String QTY_TYPE_FIXED = "B";
    /**
     * 损耗率公式：用量 ÷ (1 - 损耗率)（其余为 用量 × (1 + 损耗率)）
     */
    private static final String WASTE_FORMULA_DIVIDE = "B";

    /**
     * Only the NOT_INPUT code "0" returns true; a null or other feed type returns false.
     */
    public static boolean isNotInput(DynamicObject billEntryRow) {
        return SubType.isNotInput(billEntryRow.getString(ScPoConst.SUB_TYPE));
    }

    /**
     * False for a missing line type or a missing service attribute; true only when the attribute
     * number is "2".
     */
    public static boolean isExpenseItemLineType(DynamicObject lineType) {
        if (lineType == null) {
            return false;
        }
        DynamicObject serviceAttribute = lineType.getDynamicObject("serviceattribute");
        return serviceAttribute != null && SERVICE_ATTRIBUTE_EXPENSE_ITEM.equals(serviceAttribute.getString("number"));
    }

    public static String getNoPushedMessage() {
        return ResManager.loadKDString("单据未审核或没有投料的物料明细，不能查看发料清单。", "ScPoHelper_0", "scmc-sctm");
    }

    public static int[] getSelectedRow(Control entryGrid) {
        // Returns an empty array, never null, when the control is not an entry grid or the grid
        // reports no selection.
        int[] rows = entryGrid instanceof EntryGrid ? ((EntryGrid) entryGrid).getSelectRows() : null;
        return rows == null ? new int[0] : rows;
    }

    /**
     * 操作前记录逗号分隔的 id，操作后由 getBillIdList 取回
     */
    public static void setCustomParam(BeforeDoOperationEventArgs args, String key, String value) {
        ((AbstractOperate) args.getSource()).getOption().setVariableValue(key, value);
    }

    /**
     * Reads back the comma-separated string stored by setCustomParam under the same key. Null
     * gives an empty list, empty segments are skipped ("1,,2" gives [1, 2]), and a non-numeric
     * segment throws NumberFormatException.
     */
    public static List<Long> getBillIdList(AfterDoOperationEventArgs args, String key) {
        String value = ((AbstractOperate) args.getSource()).getOption().getVariableValue(key);
        List<Long> ids = new ArrayList<>();
        for (String id : value == null ? new String[0] : value.split(",")) {
            if (!id.isEmpty()) {
                ids.add(Long.valueOf(id));
            }
        }
        return ids;
    }

    /**
     * 发料清单（id 即订单物料明细 id）
     */
    public static FormShowParameter getSubTrackDownShowParameter(AfterDoOperationEventArgs args) {
        List<Long> ids = getBillIdList(args, SctmEntityConst.ENTITY_SCPOSUBLIST);
        if (ids.isEmpty()) {
            return null;
        }
        // One id opens that single issue list record; several ids open a list limited to them.
        return ids.size() == 1 ? ShowFormHelper.getBillShowParameter(SctmEntityConst.ENTITY_SCPOSUBLIST, ids.get(0))
                : ShowFormHelper.getBillListShowParameter(SctmEntityConst.ENTITY_SCPOSUBLIST, ids);
    }

    /**
     * 按发料清单新增委外出库单
     */
    public static FormShowParameter getImOutShowParameter(AfterDoOperationEventArgs args) {
        List<Long> ids = getBillIdList(args, SctmEntityConst.ENTITY_SCPOSUBLIST);
        if (ids.isEmpty()) {
            return null;
        }
        // The issue bill opens in add-new status with no id; the ids travel as a custom parameter
        // under the issue list entity key.
        BillShowParameter parameter = ShowFormHelper.getBillShowParameter(SctmEntityConst.IM_OS_MATERIAL_REQ_OUT_BILL,
                null, ShowFormHelper.DEFAULT_SHOW_TYPE, OperationStatus.ADDNEW);
        parameter.setCustomParam(SctmEntityConst.ENTITY_SCPOSUBLIST, ids);
        return parameter;
    }

    /**
     * 由物料明细数量计算发料数量：变动用量 = 数量 × 分子 ÷ 分母，固定用量 = 分子 ÷ 分母，再按损耗率公式计入损耗率
     */
    public static Set<String> updateSubEntryRow(DynamicObject subRow, BigDecimal qty, BigDecimal baseQty) {
        BigDecimal denominator = subRow.getBigDecimal(ScPoConst.QTY_DENOMINATOR);
        BigDecimal subQty = BigDecimalUtil.getNotNull(subRow.getBigDecimal(ScPoConst.QTY_NUMERATOR));
        // Only variable usage scales with the line quantity; fixed usage keeps the numerator as it
        // is.
        if (!QTY_TYPE_FIXED.equals(subRow.getString(ScPoConst.QTY_TYPE))) {
            subQty = subQty.multiply(BigDecimalUtil.getNotNull(qty));
        }
        // A zero denominator sets the issue quantity to zero instead of dividing. Example:
        // numerator 2, denominator 1, qty 10 and variable usage give 2 × 10 ÷ 1 = 20.
        subQty = BigDecimalUtil.isZero(denominator) ? BigDecimal.ZERO : subQty.divide(denominator, MathContext.DECIMAL64);
        // The scrap rate is stored as a percentage, so 10 becomes 0.10.
        BigDecimal scrapRate = BigDecimalUtil.getNotNull(subRow.getBigDecimal(ScPoConst.SCRAP_RATE)).movePointLeft(2);
        // Continuing with 20 at 10%: the divide formula gives 20 ÷ 0.9 ≈ 22.22, and the default
        // multiply formula gives 20 × 1.1 = 22.
        if (WASTE_FORMULA_DIVIDE.equals(subRow.getString(ScPoConst.WASTE_FORMULA))) {
            subQty = subQty.divide(BigDecimal.ONE.subtract(scrapRate), MathContext.DECIMAL64);
        } else {
            subQty = subQty.multiply(BigDecimal.ONE.add(scrapRate));
        }
        subRow.set(ScPoConst.SUB_QTY, subQty);
        Set<String> keys = new HashSet<>(Collections.singleton(ScPoConst.SUB_QTY));
        // The limits must follow the new issue quantity. The base-quantity step then converts the
        // issue quantity and both limits again and sets the ratio, so this order keeps every
        // derived field in step.
        keys.addAll(updateSubQtyUpDown(subRow, false));
        keys.addAll(updateSubBaseQty(subRow, baseQty));
        return keys;
    }

    /**
     * 发料基本数量（含上下限）按单位换算，再计算用量比例
     */
    public static Set<String> updateSubBaseQty(DynamicObject subRow, BigDecimal baseQty) {
        String[][] qtyToBase = {{ScPoConst.SUB_QTY, ScPoConst.SUB_BASE_QTY},
            {ScPoConst.SUB_QTY_UP, ScPoConst.SUB_BASE_QTY_UP}, {ScPoConst.SUB_QTY_DOWN, ScPoConst.SUB_BASE_QTY_DOWN}};
        Set<String> keys = new HashSet<>();
        for (String[] pair : qtyToBase) {
            // Each quantity goes through toBaseQty, which returns it unchanged when the material
            // or either unit is missing.
            subRow.set(pair[1], toBaseQty(subRow, subRow.getBigDecimal(pair[0])));
            keys.add(pair[1]);
        }
        keys.addAll(updateSubQtyRatio(subRow, baseQty));
        return keys;
    }

    /**
     * 用量比例 = 发料基本数量 ÷ 物料明细基本数量
     */
    public static Set<String> updateSubQtyRatio(DynamicObject subRow, BigDecimal baseQty) {
        // A zero line base quantity yields a ratio of 0. Example: issue base quantity 22 over line
        // base quantity 10 gives 2.2.
        subRow.set(ScPoConst.QTY_RATIO, BigDecimalUtil.isZero(baseQty) ? BigDecimal.ZERO
                : BigDecimalUtil.getNotNull(subRow.getBigDecimal(ScPoConst.SUB_BASE_QTY))
                        .divide(baseQty, MathContext.DECIMAL64));
        return Collections.singleton(ScPoConst.QTY_RATIO);
    }

    /**
     * 发料上下限，onlyUp 为 false 时上限与下限都计算
     */
    public static Set<String> updateSubQtyUpDown(DynamicObject subRow, boolean onlyUp) {
        Set<String> keys = new HashSet<>(updateSubQtyUpDownByRate(subRow, true));
        if (!onlyUp) {
            keys.addAll(updateSubQtyUpDownByRate(subRow, false));
        }
        return keys;
    }

    /**
     * 上限 = 发料数量 × (1 + 上限比例%)，下限 = 发料数量 × (1 - 下限比例%)，比例为空时按 0
     */
    public static Set<String> updateSubQtyUpDownByRate(DynamicObject subRow, boolean isUp) {
        // Example with issue quantity 22: an up rate of 10 gives 22 × 1.10 = 24.2, and a down rate
        // of 5 gives 22 × 0.95 = 20.9.
        BigDecimal rate = BigDecimalUtil
                .getNotNull(subRow.getBigDecimal(isUp ? ScPoConst.SUB_RATE_UP : ScPoConst.SUB_RATE_DOWN))
                .movePointLeft(2);
        BigDecimal limit = BigDecimalUtil.getNotNull(subRow.getBigDecimal(ScPoConst.SUB_QTY))
                .multiply(isUp ? BigDecimal.ONE.add(rate) : BigDecimal.ONE.subtract(rate));
        String qtyKey = isUp ? ScPoConst.SUB_QTY_UP : ScPoConst.SUB_QTY_DOWN;
        String baseQtyKey = isUp ? ScPoConst.SUB_BASE_QTY_UP : ScPoConst.SUB_BASE_QTY_DOWN;
        subRow.set(qtyKey, limit);
        // The base-unit limit is converted from the limit just computed, not from the stored issue
        // base quantity.
        subRow.set(baseQtyKey, toBaseQty(subRow, limit));
        return new HashSet<>(Arrays.asList(qtyKey, baseQtyKey));
    }

    /**
     * 发料组数量：已发料（发料数量 - 发料退回数量）可配套的物料明细数量，取未取消的发料明细中最小者
     */
    public static Set<String> updateSubDelGroupQty(DynamicObject row) {
        BigDecimal qty = BigDecimalUtil.getNotNull(row.getBigDecimal("qty"));
        BigDecimal groupQty = null;
        for (DynamicObject subRow : row.getDynamicObjectCollection(ScPoConst.SUB_ENTRY)) {
            BigDecimal subQty = subRow.getBigDecimal(ScPoConst.SUB_QTY);
            // Cancelled rows and rows with zero issue quantity are skipped, so they neither set
            // nor lower the minimum.
            if (ChangeTypeEnum.isCancel(subRow.getString(ScPoConst.SUBENTRYCHANGETYPE)) || BigDecimalUtil.isZero(subQty)) {
                continue;
            }
            BigDecimal delivered = BigDecimalUtil.getNotNull(subRow.getBigDecimal(ScPoConst.SUB_DEL_QTY))
                    .subtract(BigDecimalUtil.getNotNull(subRow.getBigDecimal(ScPoConst.SUB_DEL_RET_QTY)));
            // Line quantity covered by this component's net issue. Example: 11 issued, 0 returned,
            // line qty 10 and issue qty 22 give 11 × 10 ÷ 22 = 5.
            BigDecimal covered = delivered.multiply(qty).divide(subQty, MathContext.DECIMAL64);
            groupQty = groupQty == null ? covered : groupQty.min(covered);
        }
        // If no row qualified, the group quantity is 0 rather than null.
        row.set(ScPoConst.SUB_DEL_GROUP_QTY, groupQty == null ? BigDecimal.ZERO : groupQty);
        return Collections.singleton(ScPoConst.SUB_DEL_GROUP_QTY);
    }

    /**
     * 按物料明细重算全部发料明细与发料组数量
     */
    public static void updateAllSubEntry(DynamicObject row) {
        for (DynamicObject subRow : row.getDynamicObjectCollection(ScPoConst.SUB_ENTRY)) {
            // Each sub row is recomputed from the parent's current qty and baseqty. The group
            // quantity is computed only after all rows, because it reads their issue quantities.
            updateSubEntryRow(subRow, row.getBigDecimal("qty"), row.getBigDecimal("baseqty"));
        }
        updateSubDelGroupQty(row);
    }

    /**
     * 发料基本单位取组件的基本单位，发料单位为空时同基本单位
     */
    public static void updateSubUnit(DynamicObject subRow) {
        DynamicObject baseUnit = getDefaultUnit(subRow.getDynamicObject(ScPoConst.SUB_MATERIAL));
        // The base unit is always overwritten from the component, while a unit already chosen is
        // kept.
        subRow.set(ScPoConst.SUB_BASE_UNIT, baseUnit);
        if (subRow.getDynamicObject(ScPoConst.SUB_UNIT) == null) {
            subRow.set(ScPoConst.SUB_UNIT, baseUnit);
        }
    }

    public static DynamicObject getDefaultUnit(DynamicObject material) {
        return material == null ? null : material.getDynamicObject("baseunit");
    }

    public static boolean canUpdateSubOwner(String ownerType) {
        // Only the organization owner type allows the issue owner to be updated.
        return OwnerTypeEnum.OWNERTYPE_ORG.getValue().equals(ownerType);
    }

    public static boolean isInvOrg(Long orgId) {
        // True only when an org with this id exists and is flagged as an inventory organization.
        return QueryServiceHelper.exists(SctmEntityConst.ENTITY_ORG,
                new QFilter[] {new QFilter("id", "=", orgId), new QFilter("fisinventory", "=", Boolean.TRUE)});
    }

    /**
     * Converts through the component's unit conversion, keyed by the material's primary key, which
     * must be a Long. qty comes back unchanged when it, the material or either unit is null.
     */
    private static BigDecimal toBaseQty(DynamicObject subRow, BigDecimal qty) {
        DynamicObject material = subRow.getDynamicObject(ScPoConst.SUB_MATERIAL);
        DynamicObject unit = subRow.getDynamicObject(ScPoConst.SUB_UNIT);
        DynamicObject baseUnit = subRow.getDynamicObject(ScPoConst.SUB_BASE_UNIT);
        if (qty == null || material == null || unit == null || baseUnit == null) {
            return qty;
        }
        return BillQuantityHelper.getDesQtyConv((Long) material.getPkValue(), unit, qty, baseUnit);
    }
}
