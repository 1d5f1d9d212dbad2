/*
 * Reads subcontract purchase orders from the sctm_scpo entity and returns them as plain maps.
 * querySctmPOQty returns the material master, base unit and upper received base quantity for each
 * order entry id. queryOverPayParamAndAmount splits the requested orders into those wanted with
 * all their entries and those limited to given entries. It builds a joined data set for each group
 * through queryPoDataSet and folds the rows into one map per order through addPoInfo. Each public
 * method closes its final data set in a finally block.
 */
package kd.scmc.sctm.mservice;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.mpscmm.msbd.common.utils.CommonUtils;

public class SctmPoServiceImpl {

	private static final Log log = LogFactory.getLog(SctmPoServiceImpl.class);

	/**
	 * 查询 委外采购订单 物料、基本单位、采购基本数量（累计入库基本数量up）
	 * 
	 * @param poBillentryIds
	 * @return
	 */
	public Map<Long, Map<String, Object>> querySctmPOQty(List<Long> poBillentryIds) {
		Map<Long, Map<String, Object>> result = new HashMap<>(10);
		if (CommonUtils.isNull(poBillentryIds)) {
			return result;
		}
		// Duplicate entry ids are removed before they go into the in filter.
		Set<Long> entryIdSet = new HashSet<>(poBillentryIds);
		QFilter poEntryPkFilter = new QFilter("billentry.id", "in", entryIdSet);
		DataSet rows = QueryServiceHelper.queryDataSet(this.getClass().getName(), "sctm_scpo",
				"billentry.material.masterid as materialmasterid,billentry.baseunit as baseunitid,"
						+ "billentry.baseqty as baseqty,billentry.receivebaseqtyup as receivebaseqtyup"
						+ ",id,billentry.id as entryid",
				new QFilter[] { poEntryPkFilter }, null);

		try {
			// The result is keyed by entry id. Requested ids with no matching row are simply
			// absent from the returned map.
			for (Row row : rows) {
				Long materialId = row.getLong("materialmasterid");
				Long baseunitId = row.getLong("baseunitid");
				BigDecimal receivebaseqtyup = row.getBigDecimal("receivebaseqtyup");
				Long entryid = row.getLong("entryid");
				// A null or zero upper received quantity falls back to the entry's base quantity.
				// For example, receivebaseqtyup 0 and baseqty 100 put 100 into the map.
				if (receivebaseqtyup == null || receivebaseqtyup.compareTo(BigDecimal.ZERO) == 0) {
					receivebaseqtyup = row.getBigDecimal("baseqty");
				}
				Map<String, Object> map = new HashMap<>(5);
				map.put("materialmasterid", materialId);
				map.put("baseunitid", baseunitId);
				map.put("receivebaseqtyup", receivebaseqtyup);
				result.put(entryid, map);
			}
		} finally {
			// Closing in finally releases the data set even when reading a row throws.
			rows.close();
		}
		return result;
	}

	/**
	 * Returns one map per order holding the over-payment flag, currency, supplier, bill number,
	 * total prepay amount and an entryinfo list. An empty list comes back for null or empty input,
	 * or when every key is null or 0.
	 */
	public List<Map<String, Object>> queryOverPayParamAndAmount(Map<Long, Set<Long>> poidAndEntryIdMap) {

		List<Map<String, Object>> result = new ArrayList<>(10);

		log.info("查询委外采购订单超额付款参数 入参为：" + poidAndEntryIdMap);

		if (CommonUtils.isNull(poidAndEntryIdMap)) {
			return result;
		}

		// 无分录id的 poid 集合
		List<Long> hasNoEntryIdPoIds = new ArrayList<>(10);
		//有分录id的采购订单，<poid,entryids>
		Map<Long /* poid */, Set<Long> /* poEntryid(有值) */> hasEntryIdAndPoIdMap = new HashMap<>(10);

		// 循环poid与分录id的map，生成无分录id的 poid 集合以及有分录id 的 poid与分录id
		for (Map.Entry<Long, Set<Long>> entry : poidAndEntryIdMap.entrySet()) {
			Long poId = entry.getKey();
			// Null or 0 order ids are dropped, so they cause no query and produce no result entry.
			if (poId == null || poId.compareTo(0L) == 0) {
				continue;
			}
			Set<Long> poEntryIds = entry.getValue();
			// A null or empty entry set means that all entries of that order are wanted.
			if (poEntryIds == null || poEntryIds.isEmpty()) {
				hasNoEntryIdPoIds.add(poId);
				continue;
			}
			hasEntryIdAndPoIdMap.put(poId, poEntryIds);
		}
		poidAndEntryIdMap = null;
		log.info("查询委外采购订单超额付款参数 无分录id为：" + hasNoEntryIdPoIds);
		log.info("查询委外采购订单超额付款参数 有分录id为：" + hasEntryIdAndPoIdMap);
		// When both groups are empty, no query runs. This return also keeps dataSet non-null for
		// the close below.
		if (hasNoEntryIdPoIds == null || hasNoEntryIdPoIds.isEmpty()) {
			if (hasEntryIdAndPoIdMap == null || hasEntryIdAndPoIdMap.isEmpty()) {
				return result;
			}
		}

		DataSet dataSet = null;
		if (hasNoEntryIdPoIds != null && !hasNoEntryIdPoIds.isEmpty()) {
			// 获取查询表头过滤条件
			QFilter poidFilter = new QFilter("id", "in", hasNoEntryIdPoIds);
			// Orders without entry ids are filtered by order id only, so every entry of those
			// orders is returned.
			dataSet = queryPoDataSet(poidFilter, null);
		}
		if (hasEntryIdAndPoIdMap != null && !hasEntryIdAndPoIdMap.isEmpty()) {
			QFilter poidFilter = new QFilter("id", "in", hasEntryIdAndPoIdMap.keySet());
			// The entry ids of all such orders are pooled into one in filter and combined with the
			// order id filter.
			DataSet hasEntryIdDataSet = queryPoDataSet(poidFilter, getHasEntryIdFilter(hasEntryIdAndPoIdMap));
			if (dataSet != null) {
				// The union keeps rows from both groups and is then sorted by order id again.
				dataSet = dataSet.union(hasEntryIdDataSet).orderBy(new String[] { "id" });
			} else {
				dataSet = hasEntryIdDataSet;
			}
		}

		try {
			result = addPoInfo(result, dataSet);
		} finally {
			dataSet.close();
		}

		return result;
	}

	private QFilter getHasEntryIdFilter(Map<Long, Set<Long>> hasEntryIdAndPoIdMap) {
		QFilter filter = null;
		if (hasEntryIdAndPoIdMap == null || hasEntryIdAndPoIdMap.isEmpty()) {
			return filter;
		}
		// 获取分录id集合
		HashSet<Long> entryIds = new HashSet<>(10);
		for (Map.Entry<Long, Set<Long>> entry : hasEntryIdAndPoIdMap.entrySet()) {
			if (entry == null) {
				continue;
			}
			Set<Long> value = entry.getValue();
			if (value == null || value.isEmpty()) {
				continue;
			}
			entryIds.addAll(value);
		}
		filter = new QFilter("billentry.id", "in", entryIds);
		return filter;
	}

	/**
	 * Groups rows by order id into one map per order, with an entryinfo list holding one map per
	 * entry row. It then appends those maps to result and returns it.
	 */
	private List<Map<String, Object>> addPoInfo(List<Map<String, Object>> result, DataSet dataSet) {
		Map<Long, Map<String, Object>> billInfos = new HashMap<>(10);

		for (Row row : dataSet) {
			// isallowoverpay defaults to true when null. sumprepayamount defaults to zero, because
			// orders without prepay plan lines get null from the left join.
			Long id = row.getLong("id");

			// 表头是否允许超预付款
			Boolean isAllowOverPay = row.getBoolean("isallowoverpay") == null ? Boolean.TRUE
					: row.getBoolean("isallowoverpay");
			// 交易币种
			Long settleCurrency = row.getLong("settlecurrency");
			// 供应商
			Long supplier = row.getLong("supplier");
			// 单据编号
			String billno = row.getString("billno");
			// 预付金额合计
			BigDecimal sumPrePayAmount = row.getBigDecimal("sumprepayamount") == null ? BigDecimal.ZERO
					: row.getBigDecimal("sumprepayamount");
			// Header values come from the first row seen for an order; later rows of the same
			// order only add entry maps.
			Map<String, Object> billInfo = billInfos.get(id);
			if (billInfo == null) {
				billInfo = new HashMap<>(10);
				billInfo.put("billid", id);
				billInfo.put("isallowoverpay", isAllowOverPay);
				billInfo.put("settlecurrency", settleCurrency);
				billInfo.put("supplier", supplier);
				billInfo.put("sumprepayamount", sumPrePayAmount);
				billInfo.put("billno", billno);
				billInfo.put("entryinfo", new ArrayList<>(10));
			}

			// 分录存在
			Long poEntryId = row.getLong("entryid");
			// A row without an entry id adds nothing, not even its order's header map.
			if (poEntryId == null || poEntryId.compareTo(0L) == 0) {
				continue;
			}
			// 获取billinfo中的entryinfo
			List<Map<String, Object>> entryinfoList = (List<Map<String, Object>>) billInfo.get("entryinfo");
			// 设置entryinfo中的数据
			Map<String, Object> rowInfoMap = new HashMap<>(10);
			BigDecimal entryAmount = row.getBigDecimal("amount");
			rowInfoMap.put("entryid", poEntryId);
			rowInfoMap.put("settleorg", row.getLong("settleorg"));
			rowInfoMap.put("amount", entryAmount);
			rowInfoMap.put("amountandtax", row.getBigDecimal("amountandtax"));
			rowInfoMap.put("receivebaseqtyup", row.getBigDecimal("receivebaseqtyup"));
			rowInfoMap.put("baseqty", row.getBigDecimal("baseqty"));
			rowInfoMap.put("seq", row.getInteger("seq"));
			// entryinfoList is the list stored inside billInfo, so adding to it updates the
			// order's map directly.
			entryinfoList.add(rowInfoMap);
			// 设置进去billinfo
			billInfos.put(id, billInfo);
		}

		// If no row carried an entry, result is returned as it was passed in.
		if (billInfos == null || billInfos.isEmpty()) {
			return result;
		}

		// Map values come out in hash order, not in the sorted id order of the data set.
		result.addAll(billInfos.values());

		return result;
	}

	/**
	 * Builds one row per order entry, joined with its header and its summed prepayment, sorted by
	 * order id. poEntryIdFilter may be null, meaning no entry restriction.
	 */
	private DataSet queryPoDataSet(QFilter poidFilter, QFilter poEntryIdFilter) {
		List<QFilter> filters = new ArrayList<>(4);
		filters.add(poidFilter);
		if (poEntryIdFilter != null) {
			filters.add(poEntryIdFilter);
		}

		// The header query uses only the order id filter, so the entry filter narrows entry rows,
		// not header rows.
		DataSet poHeadDataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), "sctm_scpo",
				"id,isallowoverpay,supplier,settlecurrency,billno", new QFilter[] { poidFilter }, null);

		// Only payment plan lines flagged as prepayment count toward sumprepayamount.
		QFilter isPrePayFilter = new QFilter("billentry_pay.isprepay", "=", Boolean.TRUE);
		DataSet poPayPlanDataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), "sctm_scpo",
				"id,billentry_pay.payamount as prepayamount", new QFilter[] { poidFilter, isPrePayFilter }, null);

		// Sums the prepay amounts per order. For example, plan lines of 300 and 200 on one order
		// give sumprepayamount 500.
		poPayPlanDataSet = poPayPlanDataSet.groupBy(new String[] { "id" }).sum("prepayamount").finish()
				.select(new String[] { "id", "prepayamount as sumprepayamount" });

		// The left join keeps orders without prepay lines, leaving their sumprepayamount null.
		DataSet headAndPrePayAmountDataSet = poHeadDataSet.leftJoin(poPayPlanDataSet).on("id", "id")
				.select(new String[] { "id", "isallowoverpay", "supplier", "settlecurrency", "billno" },
						new String[] { "sumprepayamount" })
				.finish();

		DataSet billEntryDataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), "sctm_scpo",
				"id,billentry.entrysettleorg as settleorg,billentry.amount as amount,billentry.amountandtax as amountandtax,billentry.baseqty as baseqty,"
						+ "billentry.receivebaseqtyup as receivebaseqtyup,billentry.id as entryid,billentry.seq as seq",
				filters.toArray(new QFilter[] {}), "id");
		// The right join keeps every entry row and attaches the header fields of the matching
		// order.
		DataSet dataSet = headAndPrePayAmountDataSet.rightJoin(billEntryDataSet).on("id", "id")
				.select(new String[] { "entryid", "receivebaseqtyup", "baseqty", "amountandtax", "amount", "settleorg",
						"seq" }, new String[] { "id", "sumprepayamount", "isallowoverpay", "supplier", "settlecurrency",
								"billno" })
				.finish();
		dataSet = dataSet.orderBy(new String[] { "id" });
		return dataSet;
	}

}
