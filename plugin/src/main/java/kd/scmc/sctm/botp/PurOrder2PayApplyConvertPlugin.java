/*
 * Fills in header pay and settlement organizations on bills generated from purchase orders (entity
 * sctm_scpo) after a conversion. afterConvert groups the target bills by header "sourcebillid" and
 * their entry rows by "e_corebillid". It then loads the purchase orders whose ids appear on those
 * rows and keeps only the first "billentry" row of each. Each target bill whose source id matches
 * a loaded order gets "payorg" and "settleorg" from that first row. An empty grouping or an empty
 * load ends afterConvert with no changes.
 */
package kd.scmc.sctm.botp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 采购订单转付款申请单
 */
public class PurOrder2PayApplyConvertPlugin extends AbstractConvertPlugIn {

    /**
     * 采购订单标识
     */
    private static final String ENTITY_PURORDERBILL = "sctm_scpo";
    /**
     * 分录标识
     */
    private static final String DT = "billentry";

    /**
     * 付款组织
     */
    public final static String ENTRYPAYORG = "entrypayorg";

    /**
     * 结算组织
     */
    public final static String ENTRYSETTLEORG = "entrysettleorg";

    @Override
    public void afterConvert(final AfterConvertEventArgs e) {
        // Target bills are grouped first; with none there is nothing to fill, so the method
        // returns before any query.
        final Map<Long, List<DynamicObject>> targetHeadFieldMap = this.getTargetHeadFieldMap(e);
        if (targetHeadFieldMap.isEmpty()) {
            return;
        }

        // The row ids, not the header ids, choose which purchase orders are loaded. A header whose
        // sourcebillid appears on no target row is therefore never updated.
        final Map<Long, List<DynamicObject>> targetRowMap = this.getTargetRowMap(e);
        if (targetRowMap.isEmpty()) {
            return;
        }

        // One query loads every referenced order, so the cost does not grow with the number of
        // target bills.
        final Map<Long, DynamicObject> srcBillData = this.getSrcBillData(targetRowMap.keySet());

        if (srcBillData.isEmpty()) {
            return;
        }

        this.addHeadFields(targetHeadFieldMap, srcBillData);
        this.addFields(targetRowMap, srcBillData);
    }

    /**
     * Walks the loaded source bills and skips any whose id has no group of target bills.
     */
    private void addHeadFields(final Map<Long, List<DynamicObject>> targetHeadFieldMap,
        final Map<Long, DynamicObject> srcBillData) {
        for (final Map.Entry<Long, DynamicObject> headMap : srcBillData.entrySet()) {
            final DynamicObject billField = headMap.getValue();
            final List<DynamicObject> list = targetHeadFieldMap.get(headMap.getKey());
            if (list == null) {
                continue;
            }

            this.batchHeadFieldSet(list, billField);
        }
    }

    /**
     * Both organizations come from the first entry row of the purchase order. If an order has rows
     * with pay organizations A then B, every target bill for it gets A.
     */
    private void batchHeadFieldSet(final List<DynamicObject> list, final DynamicObject billField) {
        final String payorgKey = "payorg";
        final String settleOrgKey = "settleorg";

        final DynamicObject payOrg = billField.getDynamicObject(ENTRYPAYORG);
        final DynamicObject settleOrg = billField.getDynamicObject(ENTRYSETTLEORG);
        for (final DynamicObject dynamicObject : list) {
            dynamicObject.set(payorgKey, payOrg);
            dynamicObject.set(settleOrgKey, settleOrg);
        }
    }

    private void addFields(final Map<Long, List<DynamicObject>> targetRowMap,
        final Map<Long, DynamicObject> srcBillData) {
        for (final Map.Entry<Long, DynamicObject> entry : srcBillData.entrySet()) {
            final DynamicObject srcRowData = entry.getValue();

            final List<DynamicObject> list = targetRowMap.get(entry.getKey());
            if (list == null) {
                continue;
            }

            this.batchSet(list, srcRowData);
        }
    }

    /**
     * 请根据业务逻辑重写
     */
    private void batchSet(final List<DynamicObject> list, final DynamicObject row) {

    }

    /**
     * Loads only the id and the two entry organization fields, using a single "id in" filter.
     * Bills without entry rows are left out, and a null result becomes an empty map, which makes
     * afterConvert return.
     */
    private Map<Long, DynamicObject> getSrcBillData(final Set<Long> keySet) {
        final QFilter qFilter = new QFilter("id", "in", keySet);
        final DynamicObject[] loadBills = BusinessDataServiceHelper
            .load(ENTITY_PURORDERBILL, this.getSelectProperties(), qFilter.toArray());
        if (loadBills == null) {
            return Collections.emptyMap();
        }

        // The capacity is twice the bill count, so 3 bills give 6 slots, and 6 × 0.75 = 4.5 holds
        // them without a rehash.
        final Map<Long, DynamicObject> srcBillData = new HashMap<>(loadBills.length << 1);
        for (final DynamicObject loadBill : loadBills) {
            final Long billId = (Long)loadBill.getPkValue();
            final DynamicObjectCollection entry =
                loadBill.getDynamicObjectCollection(DT);
            if (entry == null || entry.isEmpty()) {
                continue;
            }

            // Only the first entry row is kept, so later rows never influence the target bills.
            srcBillData.put(billId, entry.get(0));

        }

        return srcBillData;
    }

    /**
     * Builds "id,billentry.entrysettleorg,billentry.entrypayorg", the fields that
     * batchHeadFieldSet reads.
     */
    private String getSelectProperties() {
        return "id,billentry." + ENTRYSETTLEORG + ",billentry."
            + ENTRYPAYORG;
    }

    /**
     * 获取目标分录行集合，按源单id分组
     */
    private Map<Long, List<DynamicObject>> getTargetRowMap(final AfterConvertEventArgs e) {
        // Target rows live in the "entry" collection and point back to their purchase order
        // through "e_corebillid".
        final String payApplyBillEntryName = "entry";

        final String payApplyMainBillIdKey = "e_corebillid";

        final Map<Long, List<DynamicObject>> map = new HashMap<>(16);
        // Only target bills of the converter's target main entity are collected.
        final ExtendedDataEntity[] dataEntities =
            e.getTargetExtDataEntitySet().FindByEntityKey(this.getTgtMainType().toString());
        for (final ExtendedDataEntity extendedDataEntity : dataEntities) {
            final DynamicObject bill = extendedDataEntity.getDataEntity();
            final DynamicObjectCollection entry = bill.getDynamicObjectCollection(payApplyBillEntryName);
            if (entry != null) {
                for (final DynamicObject row : entry) {
                    final long mainBillId = row.getLong(payApplyMainBillIdKey);

                    // A row with id 0 has no source order, so grouping it would only add a key
                    // that no load can match.
                    if (mainBillId == 0L) {
                        continue;
                    }

                    // Get or create, then put; for an existing key, put stores the same list
                    // again. Two rows carrying id 100 end up in one list of two rows.
                    List<DynamicObject> rowList = map.get(mainBillId);
                    if (rowList == null) {
                        rowList = new ArrayList<>();
                    }

                    rowList.add(row);

                    map.put(mainBillId, rowList);
                }
            }
        }

        return map;
    }

    /**
     * 获取目标单头字段集合
     */
    private Map<Long, List<DynamicObject>> getTargetHeadFieldMap(final AfterConvertEventArgs e) {

        // Target bills are grouped by header "sourcebillid", with no zero check, so a bill with id
        // 0 lands under key 0.
        final String payApplyMainBillIdKey = "sourcebillid";

        final Map<Long, List<DynamicObject>> map = new HashMap<>(16);
        final ExtendedDataEntity[] dataEntities =
            e.getTargetExtDataEntitySet().FindByEntityKey(this.getTgtMainType().toString());
        for (final ExtendedDataEntity extendedDataEntity : dataEntities) {
            final DynamicObject bill = extendedDataEntity.getDataEntity();
            final long mainBillId = bill.getLong(payApplyMainBillIdKey);

            List<DynamicObject> list = map.get(mainBillId);
            if (list == null) {
                list = new ArrayList<>();
            }

            list.add(bill);

            map.put(mainBillId, list);

        }

        return map;
    }
}
