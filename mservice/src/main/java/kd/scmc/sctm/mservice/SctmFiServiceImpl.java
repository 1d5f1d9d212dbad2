/*
 * Applies financial write-backs to subcontract purchase orders stored as entity sctm_scpo: payable
 * amount and quantity on material rows, paid and prepaid totals on the order header, and paid and
 * linked-payment amounts on payment-plan rows. Each of the six public Wb methods drops parameter
 * maps that do not target sctm_scpo and groups the rest by order ID. It then locks every order
 * under a wbscpo# key and passes the group to a per-operation update. That update loads the
 * orders, adds the incoming values only where the parameter's settlement org matches the order's,
 * and saves the changed orders. More than 100 orders are processed in batches of 100 while all
 * locks stay held; a result below zero or above 1.2 times a reference field is written to the
 * track log as a warning, and calls that do not throw answer with a map holding success and
 * message keys.
 */
package kd.scmc.sctm.mservice;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dlock.DLock;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.mpscmm.msbd.business.helper.BillQuantityHelper;
import kd.mpscmm.msbd.business.service.TrackLogService;
import kd.scmc.sctm.mservice.api.SctmFiService;
import kd.scmc.sctm.mservice.helper.DealServiceParamHelper;
import kd.scmc.sctm.mservice.helper.LockHelper;

/**
 * 
 *委外采购订单服务(财务反写)
 */
public class SctmFiServiceImpl implements SctmFiService {
    /**
     * log组件
     */
	private static final Log log = LogFactory.getLog(SctmFiServiceImpl.class);
    /**
     * 轨迹日志
     */
	private static final TrackLogService trackLog = new TrackLogService(SctmFiServiceImpl.class, "sctm");
	/**
     * 零值
     */
	private static final BigDecimal ZERO = BigDecimal.ZERO;
	/**
     * 超量倍数
     */
	private static final BigDecimal MULTIPLE = BigDecimal.valueOf(1.2);
	/**
     * 逗号分隔符
     */
	private static final char COMMA = ',';
	/**
     * 点符号分隔符
     */
	private static final char POINT = '.';
	/**
     * 最大单据数
     */
	private static final int MAX_BILL_COUNT = 100;
    /**
     * mainbillentity key
     */
	private static final String KEY_MAINBILLENTITY = "mainbillentity";
    /**
     * mainbillid key
     */
	private static final String KEY_MAINBILLID = "mainbillid";
    /**
     * mainbillentryid key
     */
	private static final String KEY_MAINBILLENTRYID = "mainbillentryid";
    /**
     * settleorgid key
     */
	private static final String KEY_SETTLEORGID = "settleorgid";
    /**
     * amount key
     */
	private static final String KEY_AMOUNT = "amount";
    /**
     * baseqty key
     */
	private static final String KEY_BASEQTY = "baseqty";
    /**
     * success key
     */
	private static final String SUCCESS = "success";
    /**
     * message key
     */
	private static final String MESSAGE = "message";
    /**
     * 异常信息(服务端获取不到参数)
     */
	private final String ERROR_PARAM_ISNULL = ResManager.loadKDString("接口参数异常为空",
			"SctmFiServiceImpl_0", "scmc-sctm-mservice", new Object[0]);
	
	/**
     * 异常信息(核心单据ID(委外采购订单)为空)
     */
	private final String ERROR_PARAM_MAINBILLID_ISNULL = ResManager.loadKDString("接口参数异常核心单据ID(委外采购订单)为空",
			"SctmFiServiceImpl_1", "scmc-sctm-mservice", new Object[0]);
	/**
     * 操作异常信息(等待锁超时)
     */
	private final String ERROR_LOCK_TIMEOUT = ResManager.loadKDString("等待反写委外采购订单锁超时，请稍后重试。",
			"SctmFiServiceImpl_29", "scmc-sctm-mservice", new Object[0]);
	
	/**
     * 异常信息(传递过来的单据ID, 在数据库中不存在)
     */
	private final String ERROR_MAINBILLID_DATABASE_NOT_EXIST = ResManager.loadKDString("接口参数中核心单据ID(委外采购订单)在数据库中不存在",
			"SctmFiServiceImpl_2", "scmc-sctm-mservice", new Object[0]);
	
	/**
     * 委外采购订单   反写应付信息
     *
     * @param list
     * 委外采购订单和反写信息参数
     */
	@Override
	public Map<String, Object> WbApQtyAndAmount(List<Map<String, Object>> list) {
		// The raw parameter list is logged before any check, so the values a write-back received
		// can be traced even when the call is rejected.
		log.info("scmc-sctm-SctmFiServiceImpl.WbApQtyAndAmount begin-> param: " + list);
        
		// Failing this guard returns a failure map with the null-parameter message, so no lock is
		// taken and no order is loaded.
		if(DealServiceParamHelper.isNullValue(list)) { //list = null or size = 0
			log.info("param exception is null");
			return DealServiceParamHelper.buildResult(Boolean.FALSE, ERROR_PARAM_ISNULL);
		}
		
		// Grouping yields one key per order ID. An order named by several parameter maps is
		// therefore locked, loaded and saved once, while all of its maps are applied to it in list
		// order.
		Map<Long, List<Map<String, Object>>> billIDMap = buildParamBillMap(list);
		// The batch method owns locking and may throw a KDException on lock timeout or rethrow a
		// save failure. Those exceptions reach the caller unchanged instead of being turned into a
		// result map.
		Map<String, Object> result = batchUpdateApQtyAndAmount(billIDMap);
		log.info("scmc-sctm-SctmFiServiceImpl.WbApQtyAndAmount end.");
		
		return result;
	}

	//查询的核心单据id 相同的，分在一个list中
	private Map<Long, List<Map<String, Object>>> buildParamBillMap(List<Map<String, Object>> list) {
		
		// Maps whose mainbillid is null, or whose mainbillentity is not exactly sctm_scpo, are
		// dropped without a log line. The key is cast to Long, so an ID passed as another type,
		// such as an Integer, throws ClassCastException here. If every map is dropped the result
		// is empty, and the batch method reports that as a missing-order-ID failure.
		return list.stream().filter(map ->
		//只保留核心单据为委外采购订单且单据ID不为空的参数
		map.get(KEY_MAINBILLID) != null && "sctm_scpo".equals(map.get(KEY_MAINBILLENTITY)))
		//按核心单据ID分组
		.collect(Collectors.groupingBy(map -> (Long) map.get(KEY_MAINBILLID)));
		
	}
	
	//更新委外采购订单物料明细中的应付金额和应付数量
	private Map<String, Object> batchUpdateApQtyAndAmount(Map<Long, List<Map<String, Object>>> billIDMap) {
		// Reached when buildParamBillMap kept nothing, for example when every map named another
		// entity. The reply is a failure carrying the missing-order-ID message.
		if(DealServiceParamHelper.isNullValue(billIDMap)) { //list = null or size = 0
			log.info("param exception mainbillid(sctm_scpo) is null");
			return DealServiceParamHelper.buildResult(Boolean.FALSE, ERROR_PARAM_MAINBILLID_ISNULL);
		}
		// These are the fields loaded for each order. billno feeds the track log and billentry.seq
		// the warning text. The payable fields and their reference fields amountandtax, qty and
		// baseqty are read or written below. unit, baseunit and the two material fields feed the
		// quantity conversion, and billentry.entrysettleorg is what isWriteBack compares.
		StringBuilder selectField = new StringBuilder();
		selectField.append("id").append(COMMA).append("billno").append(COMMA)
				.append("supplier").append(COMMA)
				.append("billentry").append(POINT).append("seq").append(COMMA)
				.append("billentry").append(POINT).append("material").append(COMMA)
				.append("billentry").append(POINT).append("materialmasterid").append(COMMA)
				.append("billentry").append(POINT).append("unit").append(COMMA)
				.append("billentry").append(POINT).append("baseunit").append(COMMA)
				.append("billentry").append(POINT).append("qty").append(COMMA)
				.append("billentry").append(POINT).append("baseqty").append(COMMA)
				.append("billentry").append(POINT).append("amountandtax").append(COMMA)
				.append("billentry").append(POINT).append("payablepriceqty").append(COMMA)
				.append("billentry").append(POINT).append("payablebaseqty").append(COMMA)
				.append("billentry").append(POINT).append("payableamount").append(COMMA)
				.append("billentry").append(POINT).append("entrysettleorg");

		// The key set of the grouped map is the list of orders to touch. It is used directly for
		// the single-pass case and copied for the batching loop.
		Set<Long> ids = billIDMap.keySet();
		int size = ids.size();
		List<String> keys = new ArrayList<>(size);
		for (Long id : ids) {
			// All six write-back operations use the same wbscpo# prefix, so two of them on the
			// same order wait for the same lock.
			keys.add("wbscpo#" + id);
		}
		// One distributed lock per order, all acquired before anything is loaded, so a
		// read-add-save on an order cannot interleave with another write-back that uses these
		// keys.
		List<DLock> dLocks = LockHelper.createDLocks(keys);
		// When the locks are not obtained, no order is loaded or changed and the caller gets a
		// KDException with the lock-timeout text.
		if (LockHelper.tryDLocks(dLocks, null)) {
			try {
				// Up to 100 orders are loaded and saved in one pass. Larger sets go through the
				// batching branch, so each load filter holds at most 100 IDs.
				if (size <= MAX_BILL_COUNT) {
					return updateApQtyAndAmount(billIDMap, selectField, ids);
				} else {
					//超过最大单据数时分批更新
					Map<String, Object> result = new HashMap<>(4);
					// The result starts as success. A later successful batch overwrites both keys
					// through putAll, and any failed batch turns the final result into a failure
					// below.
					result.put(SUCCESS, Boolean.TRUE);

					StringBuilder msg = new StringBuilder();
					// This is a mutable copy of the ID set that the inner loop drains from the
					// front, so batch membership follows the set's iteration order.
					List<Long> idList = new ArrayList<>(ids);
					while (!idList.isEmpty()) {
						Set<Long> subIds = new HashSet<>(MAX_BILL_COUNT);
						// Fills one batch with up to 100 IDs. Example: 250 orders give batches of
						// 100, 100 and 50.
						while (!idList.isEmpty() && subIds.size() < MAX_BILL_COUNT) {
							Long next = idList.get(0);
							subIds.add(next);
							// next is a Long, so this calls List.remove(Object) and removes by
							// value. Changing it to a primitive long would select remove(int
							// index) instead.
							idList.remove(next);
						}
						// Each batch loads and saves its own orders. An exception from a batch
						// leaves this loop at once and is not turned into a message for the
						// result.
						Map<String, Object> subResult = updateApQtyAndAmount(billIDMap, selectField, subIds);
						if (subResult != null) {
							// A failed batch, such as one whose IDs all miss the database, adds
							// its message to msg. A successful batch copies its keys into result,
							// so the message left there comes from the last successful batch.
							if (!((Boolean) subResult.get(SUCCESS))) {
								msg.append(subResult.get(MESSAGE));
							} else {
								result.putAll(subResult);
							}
						}
					}
					// Messages from all failed batches are joined with no separator and replace
					// the success message. success becomes false even when other batches saved
					// their changes.
					if (msg.length() > 0) {
						result.put(SUCCESS, Boolean.FALSE);
						result.put(MESSAGE, msg.toString());
					}
					return result;
				}
			} finally {
				// The locks are released whatever the outcome, including when saveScPo rethrows,
				// so a failed write-back does not leave the orders locked.
				LockHelper.unDLocks(dLocks);
			}
		} else {
			// The timeout text is written to the track log before the exception is thrown, so lock
			// failures show up alongside other write-back records.
			trackLog.error(ERROR_LOCK_TIMEOUT);
			throw new KDException(ERROR_LOCK_TIMEOUT);
		}
	}
	
	//更新一批委外采购订单物料明细中的应付金额和应付数量
	private Map<String, Object> updateApQtyAndAmount(Map<Long, List<Map<String, Object>>> billIDMap,
			StringBuilder selectField, Set<Long> ids) {
		// The filter covers only the order IDs of this batch. IDs not found in the database are
		// simply absent from the loaded array.
		QFilter q = new QFilter("id", "in", ids);//单据id

		QFilter[] qFilters = new QFilter[] { q };

		// Each order is loaded with only the fields named in selectField, so a field read or set
		// below belongs in the caller's field string.
		DynamicObject[] bills = BusinessDataServiceHelper.load("sctm_scpo", selectField.toString(), qFilters);
		// When none of the batch's IDs exist, the batch is reported as a failure. When only some
		// exist, the missing ones are skipped silently.
		if (bills == null || bills.length == 0) {
			log.info("mainbillid(sctm_scpo) no exist in database :" + ids);

			return DealServiceParamHelper.buildResult(Boolean.FALSE, ERROR_MAINBILLID_DATABASE_NOT_EXIST);
		}
		
		int length = bills.length;
		List<Map<String, Object>> loadBillDatas = new ArrayList<>(length);
		List<Map<String, Object>> updateBillDatas = new ArrayList<>(length);
		
		List<DynamicObject> updateList = new ArrayList<>(bills.length);	
		for(DynamicObject bill : bills) {
			// Every loaded order is recorded for the load trace, whether or not it ends up
			// changed.
			Long id = (Long)bill.getPkValue();
			String billNo = bill.getString("billno");
			
			Map<String, Object> loadBillData = new HashMap<>(4);
			loadBillData.put("id", id);
			loadBillData.put("billno", billNo);
			loadBillDatas.add(loadBillData);
			
			// These are the parameter maps grouped under this order's ID. They are applied one
			// after another to the same in-memory order, so several maps for one row add up.
			List<Map<String, Object>> paramList = billIDMap.get(id);
			if(DealServiceParamHelper.isNullValue(paramList)) {
				continue;
			}

			// Set only when a field actually changes. Orders whose maps were all skipped are
			// neither saved nor listed as updated.
			boolean isUpdate = false;
			for(Map<String, Object> paramMap : paramList) {
				// A null map inside the group is skipped instead of failing the whole order.
				if(DealServiceParamHelper.isNullValue(paramMap)) {
					continue;
				}
				if(DealServiceParamHelper.isNullValue(paramMap.get(KEY_MAINBILLENTRYID))) {
					log.info("param validation failer, not update: mainbillentryid is null");
					continue;
				}
				// Cast to Long, because the ID is matched against the row's primary key with
				// equals below.
				Long mainBillEntryID = (Long)paramMap.get(KEY_MAINBILLENTRYID);
				
				// The helper returns a non-null BigDecimal for each side, and each is compared
				// with zero below to decide which fields to touch.
				BigDecimal baseQty = DealServiceParamHelper.getNotNullBigDecimal(paramMap.get(KEY_BASEQTY));
				BigDecimal amount = DealServiceParamHelper.getNotNullBigDecimal(paramMap.get(KEY_AMOUNT));
				
				// A map that would change neither side is skipped. A map with only one nonzero
				// value updates just that side. Negative values are not rejected and lower the
				// stored totals.
				if(ZERO.compareTo(baseQty) == 0 && ZERO.compareTo(amount) == 0) {
					log.info("param validation failer, not update: baseqty and amount is 0");
					continue;
				}
				//参数中的 mainbillentryid 对应物料明细分录
				DynamicObjectCollection entrys = bill.getDynamicObjectCollection("billentry");
				// Linear search for the material row named by mainbillentryid. If no row matches,
				// the map is ignored without a log line.
				for(DynamicObject entry : entrys) {
					Long entryID = (Long)entry.getPkValue();
					if(entryID != null && entryID.equals(mainBillEntryID)) {
						// Passing the row ID makes the settlement-org check use this row's
						// entrysettleorg rather than the first row's.
						if(isWriteBack(paramMap, bill, mainBillEntryID)) {
							
							if(ZERO.compareTo(amount) != 0) {
								//application payable amount
								BigDecimal oldPayableAmount = DealServiceParamHelper.getNotNullBigDecimal(entry.get("payableamount"));
								// Adds to the stored payable amount instead of overwriting it.
								// Example: 300 already payable plus an amount of 200 gives 500.
								entry.set("payableamount", oldPayableAmount.add(amount));
								// Checked after the set, so the warning sees the new payable
								// amount against amountandtax. With amountandtax 1000, a payable
								// amount of 1250 warns (above 1200) while 1200 does not.
								trackLogWarnByBigDecimal(bill, entry, "payableamount", ResManager.loadKDString("物料明细.应付金额",
										"SctmFiServiceImpl_3", "scmc-sctm-mservice", new Object[0]), "amountandtax", ResManager.loadKDString("物料明细.价税合计",
										"SctmFiServiceImpl_4", "scmc-sctm-mservice", new Object[0]));
								isUpdate = true;
							}
							if(ZERO.compareTo(baseQty) != 0) { 
								BigDecimal oldPayableBaseQty = DealServiceParamHelper.getNotNullBigDecimal(entry.get("payablebaseqty"));
								// The material master ID comes from materialmasterid when that is
								// loaded as an object, otherwise from the material's masterid. It
								// stays null when neither is an object.
								Long materialID = null;
								if(entry.get("materialmasterid") instanceof DynamicObject) {
									materialID = (Long) entry.getDynamicObject("materialmasterid")
											.getPkValue();
								} else if (entry.get("material") instanceof DynamicObject && entry.getDynamicObject("material").get("masterid") instanceof DynamicObject){
									materialID = (Long) entry.getDynamicObject("material")
											.getDynamicObject("masterid").getPkValue();
								}
								//application payable qty
								DynamicObject unit = entry.getDynamicObject("unit");
								DynamicObject baseUnit = entry.getDynamicObject("baseunit");
								// Without a material master ID, unit or base unit, the quantity
								// part is skipped silently. An amount carried by the same map may
								// already have been applied above.
								if(materialID != null && unit != null && baseUnit != null) {
									// The new base quantity is the running total. Example: 10
									// already payable plus 5 gives 15.
									BigDecimal newPayableBaseQty = oldPayableBaseQty.add(baseQty);
									//基本数量按单位换算成数量
									BigDecimal newPayableQty = BillQuantityHelper.getDesQtyConv(materialID,
											baseUnit, newPayableBaseQty, unit);
									
									// payablepriceqty is recomputed by converting the whole new
									// base total from the base unit to the order unit, not by
									// adding a converted increment. Each stored unit quantity is
									// therefore a single conversion of the current base total.
									entry.set("payablebaseqty", newPayableBaseQty);
									entry.set("payablepriceqty", newPayableQty);
									
									// Two checks follow: the unit quantity against qty and the
									// base quantity against baseqty, each with the same below-zero
									// and 1.2-times rules.
									trackLogWarnByBigDecimal(bill, entry, "payablepriceqty", ResManager.loadKDString("物料明细.应付数量",
											"SctmFiServiceImpl_5", "scmc-sctm-mservice", new Object[0]), "qty", ResManager.loadKDString("物料明细.数量",
											"SctmFiServiceImpl_6", "scmc-sctm-mservice", new Object[0]));
									trackLogWarnByBigDecimal(bill, entry, "payablebaseqty", ResManager.loadKDString("物料明细.应付基本数量",
											"SctmFiServiceImpl_7", "scmc-sctm-mservice", new Object[0]), "baseqty", ResManager.loadKDString("物料明细.基本数量",
											"SctmFiServiceImpl_8", "scmc-sctm-mservice", new Object[0]));
									isUpdate = true;
								}
							}
							
						} else {
							log.info("isWriteBack validation is failer,not update:" + paramMap);
						}
						// Stops at the first matching row whether or not the org check passed.
						break;
					}
				}
			}
			// Only changed orders go to saveScPo and into the update trace.
			if(isUpdate) {
				updateList.add(bill);
				Map<String, Object> updateBillData = new HashMap<>(4);
				updateBillData.put("id", id);
				updateBillData.put("billno", billNo);
				updateBillDatas.add(updateBillData);
			}
		}
		// One track-log line per batch lists the loaded and the updated orders by id and billno.
		// The trace can therefore show orders that were found but left unchanged.
		trackLog.info("sctm_scpo(load) -> " + DealServiceParamHelper.serialization(loadBillDatas)
		 + ";(update) -> " + DealServiceParamHelper.serialization(updateBillDatas));
		
		// saveScPo returns success even for an empty change list, so a batch whose maps were all
		// skipped still counts as successful in the merge above.
		return saveScPo(updateList);
	}
	
	/**
     * 委外采购订单已付金额反写
     *
     * @param list
     * 委外采购订单和反写信息参数
     */
	@Override
	public Map<String, Object> WbPayAmountOnly(List<Map<String, Object>> list) {
		log.info("scmc-sctm-SctmFiServiceImpl.WbPayAmountOnly begin-> param: " + list);
				
		if(DealServiceParamHelper.isNullValue(list)) { //list = null or size = 0
			log.info("param exception is null");
			return DealServiceParamHelper.buildResult(Boolean.FALSE, ERROR_PARAM_ISNULL);
		}
		// Same grouping as the payable write-back, so maps for other entities are dropped here
		// too.
		Map<Long, List<Map<String, Object>>> billIDMap = buildParamBillMap(list);
		// This operation adds amounts to the header paid total only. No row field is changed.
		Map<String, Object> result = batchUpdatePayAmountOnly(billIDMap);
		log.info("scmc-sctm-SctmFiServiceImpl.WbPayAmountOnly end.");
		
		return result;
	}
	
	//委外采购订单已付金额
	private Map<String, Object> batchUpdatePayAmountOnly(Map<Long, List<Map<String, Object>>> billIDMap) {
		// An empty group means no map both targeted sctm_scpo and carried an order ID.
		if(DealServiceParamHelper.isNullValue(billIDMap)) { //list = null or size = 0
			log.info("param exception mainbillid(sctm_scpo) is null");
			return DealServiceParamHelper.buildResult(Boolean.FALSE, ERROR_PARAM_MAINBILLID_ISNULL);
		}
		StringBuilder selectField = new StringBuilder();
		// Only header totals and the material rows' settlement org are needed. paidallamount is
		// written, totalallamount is the warning reference, and billentry.entrysettleorg feeds
		// isWriteBack.
		selectField.append("id").append(COMMA)
			.append("billno").append(COMMA) //编码
			.append("supplier").append(COMMA) //供应商
			.append("totalallamount").append(COMMA)//价税合计
			.append("paidallamount").append(COMMA)//已付金额
			.append("billentry").append(POINT)//物料明细
			.append("entrysettleorg");//核算组织
		
		Set<Long> ids = billIDMap.keySet();//委外采购订单
		int size = ids.size();
		List<String> keys = new ArrayList<>(size);
		for(Long id : ids) {
			// Same lock keys as the other write-backs, so this update waits for any other
			// write-back that holds the same order.
			keys.add("wbscpo#" + id);
		}
		List<DLock> dLocks = LockHelper.createDLocks(keys);
		if (LockHelper.tryDLocks(dLocks, null)) {
			try {
				if(size <= MAX_BILL_COUNT) {
					return updatePayAmountOnly(billIDMap, selectField, ids);
				} else {
					//超过最大单据数时分批更新
					Map<String, Object> result = new HashMap<>(4);
					result.put(SUCCESS, Boolean.TRUE);
					
					StringBuilder msg = new StringBuilder();
					List<Long> idList = new ArrayList<>(ids);
					while(!idList.isEmpty()) {
						Set<Long> subIds = new HashSet<>(MAX_BILL_COUNT);
						while(!idList.isEmpty() && subIds.size() < MAX_BILL_COUNT) {
							Long next = idList.get(0);
							subIds.add(next);
							idList.remove(next);
						}
						// Batch results merge as in the payable write-back: failure messages are
						// concatenated, and the last success supplies the message otherwise.
						Map<String, Object> subResult = updatePayAmountOnly(billIDMap, selectField, subIds);
						if(subResult != null) {
							if(!((Boolean)subResult.get(SUCCESS))) {
								msg.append(subResult.get(MESSAGE));
							} else {
								result.putAll(subResult);
							}
						}
					}
					if (msg.length() > 0) {
						result.put(SUCCESS, Boolean.FALSE);
						result.put(MESSAGE, msg.toString());
					}
					return result;
				}
			} finally {
				LockHelper.unDLocks(dLocks); //释放锁
			}
		} else {
			trackLog.error(ERROR_LOCK_TIMEOUT);
			throw new KDException(ERROR_LOCK_TIMEOUT);
		}
	}
	
	// 更新反写采购订单 已付金额
	private Map<String, Object> updatePayAmountOnly(Map<Long, List<Map<String, Object>>> billIDMap,
			StringBuilder selectField, Set<Long> ids) {
		QFilter q = new QFilter("id", "in", ids);
		QFilter[] qFilters = new QFilter[] { q };

		// Loads the header amounts and the material rows' settlement org for this batch.
		DynamicObject[] bills = BusinessDataServiceHelper.load("sctm_scpo", selectField.toString(), qFilters);
		if(bills == null || bills.length == 0) {
			log.info("mainbillid(sctm_scpo) no exist in database :" + ids);
			return DealServiceParamHelper.buildResult(Boolean.FALSE, ERROR_MAINBILLID_DATABASE_NOT_EXIST);
		}
		
		int length = bills.length;
		List<Map<String, Object>> loadBillDatas = new ArrayList<>(length);
		List<Map<String, Object>> updateBillDatas = new ArrayList<>(length);
		
		List<DynamicObject> updateList = new ArrayList<>(bills.length);
		//遍历 反写的委外采购订单
		for(DynamicObject bill : bills) {
			Long id = (Long)bill.getPkValue();
			String billNo = bill.getString("billno");
			
			Map<String, Object> loadBillData = new HashMap<>(4);
			loadBillData.put("id", id);
			loadBillData.put("billno", billNo);
			loadBillDatas.add(loadBillData);
			
			List<Map<String, Object>> paramList = billIDMap.get(id);
			if(DealServiceParamHelper.isNullValue(paramList)) {
				continue;
			}
			boolean isUpdate = false;
			//反写金额
			for(Map<String, Object> paramMap : paramList) {
				// The zero check is the only filter on a map before the org check here. A row ID
				// is not required.
				BigDecimal amount = DealServiceParamHelper.getNotNullBigDecimal(paramMap.get(KEY_AMOUNT));
				if(ZERO.compareTo(amount) == 0) {
					log.info("param validation failer, not update: amount is null or 0");
					continue;
				}
				// This ID may be null, and isWriteBack then falls back to the first material row's
				// settlement org. When present, it has to be a material row ID, because
				// getEntrySettleOrgID searches billentry.
				Long mainBillEntryID = (Long)paramMap.get(KEY_MAINBILLENTRYID);
				//核算组织判断
				if(isWriteBack(paramMap, bill, mainBillEntryID)) {
					BigDecimal oldPaidAllAmount = DealServiceParamHelper.getNotNullBigDecimal(bill.get("paidallamount"));//已付金额
					// Each map adds its own amount to the header total. Example: paidallamount 100
					// with maps of 30 and 20 for the same order ends at 150, with the warning
					// checked after each addition.
					bill.set("paidallamount", oldPaidAllAmount.add(amount));
					// Header-level warning: passing a null entry makes the message carry the bill
					// number and ID but no row sequence.
					trackLogWarnByBigDecimal(bill, null, "paidallamount", ResManager.loadKDString("已付金额",
							"SctmFiServiceImpl_9", "scmc-sctm-mservice", new Object[0]), "totalallamount", ResManager.loadKDString("价税合计",
							"SctmFiServiceImpl_10", "scmc-sctm-mservice", new Object[0]));
					isUpdate = true;
				} else {
					log.info("isWriteBack validation is failer,not update:" + paramMap);
				}
				
			}
			if(isUpdate) {
				updateList.add(bill);
				Map<String, Object> updateBillData = new HashMap<>(4);
				updateBillData.put("id", id);
				updateBillData.put("billno", billNo);
				updateBillDatas.add(updateBillData);
			}
		}
		trackLog.info("sctm_scpo(load) -> " + DealServiceParamHelper.serialization(loadBillDatas)
			+ ";(update) -> " + DealServiceParamHelper.serialization(updateBillDatas));
			
		// The changed orders of this batch are saved together, and a save exception is logged and
		// rethrown.
		return saveScPo(updateList);
	}
	
	/**
     * 委外采购订单中的付款计划关联付款金额反写
     *
     * @param list
     * 委外采购订单和反写信息参数
     */
	@Override
	public Map<String, Object> WbPayPlanJoinAmountOnly(List<Map<String, Object>> list) {
		log.info("scmc-sctm-SctmFiServiceImpl.WbPayPlanJoinAmountOnly begin-> param: " + list);
				
		if(DealServiceParamHelper.isNullValue(list)) { //list = null or size = 0
			log.info("param exception is null");
			return DealServiceParamHelper.buildResult(Boolean.FALSE, ERROR_PARAM_ISNULL);
		}

		// mainbillentryid in these maps names a payment-plan row, not a material row.
		Map<Long, List<Map<String, Object>>> billIDMap = buildParamBillMap(list);
		Map<String, Object> result = batchUpdatePayPlanJoinAmountOnly(billIDMap);
		log.info("scmc-sctm-SctmFiServiceImpl.WbPayPlanJoinAmountOnly end.");
		return result;
	}
	
	/**
	 * Locks, batches and merges results like the other write-back batches. It loads payment-plan
	 * rows with payamount and joinpayamount instead of header totals.
	 */
	private Map<String, Object> batchUpdatePayPlanJoinAmountOnly(Map<Long, List<Map<String, Object>>> billIDMap) {
		if(DealServiceParamHelper.isNullValue(billIDMap)) { //list = null or size = 0
			log.info("param exception mainbillid(sctm_scpo) is null");
			return DealServiceParamHelper.buildResult(Boolean.FALSE, ERROR_PARAM_MAINBILLID_ISNULL);
		}
		StringBuilder selectField = new StringBuilder();//反写的字段
		// billentry_pay.seq is loaded because a warning on a payment-plan row prints its sequence.
		// billentry.entrysettleorg is loaded because the org check reads the material rows.
		selectField.append("id").append(COMMA)
			.append("billno").append(COMMA)// 编码
			.append("supplier").append(COMMA)//供应商
			.append("billentry_pay").append(POINT).append("seq").append(COMMA)//付款计划
			.append("billentry_pay").append(POINT).append("payamount").append(COMMA)//付款金额
			.append("billentry_pay").append(POINT).append("joinpayamount").append(COMMA)//关联付款金额
			.append("billentry").append(POINT).append("entrysettleorg");//主单据体核算组织
		
		Set<Long> ids = billIDMap.keySet();
		int size = ids.size();
		List<String> keys = new ArrayList<>(size);
		for(Long id: ids) {
			keys.add("wbscpo#" + id);
		}
		List<DLock> dLocks = LockHelper.createDLocks(keys);
		if (LockHelper.tryDLocks(dLocks, null)) {
			try {
				if(size <= MAX_BILL_COUNT) {
					return updatePayPlanJoinAmountOnly(billIDMap, selectField, ids);
				} else {
					//超过最大单据数时分批更新
					Map<String, Object> result = new HashMap<>(4);
					result.put(SUCCESS, Boolean.TRUE);

					StringBuilder msg = new StringBuilder();
					List<Long> idList = new ArrayList<>(ids);
					while(!idList.isEmpty()) {
						Set<Long> subIds = new HashSet<>(MAX_BILL_COUNT);
						while(!idList.isEmpty() && subIds.size() < MAX_BILL_COUNT) {
							Long next = idList.get(0);
							subIds.add(next);
							idList.remove(next);
						}
						Map<String, Object> subResult = updatePayPlanJoinAmountOnly(billIDMap, selectField, subIds);
						if(subResult != null) {
							if(!((Boolean)subResult.get(SUCCESS))) {
								msg.append(subResult.get(MESSAGE));
							} else {
								result.putAll(subResult);
							}
						}
					}
					if (msg.length() > 0) {
						result.put(SUCCESS, Boolean.FALSE);
						result.put(MESSAGE, msg.toString());
					}
					return result;
				}
			} finally {
				LockHelper.unDLocks(dLocks); //释放锁
			}
		} else {
			trackLog.error(ERROR_LOCK_TIMEOUT);
			throw new KDException(ERROR_LOCK_TIMEOUT);
		}
	}
	
	// 更新反写采购订单 关联付款金额
		private Map<String, Object> updatePayPlanJoinAmountOnly(Map<Long, List<Map<String, Object>>> billIDMap,
				StringBuilder selectField, Set<Long> ids) {
			QFilter q = new QFilter("id", "in", ids);
			QFilter[] qFilters = new QFilter[] { q };

			DynamicObject[] bills = BusinessDataServiceHelper.load("sctm_scpo", selectField.toString(), qFilters);
			if(bills == null || bills.length == 0) {
				log.info("mainbillid(sctm_scpo) no exist in database :" + ids);
				return DealServiceParamHelper.buildResult(Boolean.FALSE, ERROR_MAINBILLID_DATABASE_NOT_EXIST);
			}
			
			int length = bills.length;
			List<Map<String, Object>> loadBillDatas = new ArrayList<>(length);
			List<Map<String, Object>> updateBillDatas = new ArrayList<>(length);
			
			List<DynamicObject> updateList = new ArrayList<>(bills.length);
			for(DynamicObject bill : bills) {
				Long id = (Long)bill.getPkValue();
				String billNo = bill.getString("billno");
				
				Map<String, Object> loadBillData = new HashMap<>(4);
				loadBillData.put("id", id);
				loadBillData.put("billno", billNo);
				loadBillDatas.add(loadBillData);
				
				List<Map<String, Object>> paramList = billIDMap.get(id);
				if(DealServiceParamHelper.isNullValue(paramList)) {
					continue;
				}
				
				boolean isUpdate = false;
				for(Map<String, Object> paramMap : paramList) {
					// Both the row ID and the amount are required here, and a missing one skips
					// only this map.
					if(DealServiceParamHelper.isNullValue(paramMap.get(KEY_MAINBILLENTRYID))) {
						log.info("param validation failer, not update: mainbillentryid is null");
						continue;
					}
					Long mainBillEntryID = (Long)paramMap.get(KEY_MAINBILLENTRYID);
					//关联付款的金额
					if(DealServiceParamHelper.isNullValue(paramMap.get(KEY_AMOUNT))) {
						log.info("param validation failer, not update: amount is null or 0");
						continue;
					}
					// The amount is cast straight to BigDecimal rather than read through
					// getNotNullBigDecimal, so an amount of any other numeric type raises
					// ClassCastException. No zero check is made beyond what isNullValue does.
					BigDecimal amount = (BigDecimal)paramMap.get(KEY_AMOUNT);
					//核算组织一致
					if(isWriteBack(paramMap, bill, null)) {
						//付款计划
						DynamicObjectCollection payEntrys = bill.getDynamicObjectCollection("billentry_pay");
						// The org check above passed null as the row ID. It therefore compared
						// against the first material row's settlement org, since this ID belongs
						// to billentry_pay and would match no material row.
						for(DynamicObject payEntry : payEntrys) {
							// Matches by equals on the payment-plan row's primary key. An ID that
							// matches no row changes nothing and logs nothing.
							if(mainBillEntryID.equals(payEntry.getPkValue())) {
								BigDecimal oldJoinPaidAmount = DealServiceParamHelper.getNotNullBigDecimal(payEntry.get("joinpayamount"));
								// joinpayamount accumulates. Example: 400 already linked plus 100
								// gives 500, which is warned about if it exceeds 1.2 times the
								// row's payamount.
								payEntry.set("joinpayamount", oldJoinPaidAmount.add(amount));
								
								trackLogWarnByBigDecimal(bill, payEntry, "joinpayamount", ResManager.loadKDString("付款计划.关联付款金额",
										"SctmFiServiceImpl_11", "scmc-sctm-mservice", new Object[0]), "payamount", ResManager.loadKDString("付款计划.付款金额",
										"SctmFiServiceImpl_12", "scmc-sctm-mservice", new Object[0]));
								isUpdate = true;
								// Stopping at the matching row means one map changes at most one
								// payment-plan row.
								break;
							}
						}
					} else {
						log.info("isWriteBack validation is failer,not update:" + paramMap);
					}
				}
				if(isUpdate) {
					updateList.add(bill);
					Map<String, Object> updateBillData = new HashMap<>(4);
					updateBillData.put("id", id);
					updateBillData.put("billno", billNo);
					updateBillDatas.add(updateBillData);
				}
			}
			trackLog.info("sctm_scpo(load) -> " + DealServiceParamHelper.serialization(loadBillDatas)
				+ ";(update) -> " + DealServiceParamHelper.serialization(updateBillDatas));
				
			return saveScPo(updateList);
		}
	
	//委外采购订单中的预付金额  总已付金额+=预付金额  总已预付金额 += 预付金额 
	/**
     * 委外采购订单已付金额和已预付金额反写
     *
     * @param list
     * 委外采购订单和反写信息参数
     */
	@Override
	public Map<String, Object> WbPreAmount(List<Map<String, Object>> list) {
		log.info("scmc-sctm-SctmFiServiceImpl.WbPreAmount begin-> param: " + list);
						
		if(DealServiceParamHelper.isNullValue(list)) { //list = null or size = 0
			log.info("param exception is null");
			return DealServiceParamHelper.buildResult(Boolean.FALSE, ERROR_PARAM_ISNULL);
		}
		// Prepayment maps are grouped by order like the others, and each map adds to two header
		// totals.
		Map<Long, List<Map<String, Object>>> billIDMap = buildParamBillMap(list);
		Map<String, Object> result = batchUpdatePreAmount(billIDMap);
		log.info("scmc-sctm-SctmFiServiceImpl.WbPreAmount end.");
				
		return result;
	}
	
	/**
	 * Same lock and batching scheme. The field list adds paidpreallamount because both paid totals
	 * are written.
	 */
	private Map<String, Object> batchUpdatePreAmount(Map<Long, List<Map<String, Object>>> billIDMap) {
		
		if(DealServiceParamHelper.isNullValue(billIDMap)) { //list = null or size = 0
			log.info("param exception mainbillid(sctm_scpo) is null");
			return DealServiceParamHelper.buildResult(Boolean.FALSE, ERROR_PARAM_MAINBILLID_ISNULL);
		}
		StringBuilder selectField = new StringBuilder();//反写的委外采购订单的字段
		selectField.append("id").append(COMMA)
		.append("billno").append(COMMA)//编码
		.append("supplier").append(COMMA)//供应商
		.append("totalallamount").append(COMMA)//价税合计
		.append("paidallamount").append(COMMA)//已付金额
		.append("paidpreallamount").append(COMMA)//已预付金额
		.append("billentry").append(POINT)//物料明细
		.append("entrysettleorg");//主单据体核算组织
		
		Set<Long> ids = billIDMap.keySet();
		int size = ids.size();
		List<String> keys = new ArrayList<>(size);
		for(Long id: ids) {
			keys.add("wbscpo#" + id);
		}
		List<DLock> dLocks = LockHelper.createDLocks(keys);
		if (LockHelper.tryDLocks(dLocks, null)) {
			try {
				if(size <= MAX_BILL_COUNT) {
					return updatePreAmount(billIDMap, selectField, ids);
				} else {
					//超过最大单据数时分批更新
					Map<String, Object> result = new HashMap<>(4);
					result.put(SUCCESS, Boolean.TRUE);
					
					StringBuilder msg = new StringBuilder();
					List<Long> idList = new ArrayList<>(ids);
					while(!idList.isEmpty()) {
						Set<Long> subIds = new HashSet<>(MAX_BILL_COUNT);
						while(!idList.isEmpty() && subIds.size() < MAX_BILL_COUNT) {
							Long next = idList.get(0);
							subIds.add(next);
							idList.remove(next);
						}
						Map<String, Object> subResult = updatePreAmount(billIDMap, selectField, subIds);
						if(subResult != null) {
							if(!((Boolean)subResult.get(SUCCESS))) {
								msg.append(subResult.get(MESSAGE));
							} else {
								result.putAll(subResult);
							}
						}
					}
					if (msg.length() > 0) {
						result.put(SUCCESS, Boolean.FALSE);
						result.put(MESSAGE, msg.toString());
					}
					return result;
				}
			} finally {
				LockHelper.unDLocks(dLocks);
			}
		} else {
			trackLog.error(ERROR_LOCK_TIMEOUT);
			throw new KDException(ERROR_LOCK_TIMEOUT);
		}
	}
	
	/**
	 * Applies each map's amount to both paidallamount and paidpreallamount on the header. The org
	 * check uses the named material row or, when mainbillentryid is absent, the first material
	 * row.
	 */
	private Map<String, Object> updatePreAmount(Map<Long, List<Map<String, Object>>> billIDMap,
			StringBuilder selectField, Set<Long> ids) {
		QFilter q = new QFilter("id", "in", ids);
		QFilter[] qFilters = new QFilter[] { q };
		DynamicObject[] bills = BusinessDataServiceHelper.load("sctm_scpo", selectField.toString(), qFilters);
		if(bills == null || bills.length == 0) {
			log.info("mainbillid(sctm_scpo) no exist in database :" + ids);
			return DealServiceParamHelper.buildResult(Boolean.FALSE, ERROR_MAINBILLID_DATABASE_NOT_EXIST);
		}
				
		int length = bills.length;
		List<Map<String, Object>> loadBillDatas = new ArrayList<>(length);
		List<Map<String, Object>> updateBillDatas = new ArrayList<>(length);
				
		List<DynamicObject> updateList = new ArrayList<>(bills.length);
		//遍历要反写的委外采购订单
		for(DynamicObject bill : bills) {
			Long id = (Long)bill.getPkValue();
			String billNo = bill.getString("billno");
					
			Map<String, Object> loadBillData = new HashMap<>(4);
			loadBillData.put("id", id);
			loadBillData.put("billno", billNo);
			loadBillDatas.add(loadBillData);
					
			List<Map<String, Object>> paramList = billIDMap.get(id);
			if(DealServiceParamHelper.isNullValue(paramList)) {
				continue;
			}
					
			boolean isUpdate = false;
			for(Map<String, Object> paramMap : paramList) {
				BigDecimal amount = DealServiceParamHelper.getNotNullBigDecimal(paramMap.get(KEY_AMOUNT)); //反写金额
				// Zero amounts are skipped. Negative amounts are applied and can push the totals
				// below zero, which the warning check reports.
				if(ZERO.compareTo(amount) == 0) {
					log.info("param validation failer, not update: amount is null or 0");
					continue;
				}
				Long mainBillEntryID = (Long)paramMap.get(KEY_MAINBILLENTRYID);
				//核算组织一致
				if(isWriteBack(paramMap, bill, mainBillEntryID)) {
					BigDecimal oldPaidAllAmount = DealServiceParamHelper.getNotNullBigDecimal(bill.get("paidallamount"));//已付金额
					BigDecimal oldPaidPreAllAmount = DealServiceParamHelper.getNotNullBigDecimal(bill.get("paidpreallamount"));//已预付金额
					
					// Both totals grow by the same amount. Example: paid 500 and prepaid 200 with
					// an amount of 100 become 600 and 300.
					bill.set("paidallamount", oldPaidAllAmount.add(amount));
					bill.set("paidpreallamount", oldPaidPreAllAmount.add(amount));
					
					trackLogWarnByBigDecimal(bill, null, "paidallamount", ResManager.loadKDString("已付金额",
							"SctmFiServiceImpl_9", "scmc-sctm-mservice", new Object[0]), "totalallamount", ResManager.loadKDString("价税合计",
							"SctmFiServiceImpl_10", "scmc-sctm-mservice", new Object[0]));
					// paidpreallamount is also measured against totalallamount, so each total over
					// 1.2 times the order total gets its own warning.
					trackLogWarnByBigDecimal(bill, null, "paidpreallamount", ResManager.loadKDString("已预付金额",
							"SctmFiServiceImpl_13", "scmc-sctm-mservice", new Object[0]), "totalallamount", ResManager.loadKDString("价税合计",
							"SctmFiServiceImpl_10", "scmc-sctm-mservice", new Object[0]));	
					isUpdate = true;
				} 
				else {
					log.info("isWriteBack validation is failer,not update:" + paramMap);
				}
			}
					
			if(isUpdate) {
				updateList.add(bill);
				Map<String, Object> updateBillData = new HashMap<>(4);
				updateBillData.put("id", id);
				updateBillData.put("billno", billNo);
				updateBillDatas.add(updateBillData);
			}
				
		}
		trackLog.info("sctm_scpo(load) -> " + DealServiceParamHelper.serialization(loadBillDatas)
			+ ";(update) -> " + DealServiceParamHelper.serialization(updateBillDatas));
				
		return saveScPo(updateList);
		
	}
	
	/**
     * 委外采购订单中的付款计划已付金额，总已付金额和总已预付金额 的反写
     *
     * @param list
     * 委外采购订单和反写信息参数
     */
	@Override
	public Map<String, Object> WbPayPlanPayAmount(List<Map<String, Object>> list) {
		
		log.info("scmc-sctm-SctmFiServiceImpl.WbPayPlanPayAmount begin-> param: " + list);
		
		if(DealServiceParamHelper.isNullValue(list)) { //list = null or size = 0
			log.info("param exception is null");
			return DealServiceParamHelper.buildResult(Boolean.FALSE, ERROR_PARAM_ISNULL);
		}
		
		Map<Long, List<Map<String, Object>>> billIDMap = buildParamBillMap(list);
		// Each map adds to one payment-plan row's paidamount and to both header paid totals.
		Map<String, Object> result = batchUpdatePayPlanPayAmount(billIDMap);
		log.info("scmc-sctm-SctmFiServiceImpl.WbPayPlanPayAmount end.");
		
		return result;
	}
		
	/**
	 * The field list holds the header totals, the payment-plan rows' payamount, paidamount and
	 * seq, and the material rows' settlement org for the org check.
	 */
	private Map<String, Object> batchUpdatePayPlanPayAmount(Map<Long, List<Map<String, Object>>> billIDMap) {
		if(DealServiceParamHelper.isNullValue(billIDMap)) { //list = null or size = 0
			log.info("param exception mainbillid(sctm_scpo) is null");
			return DealServiceParamHelper.buildResult(Boolean.FALSE, ERROR_PARAM_MAINBILLID_ISNULL);
		}
		StringBuilder selectField = new StringBuilder();//反写的委外采购订单的字段
		selectField.append("id").append(COMMA)
		.append("billno").append(COMMA)//编码
		.append("supplier").append(COMMA)//供应商
		.append("totalallamount").append(COMMA)//价税合计
		.append("paidallamount").append(COMMA)//已付金额
		.append("paidpreallamount").append(COMMA)//已预付金额
		.append("billentry_pay").append(POINT).append("seq").append(COMMA)
		.append("billentry_pay").append(POINT).append("payamount").append(COMMA)//付款计划中的付款金额
		.append("billentry_pay").append(POINT).append("paidamount").append(COMMA)//付款计划中的已付金额
		.append("billentry").append(POINT).append("entrysettleorg");//主单据体核算组织
		
		Set<Long> ids = billIDMap.keySet();
		int size = ids.size();
		List<String> keys = new ArrayList<>(size);
		for(Long id: ids) {
			keys.add("wbscpo#" + id);
		}
		List<DLock> dLocks = LockHelper.createDLocks(keys);

		if (LockHelper.tryDLocks(dLocks, null)) {
			try {
				if(size <= MAX_BILL_COUNT) {
					return updatePayPlanPayAmount(billIDMap, selectField, ids);
				} else {
					//超过最大单据数时分批更新
					Map<String, Object> result = new HashMap<>(4);
					result.put(SUCCESS, Boolean.TRUE);
					
					StringBuilder msg = new StringBuilder();
					List<Long> idList = new ArrayList<>(ids);
					while(!idList.isEmpty()) {
						Set<Long> subIds = new HashSet<>(MAX_BILL_COUNT);
						while(!idList.isEmpty() && subIds.size() < MAX_BILL_COUNT) {
							Long next = idList.get(0);
							subIds.add(next);
							idList.remove(next);
						}
						Map<String, Object> subResult = updatePayPlanPayAmount(billIDMap, selectField, subIds);
						if(subResult != null) {
							if(!((Boolean)subResult.get(SUCCESS))) {
								msg.append(subResult.get(MESSAGE));
							} else {
								result.putAll(subResult);
							}
						}
					}
					if (msg.length() > 0) {
						result.put(SUCCESS, Boolean.FALSE);
						result.put(MESSAGE, msg.toString());
					}
					return result;
				}
			} finally {
				LockHelper.unDLocks(dLocks);
			}
		} else {
			trackLog.error(ERROR_LOCK_TIMEOUT);
			throw new KDException(ERROR_LOCK_TIMEOUT);
		}
	}
	
	//更新反写采购订单 付款计划已付金额，总已付金额和总已预付金额
	private Map<String, Object> updatePayPlanPayAmount(Map<Long, List<Map<String, Object>>> billIDMap,
			StringBuilder selectField, Set<Long> ids) {
		QFilter q = new QFilter("id", "in", ids);
		QFilter[] qFilters = new QFilter[] { q };
		DynamicObject[] bills = BusinessDataServiceHelper.load("sctm_scpo", selectField.toString(), qFilters);
		if(bills == null || bills.length == 0) {
			log.info("mainbillid(sctm_scpo) no exist in database :" + ids);
			return DealServiceParamHelper.buildResult(Boolean.FALSE, ERROR_MAINBILLID_DATABASE_NOT_EXIST);
		}
		int length = bills.length;
		List<Map<String, Object>> loadBillDatas = new ArrayList<>(length);
		List<Map<String, Object>> updateBillDatas = new ArrayList<>(length);
		List<DynamicObject> updateList = new ArrayList<>(bills.length);
		for(DynamicObject bill : bills) {
			Long id = (Long)bill.getPkValue();
			String billNo = bill.getString("billno");
			Map<String, Object> loadBillData = new HashMap<>(4);
			loadBillData.put("id", id);
			loadBillData.put("billno", billNo);
			loadBillDatas.add(loadBillData);
			List<Map<String, Object>> paramList = billIDMap.get(id);
			if(DealServiceParamHelper.isNullValue(paramList)) {
				continue;
			}
			boolean isUpdate = false;
			for(Map<String, Object> paramMap : paramList) {
				if(DealServiceParamHelper.isNullValue(paramMap.get(KEY_MAINBILLENTRYID))) {
					log.info("param validation failer, not update: mainbillentryid is null");
					continue;
				}
				// mainbillentryid names a payment-plan row in this operation.
				Long mainBillEntryID = (Long)paramMap.get(KEY_MAINBILLENTRYID);
				BigDecimal amount = DealServiceParamHelper.getNotNullBigDecimal(paramMap.get(KEY_AMOUNT));
				if(ZERO.compareTo(amount) == 0) {
					log.info("param validation failer, not update: amount is null or 0");
					continue;
				}
				// The org check uses the first material row, because the row ID belongs to
				// billentry_pay.
				if(isWriteBack(paramMap, bill, null)) {
					DynamicObjectCollection payEntrys = bill.getDynamicObjectCollection("billentry_pay");
					// The header totals change only inside a matched row. If no payment-plan row
					// has this ID, nothing is added anywhere.
					for(DynamicObject payEntry : payEntrys) {
						if(mainBillEntryID.equals(payEntry.getPkValue())) {
							// Header totals are read inside the loop, after earlier maps may
							// already have raised them, so several maps for one order add up.
							BigDecimal oldPaidAllAmount = DealServiceParamHelper.getNotNullBigDecimal(bill.get("paidallamount"));
							BigDecimal oldPaidPreAllAmount = DealServiceParamHelper.getNotNullBigDecimal(bill.get("paidpreallamount"));
							BigDecimal oldPaidAmount = DealServiceParamHelper.getNotNullBigDecimal(payEntry.get("paidamount"));
							bill.set("paidallamount", oldPaidAllAmount.add(amount));
							bill.set("paidpreallamount", oldPaidPreAllAmount.add(amount));
							// Example: paid 500, prepaid 200 and row paidamount 50, with an amount
							// of 100, become 600, 300 and 150.
							payEntry.set("paidamount", oldPaidAmount.add(amount));
							
							trackLogWarnByBigDecimal(bill, null, "paidallamount", ResManager.loadKDString("已付金额",
									"SctmFiServiceImpl_9", "scmc-sctm-mservice", new Object[0]), "totalallamount", ResManager.loadKDString("价税合计",
									"SctmFiServiceImpl_10", "scmc-sctm-mservice", new Object[0]));
							trackLogWarnByBigDecimal(bill, null, "paidpreallamount", ResManager.loadKDString("已预付金额",
									"SctmFiServiceImpl_13", "scmc-sctm-mservice", new Object[0]), "totalallamount", ResManager.loadKDString("价税合计",
									"SctmFiServiceImpl_10", "scmc-sctm-mservice", new Object[0]));	
							// The row-level warning compares the row's paidamount with its
							// payamount and quotes the row sequence.
							trackLogWarnByBigDecimal(bill, payEntry, "paidamount", ResManager.loadKDString("付款计划.已付金额",
									"SctmFiServiceImpl_14", "scmc-sctm-mservice", new Object[0]), "payamount", ResManager.loadKDString("付款计划.付款金额",
									"SctmFiServiceImpl_12", "scmc-sctm-mservice", new Object[0]));
							
							
							isUpdate = true;
							break;
						}
					}
				} else {
					log.info("isWriteBack validation is failer,not update:" + paramMap);
				}
			}
			if(isUpdate) {
				updateList.add(bill);
				Map<String, Object> updateBillData = new HashMap<>(4);
				updateBillData.put("id", id);
				updateBillData.put("billno", billNo);
				updateBillDatas.add(updateBillData);
			}
		}
		trackLog.info("sctm_scpo(load) -> " + DealServiceParamHelper.serialization(loadBillDatas)
			+ ";(update) -> " + DealServiceParamHelper.serialization(updateBillDatas));
				
		return saveScPo(updateList);
	}
	
	/**
     * 委外采购订单中的付款计划 关联付款金额，已付金额，总已付金额和总已预付金额 的反写
     *
     * @param list
     * 委外采购订单和反写信息参数
     */
	@Override
	public Map<String, Object> WbPayPlanJoinAmount(List<Map<String, Object>> list) {
		log.info("scmc-sctm-SctmFiServiceImpl.WbPayPlanJoinAmount begin-> param: " + list);
		if(DealServiceParamHelper.isNullValue(list)) { //list = null or size = 0
			log.info("param exception is null");
			return DealServiceParamHelper.buildResult(Boolean.FALSE, ERROR_PARAM_ISNULL);
		}
		Map<Long, List<Map<String, Object>>> billIDMap = buildParamBillMap(list);
		// Combines both payment-plan updates: each map adds to the row's paidamount and
		// joinpayamount and to both header paid totals.
		Map<String, Object> result = batchUpdatePayPlanJoinAmount(billIDMap);
		
		log.info("scmc-sctm-SctmFiServiceImpl.WbPayPlanJoinAmount end.");
				
		return result;
	}
	
	/**
	 * Loads the union of the fields used by the paid-amount and linked-amount payment-plan
	 * updates, with the same locking and 100-order batching.
	 */
	private Map<String, Object> batchUpdatePayPlanJoinAmount(Map<Long, List<Map<String, Object>>> billIDMap){
		if(DealServiceParamHelper.isNullValue(billIDMap)) { 
			log.info("param exception mainbillid(sctm_scpo) is null");
			return DealServiceParamHelper.buildResult(Boolean.FALSE, ERROR_PARAM_MAINBILLID_ISNULL);
		}
		StringBuilder selectField = new StringBuilder();//反写的委外采购订单的字段
		selectField.append("id").append(COMMA)
		.append("billno").append(COMMA)//编码
		.append("supplier").append(COMMA)//供应商
		.append("totalallamount").append(COMMA)//价税合计
		.append("paidallamount").append(COMMA)//已付金额
		.append("paidpreallamount").append(COMMA)//已预付金额
		.append("billentry_pay").append(POINT).append("seq").append(COMMA)
		.append("billentry_pay").append(POINT).append("payamount").append(COMMA)//付款计划中的付款金额
		.append("billentry_pay").append(POINT).append("paidamount").append(COMMA)//付款计划中的已付金额
		.append("billentry_pay").append(POINT).append("joinpayamount").append(COMMA)//付款计划中的关联付款金额
		.append("billentry").append(POINT).append("entrysettleorg");//主单据体核算组织
		
		Set<Long> ids = billIDMap.keySet();
		int size = ids.size();
		List<String> keys = new ArrayList<>(size);
		for(Long id: ids) {
			keys.add("wbscpo#" + id);
		}
		List<DLock> dLocks = LockHelper.createDLocks(keys);
		if (LockHelper.tryDLocks(dLocks, null)) {
			try {
				if(size <= MAX_BILL_COUNT) {
					return updatePayPlanJoinAmount(billIDMap, selectField, ids);
				} else {
					//超过最大单据数时分批更新
					Map<String, Object> result = new HashMap<>(4);
					result.put(SUCCESS, Boolean.TRUE);
					
					StringBuilder msg = new StringBuilder();
					List<Long> idList = new ArrayList<>(ids);
					while(!idList.isEmpty()) {
						Set<Long> subIds = new HashSet<>(MAX_BILL_COUNT);
						while(!idList.isEmpty() && subIds.size() < MAX_BILL_COUNT) {
							Long next = idList.get(0);
							subIds.add(next);
							idList.remove(next);
						}
						Map<String, Object> subResult = updatePayPlanJoinAmount(billIDMap, selectField, subIds);
						if(subResult != null) {
							if(!((Boolean)subResult.get(SUCCESS))) {
								msg.append(subResult.get(MESSAGE));
							} else {
								result.putAll(subResult);
							}
						}
					}
					if (msg.length() > 0) {
						result.put(SUCCESS, Boolean.FALSE);
						result.put(MESSAGE, msg.toString());
					}
					return result;
				}
			} finally {
				LockHelper.unDLocks(dLocks);
			}
		} else {
			trackLog.error(ERROR_LOCK_TIMEOUT);
			throw new KDException(ERROR_LOCK_TIMEOUT);
		}
	}
	
	/**
	 * Same flow as updatePayPlanPayAmount, with joinpayamount also raised on the matched row, so
	 * all four values grow by the same amount.
	 */
	private Map<String, Object> updatePayPlanJoinAmount(Map<Long, List<Map<String, Object>>> billIDMap,
			StringBuilder selectField, Set<Long> ids) {
		QFilter q = new QFilter("id", "in", ids);
		QFilter[] qFilters = new QFilter[] { q };
		DynamicObject[] bills = BusinessDataServiceHelper.load("sctm_scpo", selectField.toString(), qFilters);
		if(bills == null || bills.length == 0) { 
			log.info("mainbillid(sctm_scpo) no exist in database :" + ids);
			return DealServiceParamHelper.buildResult(Boolean.FALSE, ERROR_MAINBILLID_DATABASE_NOT_EXIST);
		}
		int length = bills.length;
		List<Map<String, Object>> loadBillDatas = new ArrayList<>(length);
		List<Map<String, Object>> updateBillDatas = new ArrayList<>(length);
		List<DynamicObject> updateList = new ArrayList<>(bills.length);
		//遍历要反写的委外采购订单
		for(DynamicObject bill : bills) {
			Long id = (Long)bill.getPkValue();//反写的委外采购订单ID
			String billNo = bill.getString("billno");
			Map<String, Object> loadBillData = new HashMap<>(4);
			loadBillData.put("id", id);
			loadBillData.put("billno", billNo);
			loadBillDatas.add(loadBillData);
			List<Map<String, Object>> paramList = billIDMap.get(id);
			if(DealServiceParamHelper.isNullValue(paramList)) {
				continue;
			}
			boolean isUpdate = false;
			for(Map<String, Object> paramMap : paramList) {
				//付款计划分录ID
				if(DealServiceParamHelper.isNullValue(paramMap.get(KEY_MAINBILLENTRYID))) {
					log.info("param validation failer, not update: mainbillentryid is null");
					continue;
				}
				Long mainBillEntryID = (Long)paramMap.get(KEY_MAINBILLENTRYID);
				BigDecimal amount = DealServiceParamHelper.getNotNullBigDecimal(paramMap.get(KEY_AMOUNT));
				if(ZERO.compareTo(amount) == 0) {
					log.info("param validation failer, not update: amount is null or 0");
					continue;
				}
				//核算组织
				if(isWriteBack(paramMap, bill, null)) {
					DynamicObjectCollection payEntrys = bill.getDynamicObjectCollection("billentry_pay");
					for(DynamicObject payEntry : payEntrys) { //遍历所有的付款计划
						// Only the first payment-plan row with this ID is changed. No match means
						// the map has no effect and is not logged.
						if(mainBillEntryID.equals(payEntry.getPkValue())) {
							BigDecimal oldPaidAllAmount = DealServiceParamHelper.getNotNullBigDecimal(bill.get("paidallamount"));
							BigDecimal oldPaidPreAllAmount = DealServiceParamHelper.getNotNullBigDecimal(bill.get("paidpreallamount"));
							BigDecimal oldPaidAmount = DealServiceParamHelper.getNotNullBigDecimal(payEntry.get("paidamount"));
							BigDecimal oldJoinPaidAmount = DealServiceParamHelper.getNotNullBigDecimal(payEntry.get("joinpayamount"));
							bill.set("paidallamount", oldPaidAllAmount.add(amount));
							bill.set("paidpreallamount", oldPaidPreAllAmount.add(amount));
							payEntry.set("paidamount", oldPaidAmount.add(amount));
							// Example: an amount of 100 on a row with paidamount 50 and
							// joinpayamount 30 gives 150 and 130, while the header paid and
							// prepaid totals also rise by 100.
							payEntry.set("joinpayamount", oldJoinPaidAmount.add(amount));
							
							// Four warning checks follow: two against the order total and two
							// against the row's payamount.
							trackLogWarnByBigDecimal(bill, null, "paidallamount", ResManager.loadKDString("已付金额",
									"SctmFiServiceImpl_9", "scmc-sctm-mservice", new Object[0]), "totalallamount", ResManager.loadKDString("价税合计",
									"SctmFiServiceImpl_10", "scmc-sctm-mservice", new Object[0]));
							trackLogWarnByBigDecimal(bill, null, "paidpreallamount", ResManager.loadKDString("已预付金额",
									"SctmFiServiceImpl_13", "scmc-sctm-mservice", new Object[0]), "totalallamount", ResManager.loadKDString("价税合计",
									"SctmFiServiceImpl_10", "scmc-sctm-mservice", new Object[0]));	
							trackLogWarnByBigDecimal(bill, payEntry, "paidamount", ResManager.loadKDString("付款计划.已付金额",
									"SctmFiServiceImpl_14", "scmc-sctm-mservice", new Object[0]), "payamount", ResManager.loadKDString("付款计划.付款金额",
									"SctmFiServiceImpl_12", "scmc-sctm-mservice", new Object[0]));
							trackLogWarnByBigDecimal(bill, payEntry, "joinpayamount", ResManager.loadKDString("付款计划.关联付款金额",
									"SctmFiServiceImpl_11", "scmc-sctm-mservice", new Object[0]), "payamount", ResManager.loadKDString("付款计划.付款金额",
									"SctmFiServiceImpl_12", "scmc-sctm-mservice", new Object[0]));
							
							isUpdate = true;
							break;
						}
					}
				} else {
					log.info("isWriteBack validation is failer,not update:" + paramMap);
				}
			}
			if(isUpdate) {
				updateList.add(bill);
				Map<String, Object> updateBillData = new HashMap<>(4);
				updateBillData.put("id", id);
				updateBillData.put("billno", billNo);
				updateBillDatas.add(updateBillData);
				
			}
		}
		trackLog.info("sctm_scpo(load) -> " + DealServiceParamHelper.serialization(loadBillDatas)
			+ ";(update) -> " + DealServiceParamHelper.serialization(updateBillDatas));
				
		return saveScPo(updateList);
	}
	
	//更新
	private Map<String, Object> saveScPo(List<DynamicObject> updateList) {
		// An empty change list still yields success, with the conditions-not-met message. Callers
		// can only tell that nothing was written from the message, not from success.
		if(DealServiceParamHelper.isNullValue(updateList)) {
			return DealServiceParamHelper.buildResult(Boolean.TRUE, ResManager.loadKDString("不满足反写委外采购订单条件",
					"SctmFiServiceImpl_15", "scmc-sctm-mservice", new Object[0]));
		}
		
		try {
			// All changed orders of the batch are saved in one update call.
			SaveServiceHelper.update(updateList.toArray(new DynamicObject[0]));
			log.info("sctm_scpo update success");
		} catch (Exception e) {
			// The exception is logged to both the normal log and the track log, then rethrown
			// unchanged. The calling batch method's finally block therefore still releases the
			// locks.
			String msg = "update sctm_scpo failer: " + e.getMessage();
			log.error(msg);
			log.error(e);
			trackLog.error(msg);

			throw e;
		}
		
		// Reached only after the save call returned without throwing.
		return DealServiceParamHelper.buildResult(Boolean.TRUE, ResManager.loadKDString("反写委外采购订单成功",
				"SctmFiServiceImpl_16", "scmc-sctm-mservice", new Object[0]));
	}

	/**
	 * Allows a write-back only when the parameter's settleorgid and the order row's entrysettleorg
	 * are both present and equal. settleorgid must arrive as a Long or the cast fails. Example:
	 * settleorgid 1001 against a row org of 1001 passes, while 1002 or a missing org on either
	 * side rejects the map, which callers only log.
	 */
	private boolean isWriteBack(Map<String, Object> paramMap, DynamicObject bill, Long mainBillEntryID) {
		Long settleOrgID = (Long)paramMap.get(KEY_SETTLEORGID);
		Long entrySettleOrgIDValue = getEntrySettleOrgID(bill, mainBillEntryID);
		if(entrySettleOrgIDValue == null || settleOrgID == null || !(settleOrgID.equals(entrySettleOrgIDValue))) {
			return false;
		}
		return true;
	}
	
	//未指定分录ID时取第一条物料明细的核算组织
	private Long getEntrySettleOrgID(DynamicObject bill, Long mainBillEntryID) {
		// Picks the row with the given ID, or the first non-null row when the ID is null. Null
		// rows are skipped.
		DynamicObjectCollection entrys = bill.getDynamicObjectCollection("billentry");
		Long settleOrgID = null;
		for(DynamicObject entry : entrys) {
			if(entry == null) {
				continue;
			}
			// The first qualifying row decides. Its org is null when entrysettleorg is not loaded
			// as an object, and later rows are not consulted in that case.
			if(mainBillEntryID == null || mainBillEntryID.equals(entry.getPkValue())) {
				settleOrgID = entry.get("entrysettleorg") instanceof DynamicObject ? 
						(Long)entry.getDynamicObject("entrysettleorg").getPkValue() : null;
				break;
			}
		}
		
		// Null when no row matched or the order has no material rows, and isWriteBack then refuses
		// the map.
		return settleOrgID;
	}
	
	/**
	 * Writes a track-log warning when a written field, read back after the change, is below zero
	 * or above 1.2 times its reference field, and writes nothing otherwise. With a null entry both
	 * values come from the order header and the message omits row details. With an entry both
	 * values come from that row and the message adds its seq and ID.
	 */
	private void trackLogWarnByBigDecimal(DynamicObject bill, DynamicObject entry, String wbBigDecimal, String wbFieldName, String bigDecimal, String fieldName) {
		//反写后的值小于零或超过对比字段值的 MULTIPLE 倍时记录警告轨迹日志
		StringBuilder result = new StringBuilder();
		// Nothing is checked when the order is null or either field name is blank.
		if(bill == null || StringUtils.isBlank(wbBigDecimal) || StringUtils.isBlank(bigDecimal)){
			return;
		}
		if(entry != null) {
			BigDecimal wbBigDecimalV = DealServiceParamHelper.getNotNullBigDecimal(entry.get(wbBigDecimal));
			BigDecimal bigDecimalV = DealServiceParamHelper.getNotNullBigDecimal(entry.get(bigDecimal));
			// The below-zero test comes first and the limit test is its else branch, so at most
			// one warning is written per call.
			if(wbBigDecimalV.compareTo(ZERO) < 0) {
				result.append(ResManager.loadKDString("警告原因：", "SctmFiServiceImpl_17",
						"scmc-sctm-mservice", new Object[0])).append('\n').append(ResManager.loadKDString("反写字段【 ", "SctmFiServiceImpl_18",
						"scmc-sctm-mservice", new Object[0])).append(wbFieldName).append(ResManager.loadKDString("】反写后的字段值为：", "SctmFiServiceImpl_19",
						"scmc-sctm-mservice", new Object[0])).append(wbBigDecimalV).append(ResManager.loadKDString("，小于零。 ", "SctmFiServiceImpl_20",
						"scmc-sctm-mservice", new Object[0])).append(ResManager.loadKDString("发生警告的委外采购订单详情（sctm_scpo）-> ", "SctmFiServiceImpl_21",
						"scmc-sctm-mservice", new Object[0])).append(ResManager.loadKDString("单据编码 ：", "SctmFiServiceImpl_22",
						"scmc-sctm-mservice", new Object[0])).append(bill.getString("billno")).append(ResManager.loadKDString("，分录序号：", "SctmFiServiceImpl_23",
						"scmc-sctm-mservice", new Object[0])).append(entry.getInt("seq")).append(ResManager.loadKDString("，单据ID：", "SctmFiServiceImpl_24",
						"scmc-sctm-mservice", new Object[0])).append(bill.getPkValue()).append(ResManager.loadKDString("，分录ID：", "SctmFiServiceImpl_25",
						"scmc-sctm-mservice", new Object[0])).append(entry.getPkValue());
				trackLog.warn(result.toString());
			} else if(wbBigDecimalV.compareTo(bigDecimalV.multiply(MULTIPLE)) > 0) {
				// Reached for non-negative values above the reference times 1.2; equality does not
				// warn. Example: a reference of 1000 gives a limit of 1200.0, so 1200 passes and
				// 1200.01 warns. A reference of zero warns for any positive value.
				result.append(ResManager.loadKDString("警告原因：", "SctmFiServiceImpl_17",
						"scmc-sctm-mservice", new Object[0])).append('\n').append(ResManager.loadKDString("反写字段【 ", "SctmFiServiceImpl_18",
						"scmc-sctm-mservice", new Object[0])).append(wbFieldName).append(ResManager.loadKDString("】反写后的字段值为：", "SctmFiServiceImpl_19",
						"scmc-sctm-mservice", new Object[0])).append(wbBigDecimalV).append(ResManager.loadKDString("，大于单据字段【 ", "SctmFiServiceImpl_26",
						"scmc-sctm-mservice", new Object[0])).append(fieldName).append(ResManager.loadKDString("】字段值为：", "SctmFiServiceImpl_27",
						"scmc-sctm-mservice", new Object[0])).append(bigDecimalV).append(ResManager.loadKDString("。发生警告的委外采购订单详情（sctm_scpo）-> ", "SctmFiServiceImpl_28",
						"scmc-sctm-mservice", new Object[0])).append(ResManager.loadKDString("单据编码 ：", "SctmFiServiceImpl_22",
						"scmc-sctm-mservice", new Object[0])).append(bill.getString("billno")).append(ResManager.loadKDString("，分录序号：", "SctmFiServiceImpl_23",
						"scmc-sctm-mservice", new Object[0])).append(entry.getInt("seq")).append(ResManager.loadKDString("，单据ID：", "SctmFiServiceImpl_24",
						"scmc-sctm-mservice", new Object[0])).append(bill.getPkValue()).append(ResManager.loadKDString("，分录ID：", "SctmFiServiceImpl_25",
						"scmc-sctm-mservice", new Object[0])).append(entry.getPkValue());
				trackLog.warn(result.toString());
			}
		} else {
			// Header-level path, used for paidallamount and paidpreallamount against
			// totalallamount.
			BigDecimal wbBigDecimalV = DealServiceParamHelper.getNotNullBigDecimal(bill.get(wbBigDecimal));
			BigDecimal bigDecimalV = DealServiceParamHelper.getNotNullBigDecimal(bill.get(bigDecimal));
			if(wbBigDecimalV.compareTo(ZERO) < 0) {
				result.append(ResManager.loadKDString("警告原因：", "SctmFiServiceImpl_17",
						"scmc-sctm-mservice", new Object[0])).append('\n').append(ResManager.loadKDString("反写字段【 ", "SctmFiServiceImpl_18",
						"scmc-sctm-mservice", new Object[0])).append(wbFieldName).append(ResManager.loadKDString("】反写后的字段值为：", "SctmFiServiceImpl_19",
						"scmc-sctm-mservice", new Object[0])).append(wbBigDecimalV).append(ResManager.loadKDString("，小于零。 ", "SctmFiServiceImpl_20",
						"scmc-sctm-mservice", new Object[0])).append(ResManager.loadKDString("发生警告的委外采购订单详情（sctm_scpo）-> ", "SctmFiServiceImpl_21",
						"scmc-sctm-mservice", new Object[0])).append(ResManager.loadKDString("单据编码 ：", "SctmFiServiceImpl_22",
						"scmc-sctm-mservice", new Object[0])).append(bill.getString("billno")).append(ResManager.loadKDString("，单据ID：", "SctmFiServiceImpl_24",
						"scmc-sctm-mservice", new Object[0])).append(bill.getPkValue());
				trackLog.warn(result.toString());
			} else if(wbBigDecimalV.compareTo(bigDecimalV.multiply(MULTIPLE)) > 0) {
				// Same limit test on header values. The message names the reference field and its
				// value but no row.
				result.append(ResManager.loadKDString("警告原因：", "SctmFiServiceImpl_17",
						"scmc-sctm-mservice", new Object[0])).append('\n').append(ResManager.loadKDString("反写字段【 ", "SctmFiServiceImpl_18",
						"scmc-sctm-mservice", new Object[0])).append(wbFieldName).append(ResManager.loadKDString("】反写后的字段值为：", "SctmFiServiceImpl_19",
						"scmc-sctm-mservice", new Object[0])).append(wbBigDecimalV).append(ResManager.loadKDString("，大于单据字段【 ", "SctmFiServiceImpl_26",
						"scmc-sctm-mservice", new Object[0])).append(fieldName).append(ResManager.loadKDString("】字段值为：", "SctmFiServiceImpl_27",
						"scmc-sctm-mservice", new Object[0])).append(bigDecimalV).append(ResManager.loadKDString("。发生警告的委外采购订单详情（sctm_scpo）-> ", "SctmFiServiceImpl_28",
						"scmc-sctm-mservice", new Object[0])).append(ResManager.loadKDString("单据编码 ：", "SctmFiServiceImpl_22",
						"scmc-sctm-mservice", new Object[0])).append(bill.getString("billno")).append(ResManager.loadKDString("，单据ID：", "SctmFiServiceImpl_24",
						"scmc-sctm-mservice", new Object[0])).append(bill.getPkValue());
				trackLog.warn(result.toString());
			}
		}
	}
}
