/*
 * Completes bills generated from purchase orders (entity sctm_scpo) after a conversion. It sets
 * each target header "org" to the source pay organization and fills an empty row "settleorg" with
 * the source settlement organization. Target bills are grouped by header "sourcebillid" and their
 * entry rows by "e_sourcebillid". The row ids decide which purchase orders are loaded, and only
 * the first "billentry" row of each is kept. Both passes then look up their targets by source id,
 * and any empty grouping or load ends afterConvert with no changes.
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
 * 采购订单转付款单
 *
 */
public class PurOrder2PaybillConvertPlugin extends AbstractConvertPlugIn {

    /**
     * 采购订单标识
     */
    private static final String ENTITY_PURORDERBILL = "sctm_scpo";
    /**
     * 结算组织
     */
    private static final String ENTRYSETTLEORG = "entrysettleorg";

    /**
     * 付款组织
     */
    public static final String ENTRYPAYORG = "entrypayorg";

    /**
     * 分录标识
     */
    private static final String DT = "billentry";

    @Override
    public void afterConvert(final AfterConvertEventArgs e) {
        // Without target bills there is nothing to update, so the method returns before querying.
        final Map<Long, List<DynamicObject>> targetHeadMap = this.getTargetHeadMap(e);
        if (targetHeadMap.isEmpty()) {
            return;
        }

        // Row ids select the purchase orders to load. A header whose sourcebillid matches no row's
        // e_sourcebillid gets no "org" value.
        final Map<Long, List<DynamicObject>> targetRowMap = this.getTargetRowMap(e);
        if (targetRowMap.isEmpty()) {
            return;
        }

        final Map<Long, DynamicObject> srcBillData = this.getSrcBillData(targetRowMap.keySet());

        if (srcBillData.isEmpty()) {
            return;
        }

        // The header pass writes "org" on bills and the row pass writes "settleorg" on rows, so
        // their order does not change the outcome.
        this.addHeadFields(targetHeadMap, srcBillData);
        this.addFields(targetRowMap, srcBillData);
    }

    private void addHeadFields(final Map<Long, List<DynamicObject>> targetHeadMap,
        final Map<Long, DynamicObject> srcBillData) {
        for (final Map.Entry<Long, DynamicObject> headMap : srcBillData.entrySet()) {
            final DynamicObject billField = headMap.getValue();
            final List<DynamicObject> list = targetHeadMap.get(headMap.getKey());
            if (list == null) {
                continue;
            }

            this.batchHeadFieldSet(list, billField);
        }
    }

    /**
     * Only the pay organization is copied, into header "org", and it overwrites whatever each bill
     * already holds. This is unlike batchSet, which keeps values that are already present.
     */
    private void batchHeadFieldSet(final List<DynamicObject> list, final DynamicObject billField) {
        final String org = "org";
        final DynamicObject payOrg = billField.getDynamicObject(ENTRYPAYORG);
        for (final DynamicObject dynamicObject : list) {
            dynamicObject.set(org, payOrg);
        }
    }

    private void addFields(final Map<Long, List<DynamicObject>> targetRowMap,
        final Map<Long, DynamicObject> srcBillData) {
        for (final Map.Entry<Long, DynamicObject> entry : srcBillData.entrySet()) {
            final List<DynamicObject> list = targetRowMap.get(entry.getKey());
            if (list == null) {
                continue;
            }

            this.batchSet(list, entry.getValue());
        }
    }

    /**
     * 目标行结算组织为空时取源单分录的结算组织
     */
    private void batchSet(final List<DynamicObject> list, final DynamicObject row) {
        // Existing settlement organizations are kept and only null ones are filled. With first-row
        // settlement org S and target rows holding null and T, the result is S and T.
        final String payBillSettleOrgKey = "settleorg";
        for (final DynamicObject dynamicObject : list) {
            if (dynamicObject.getDynamicObject(payBillSettleOrgKey) == null) {
                dynamicObject.set(payBillSettleOrgKey, row.get(ENTRYSETTLEORG));
            }
        }
    }

    /**
     * A single "id in" query loads just the id and the two entry organization fields of each
     * referenced order.
     */
    private Map<Long, DynamicObject> getSrcBillData(final Set<Long> billIds) {
        final QFilter qFilter = new QFilter("id", "in", billIds);
        final DynamicObject[] loadBills = BusinessDataServiceHelper.load(ENTITY_PURORDERBILL,
            "id,billentry.entrysettleorg,billentry.entrypayorg", qFilter.toArray());
        // A null result becomes an empty map, which makes afterConvert stop before any field is
        // set.
        if (loadBills == null) {
            return Collections.emptyMap();
        }

        // The capacity is twice the bill count, so 4 bills give 8 slots, and 8 × 0.75 = 6 holds
        // them without a rehash.
        final Map<Long, DynamicObject> srcBillData = new HashMap<>(loadBills.length << 1);
        for (final DynamicObject loadBill : loadBills) {
            // The cast relies on the purchase order primary key being a Long.
            final Long billId = (Long)loadBill.getPkValue();

            final DynamicObjectCollection entry = loadBill.getDynamicObjectCollection(DT);
            // Orders without entry rows are omitted, so their target bills and rows stay
            // untouched.
            if (entry == null || entry.isEmpty()) {
                continue;
            }

            // Only the first entry row is kept, so its organizations apply to every target of that
            // order.
            srcBillData.put(billId, entry.get(0));

        }

        return srcBillData;
    }

    /**
     * Collects rows of the target "entry" collection from bills of the target main entity, grouped
     * by their "e_sourcebillid".
     */
    private Map<Long, List<DynamicObject>> getTargetRowMap(final AfterConvertEventArgs e) {
        final String payBillEntryName = "entry";

        final String payMainBillIdKey = "e_sourcebillid";

        final Map<Long, List<DynamicObject>> map = new HashMap<>(16);
        final ExtendedDataEntity[] dataEntities =
            e.getTargetExtDataEntitySet().FindByEntityKey(this.getTgtMainType().toString());
        for (final ExtendedDataEntity extendedDataEntity : dataEntities) {
            final DynamicObject bill = extendedDataEntity.getDataEntity();
            final DynamicObjectCollection entry = bill.getDynamicObjectCollection(payBillEntryName);
            if (entry != null) {
                for (final DynamicObject row : entry) {
                    final long mainBillId = row.getLong(payMainBillIdKey);

                    // Rows with id 0 carry no source order link and are skipped.
                    if (mainBillId == 0L) {
                        continue;
                    }

                    // Get or create, then put; three rows with id 200 form one list of three rows.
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
    private Map<Long, List<DynamicObject>> getTargetHeadMap(final AfterConvertEventArgs e) {
        // Headers are grouped by "sourcebillid" without a zero check, so a bill with id 0 is
        // grouped under key 0.
        final String payMainBillIdKey = "sourcebillid";

        final Map<Long, List<DynamicObject>> map = new HashMap<>(16);
        final ExtendedDataEntity[] dataEntities =
            e.getTargetExtDataEntitySet().FindByEntityKey(this.getTgtMainType().toString());
        for (final ExtendedDataEntity extendedDataEntity : dataEntities) {
            final DynamicObject bill = extendedDataEntity.getDataEntity();
            final long mainBillId = bill.getLong(payMainBillIdKey);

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
