/*
 * Receives a settlement write-back call whose parameter map holds a settlement relation and a list
 * of row maps. It checks the input and folds unknown business types and bill statuses into
 * "other". It then routes the rows by settlement relation to one batch method. Each batch method
 * keeps the qualifying rows, groups them, copies either the payable or the payment main-bill keys
 * onto the shared mainbill keys, and calls one SctmFiServiceImpl write-back method per group. The
 * first failed call ends the run, and row maps are changed in place.
 */
package kd.scmc.sctm.mservice.kdtx.fi;

import static kd.scmc.sctm.mservice.helper.DealServiceParamHelper.isNullValue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.kdtx.common.CommonParam;
import kd.bos.kdtx.common.idemponent.properties.IdempotentProperties;
import kd.bos.kdtx.common.idemponent.service.IdempotentService;
import kd.bos.kdtx.common.invoke.DtxResponse;
import kd.bos.kdtx.sdk.ext.provider.BaseECService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.mpscmm.msbd.business.helper.DefaultEcServiceIdempotentPropHelper;
import kd.mpscmm.msbd.business.service.TrackLogService;
import kd.scmc.sctm.mservice.SctmFiServiceImpl;
import kd.scmc.sctm.mservice.helper.DealServiceParamHelper;

/**
 * Keeps no per-call instance state: each batch method builds its own SctmFiServiceImpl, and only
 * the caller's row maps carry data between steps.
 */
public class WbPayAmount4SctmService extends BaseECService implements IdempotentService {

	private static final Log log = LogFactory.getLog(WbPayAmount4SctmService.class);

	/**
	 * Per call, startInfo records the incoming parameters as JSON and endInfo records either the
	 * outcome as JSON or the text of the failure.
	 */
	private static final TrackLogService trackLog = new TrackLogService(WbPayAmount4SctmService.class, "sctm");
	private static final BigDecimal ZERO = BigDecimal.ZERO;


	
	/**
	 * Used only in the prepay branch of the payable-payment path, where it is compared with the
	 * payment main-bill entity.
	 */
	private static final String ENTITY_CONM_PURCONTRACT = "conm_purcontract";
	@SuppressWarnings("unused")
	private static final String ENTITY_AP_PAYAPPLY = "ap_payapply";
	// 委外采购订单实体
	private static final String ENTITY_SCMC_SCTM_SCPO = "sctm_scpo";

	// 接口参数
	// 列表
	private static final String KEY_LIST = "list";
	// 结算类型
	private static final String KEY_SETTLERELATION = "settleRelation";
	// 付款类型的业务类型
	private static final String KEY_PAYBILL_PAYTYPE_BIZTYPE = "paybill_paytype_biztype";
	// 退款类型的业务类型
	private static final String KEY_RECBILL_RECTYPE_BIZTYPE = "recbill_rectype_biztype";
	// 付款单的单据状态
	private static final String KEY_PAYBILL_BILLSTATUS= "paybill_billstatus";
	// 付款单的来源实体
	private static final String KEY_PAYBILL_SRCBILLENTITY = "paybill_srcbillentity";

	// 应付的主实体
	private static final String KEY_APBILL_MAINBILLENTITY = "apbill_mainbillentity";
	// 应付的主单据ID
	private static final String KEY_APBILL_MAINBILLID = "apbill_mainbillid";
	// 应付的主单据分录ID
	private static final String KEY_APBILL_MAINBILLENTRYID = "apbill_mainbillentryid";
	// 付款的主实体
	private static final String KEY_PAYBILL_MAINBILLENTITY = "paybill_mainbillentity";
	// 付款的主单据ID
	private static final String KEY_PAYBILL_MAINBILLID = "paybill_mainbillid";
	// 付款的主单据分录ID
	private static final String KEY_PAYBILL_MAINBILLENTRYID = "paybill_mainbillentryid";
	


	// 结算类型
	// 应付付款类型
	private static final String ENUM_SETTLETYPE_APPAY = "appaysettle";
	// 应付收款类型
	private static final String ENUM_SETTLETYPE_APREC = "aprecsettle";
	// 付款收款类型
	private static final String ENUM_SETTLETYPE_PAYREC = "payrecsettle";
	// 付款类型自身结算
	private static final String ENUM_SETTLETYPE_PAYSELF = "payself";
	// 应付应收类型
	private static final String ENUM_SETTLETYPE_APAR = "aparsettle";
	// 应收应付类型
	private static final String ENUM_SETTLETYPE_ARAP = "arapsettle";
	// 应付转付类型
	private static final String ENUM_SETTLETYPE_APTRANS = "paytrans";
	// 清项类型
	private static final String ENUM_SETTLETYPE_LIQ = "liqsettle";

	// 付款类型的业务类型
	// 预付款单
	private static final String ENUM_PAYTYPE_BIZTYPE_PREPAY = "202";
	// 其他类型的业务类型
	private static final String ENUM_PAYTYPE_BIZTYPE_OTHER = "other";
	
	// 退款类型的业务类型
	// 预收退款单
	private static final String ENUM_RECTYPE_BIZTYPE_REFUNDPREPAY = "103";
	// 其他类型的业务类型
	private static final String ENUM_RECTYPE_BIZTYPE_OTHER = "other";
	
	// 付款单单据状态
	// 已退款
	private static final String ENUM_BILLSTATUS_REFUND = "I";
	// 银票收款
	private static final String ENUM_BILLSTATUS_BANKRENOTE = "F";
	// 其他单据状态
	private static final String ENUM_BILLSTATUS_OTHER = "other";
	
	// 覆盖的key-值
	
	// 采购合同、委外采购订单单据主实体
	private static final String KEY_MAINBILLENTITY = "mainbillentity";
	// 采购合同、委外采购订单单据ID
	private static final String KEY_MAINBILLID = "mainbillid";
	// 采购合同、委外采购订单单据分录ID
	private static final String KEY_MAINBILLENTRYID = "mainbillentryid";

	/**
	 * Keys read from every result map. doExecute casts the SUCCESS value to Boolean and the
	 * MESSAGE value to String, so the batch methods and the SctmFiServiceImpl calls must put
	 * values of those types there.
	 */
	private static final String SUCCESS = "success";
	private static final String MESSAGE = "message";

	@Override
	public DtxResponse doExecute(Object param, Object lastReturn) {
		log.info("scmc-sctm-WbPayAmountService begin：");
        if (!(param instanceof CommonParam)) {
            log.info("param exception");
            trackLog.endInfo("param exception");
            return DealServiceParamHelper.buildDtxResult(Boolean.FALSE,
            		ResManager.loadKDString("接口参数异常", "WbPayAmount4SctmService_0", "scmc-sctm-mservice"));
        }
        CommonParam commonParam = (CommonParam) param;
        Map<String, Object> paramMap = commonParam.getAll();
        if (paramMap == null || paramMap.isEmpty()) {
        	log.info("param exception is null");
        	trackLog.endInfo("param exception is null");
        	return DealServiceParamHelper.buildDtxResult(Boolean.FALSE,
            		ResManager.loadKDString("接口参数异常为空", "WbPayAmount4SctmService_1", "scmc-sctm-mservice"));
        }
        // The parameters are logged to the track log only after the map is known to be non-null
        // and non-empty.
        trackLog.startInfo(SerializationUtils.toJsonString(paramMap));
        String settleType = (String)paramMap.get(KEY_SETTLERELATION);
		if (StringUtils.isBlank(settleType)) {
			log.info("param exception settletype is null");
			trackLog.endInfo("param exception settletype is null");
			return DealServiceParamHelper.buildDtxResult(Boolean.FALSE,
					ResManager.loadKDString("接口参数异常结算类型为空", "WbPayAmount4SctmService_2", "scmc-sctm-mservice"));
		}
        // The cast is unchecked. Each element is checked as a Map only when the normalization loop
        // reads it.
        List<Map<String, Object>> list = (List<Map<String, Object>>)paramMap.get(KEY_LIST);
        if (list == null || list.isEmpty()) {
        	log.info("param exception list is null");
			trackLog.endInfo("param exception list is null");
			return DealServiceParamHelper.buildDtxResult(Boolean.FALSE,
					ResManager.loadKDString("接口参数异常list集合为空", "WbPayAmount4SctmService_3", "scmc-sctm-mservice"));
		}
        
		log.info("scmc-sctm-WbPayAmountService param : settletype:" + settleType + ",list:" + list);
		
		// 非预置的业务类型、单据状态统一归为 other
		for (Map<String, Object> map : list) {
			Object payTypeBizType = map.get(KEY_PAYBILL_PAYTYPE_BIZTYPE);
			// For example, a payment business type of "201" is rewritten to "other" and later
			// reaches WbPayAmountOnly, while "202" is kept. A null or missing value is left alone
			// and is dropped later by the stream filters.
			if (payTypeBizType != null 
					&& !ENUM_PAYTYPE_BIZTYPE_PREPAY.equals(payTypeBizType)) {
				map.put(KEY_PAYBILL_PAYTYPE_BIZTYPE, ENUM_PAYTYPE_BIZTYPE_OTHER);
			}
			
			Object recTypeBizType = map.get(KEY_RECBILL_RECTYPE_BIZTYPE);
			if (recTypeBizType != null
					&& !ENUM_RECTYPE_BIZTYPE_REFUNDPREPAY.equals(recTypeBizType)) {
				map.put(KEY_RECBILL_RECTYPE_BIZTYPE, ENUM_RECTYPE_BIZTYPE_OTHER);
			}
			
			// "F" and "I" are kept. A status such as "C" becomes "other", and in the
			// payment-receipt path those rows go to WbPayPlanJoinAmount.
			Object billStatus = map.get(KEY_PAYBILL_BILLSTATUS);
			if (billStatus != null
					&& !ENUM_BILLSTATUS_BANKRENOTE.equals(billStatus)
					&& !ENUM_BILLSTATUS_REFUND.equals(billStatus)) {
				map.put(KEY_PAYBILL_BILLSTATUS, ENUM_BILLSTATUS_OTHER);
			}
		}

		// A null or empty result is reported as a failure with a fixed message. A non-empty result
		// is passed through with its own flag and text.
		Map<String, Object> result = updatePurOrder(settleType, list);
		if (result == null || result.isEmpty()) {
			String msg = "execute PurFiServiceImpl exception：result is null";
			trackLog.endInfo(msg);
			log.info("scmc-pm-WbApQtyAndAmountService end.");
			return DealServiceParamHelper.buildDtxResult(Boolean.FALSE, msg);
		}
		log.info("scmc-sctm-WbPayAmountService end.");
		trackLog.endInfo(SerializationUtils.toJsonString(result));
		return DealServiceParamHelper.buildDtxResult((Boolean) result.get(SUCCESS), (String) result.get(MESSAGE));
	}
	
	/**
	 * settleType is known to be non-blank from the check in doExecute, which matters because a
	 * switch on a null String throws NullPointerException. Four relations share batchWbByApAr. An
	 * unknown relation yields a failure result map instead of an exception.
	 */
	private Map<String, Object> updatePurOrder(String settleType, List<Map<String, Object>> list) {
		Map<String, Object> result = null;
		switch (settleType) {
		case ENUM_SETTLETYPE_APPAY: // 应付付款类型,按业务类型分组
			result = batchWbByApPay(list);
			break;
		case ENUM_SETTLETYPE_APREC: // 应付收款类型,按退款类型的业务类型分组
			result = batchWbByApRec(list);
			break;
		case ENUM_SETTLETYPE_PAYREC: // 付款收款类型
			result = batchWbByPayRec(list);
			break;
		case ENUM_SETTLETYPE_PAYSELF: // 付款类型自身
			result = batchWbByPaySelf(list);
			break;
		case ENUM_SETTLETYPE_APAR: // 应付应收类型
		case ENUM_SETTLETYPE_ARAP: // 应收应付类型
		case ENUM_SETTLETYPE_APTRANS: // 应付转付类型
		case ENUM_SETTLETYPE_LIQ: // 清项类型
			result = batchWbByApAr(list);
			break;
		default:
			log.info("param exception settletype is not right");
			result = DealServiceParamHelper.buildResult(Boolean.FALSE,
					ResManager.loadKDString("接口参数异常结算类型不在标准产品预置范围内", "WbPayAmount4SctmService_4", "scmc-sctm-mservice"));
			break;
		}
		return result;
	}
	
	/**
	 * 应付付款类型反写
	 * @param list
	 * @return 反写结果
	 */
	private Map<String, Object> batchWbByApPay(List<Map<String, Object>> list) {
		boolean isUpdate = false;
		Map<String, List<Map<String, Object>>> bizTypeMap = list.stream().filter(map -> (map.get(KEY_PAYBILL_PAYTYPE_BIZTYPE) != null))
				.filter(map -> ENTITY_SCMC_SCTM_SCPO.equals(map.get(KEY_APBILL_MAINBILLENTITY)))
				.collect(Collectors.groupingBy(map -> (String) map.get(KEY_PAYBILL_PAYTYPE_BIZTYPE)));
		if (isNullValue(bizTypeMap)) {
			log.info("param exception paybill_paytype_biztype is null");
			// Returning a failure here, rather than the skip message, makes the whole settlement
			// call report failure.
			return DealServiceParamHelper.buildResult(Boolean.FALSE,
            		ResManager.loadKDString("接口参数异常付款单的付款类型的业务类型为空", "WbPayAmount4SctmService_5", "scmc-sctm-mservice"));
		}
		
		SctmFiServiceImpl fiService = new SctmFiServiceImpl();
		// 遍历根据付款类型的业务类型分组Map
		for(Entry<String, List<Map<String, Object>>> map : bizTypeMap.entrySet()) {
			String payTypeBizType = map.getKey();
			List<Map<String, Object>> paramList = map.getValue();
			if (isNullValue(payTypeBizType) || isNullValue(paramList)) 
				continue;
			if (ENUM_PAYTYPE_BIZTYPE_PREPAY.equals(payTypeBizType)) {
				// 如果付款类型的业务类型等于预付款单业务类型
				List<Map<String, Object>> serviceParamList = new ArrayList<>(paramList.size());
				for (Map<String, Object> paramMap : paramList) {
					Object payBillMainBillEntity = paramMap.get(KEY_PAYBILL_MAINBILLENTITY);
					Object payBillMainBillId = paramMap.get(KEY_PAYBILL_MAINBILLID);
                    if (!isNullValue(payBillMainBillId) && (isNullValue(payBillMainBillId)
                            ||  !ENTITY_CONM_PURCONTRACT.equals(payBillMainBillEntity)))
                    	continue;
					// The payable main-bill entity, id and entry id are copied onto the shared
					// keys that the fi service call receives. Because the row map itself is
					// changed, the caller's list also carries these keys afterward.
					paramMap.put(KEY_MAINBILLENTITY, paramMap.get(KEY_APBILL_MAINBILLENTITY));
					paramMap.put(KEY_MAINBILLID, paramMap.get(KEY_APBILL_MAINBILLID));
					paramMap.put(KEY_MAINBILLENTRYID, paramMap.get(KEY_APBILL_MAINBILLENTRYID));
					serviceParamList.add(paramMap);
				}
				
				if (!isNullValue(serviceParamList)) {
					Map<String, Object> wbPreAmount = fiService.WbPreAmount(serviceParamList);
					// Only an explicit FALSE stops the loop. A result with no success value counts
					// as written and sets isUpdate.
					if (Boolean.FALSE.equals(wbPreAmount.get(SUCCESS)))
						return wbPreAmount;
					isUpdate = true;
				}
			}else if (ENUM_PAYTYPE_BIZTYPE_OTHER.equals(payTypeBizType)) {
				// 其他付款类型的业务类型
				List<Map<String, Object>> serviceParamList = new ArrayList<>(paramList.size());
				for (Map<String, Object> paramMap : paramList) {
					paramMap.put(KEY_MAINBILLENTITY, paramMap.get(KEY_APBILL_MAINBILLENTITY));
					paramMap.put(KEY_MAINBILLID, paramMap.get(KEY_APBILL_MAINBILLID));
					paramMap.put(KEY_MAINBILLENTRYID, paramMap.get(KEY_APBILL_MAINBILLENTRYID));
					serviceParamList.add(paramMap);
				}
				
				if (!isNullValue(serviceParamList)) {
					Map<String, Object> wbPayAmount = fiService.WbPayAmountOnly(serviceParamList);
					if (Boolean.FALSE.equals(wbPayAmount.get(SUCCESS)))
						return wbPayAmount;
					isUpdate = true;
				}
			}
		}
		// isUpdate is set only after at least one write-back call succeeds. Otherwise the method
		// still reports success, with the skip message.
		if (isUpdate) 
			return DealServiceParamHelper.buildResult(Boolean.TRUE,
					ResManager.loadKDString("应付付款结算反写委外采购订单成功", "WbPayAmount4SctmService_6", "scmc-sctm-mservice"));
		return DealServiceParamHelper.buildResult(Boolean.TRUE,
				ResManager.loadKDString("应付付款结算反写委外采购订单不满足反写条件，跳过", "WbPayAmount4SctmService_7", "scmc-sctm-mservice"));
	}
	
	/**
	 * 应付收款类型反写
	 * @param list
	 * @return 反写结果
	 */
	private Map<String, Object> batchWbByApRec(List<Map<String, Object>> list) {
		boolean isUpdate = false;
		Map<String, List<Map<String, Object>>> bizTypeMap = list.stream().filter(map -> (map.get(KEY_RECBILL_RECTYPE_BIZTYPE) != null))
			.filter(map -> ENTITY_SCMC_SCTM_SCPO.equals(map.get(KEY_APBILL_MAINBILLENTITY)))
				.collect(Collectors.groupingBy(map -> (String) map.get(KEY_RECBILL_RECTYPE_BIZTYPE)));
		if (isNullValue(bizTypeMap)) {
			log.info("param exception recbill_rectype_biztype is null");
			return DealServiceParamHelper.buildResult(Boolean.FALSE,
            		ResManager.loadKDString("接口参数异常退款单的退款类型的业务类型为空", "WbPayAmount4SctmService_8", "scmc-sctm-mservice"));
		}
		
		SctmFiServiceImpl fiService = new SctmFiServiceImpl();
		// 遍历根据退款类型的业务类型分组Map
		for(Entry<String, List<Map<String, Object>>> map : bizTypeMap.entrySet()) {
			// As in the payment path, the order of the groups is not defined, and a failed group
			// ends the loop.
			String recTypeBizType = map.getKey();
			List<Map<String, Object>> paramList = map.getValue();
			if (isNullValue(recTypeBizType) || isNullValue(paramList)) 
				continue;
			if (ENUM_RECTYPE_BIZTYPE_REFUNDPREPAY.equals(recTypeBizType)) {
				// 如果退款类型的业务类型等于预收退款单业务类型
				List<Map<String, Object>> serviceParamList = new ArrayList<>(paramList.size());
				for (Map<String, Object> paramMap : paramList) {
					paramMap.put(KEY_MAINBILLENTITY, paramMap.get(KEY_APBILL_MAINBILLENTITY));
					paramMap.put(KEY_MAINBILLID, paramMap.get(KEY_APBILL_MAINBILLID));
					paramMap.put(KEY_MAINBILLENTRYID, paramMap.get(KEY_APBILL_MAINBILLENTRYID));
					serviceParamList.add(paramMap);
				}
				
				if (!isNullValue(serviceParamList)) {
					Map<String, Object> wbPreAmount = fiService.WbPreAmount(serviceParamList);
					if (!(Boolean) wbPreAmount.get(SUCCESS)) 
						return wbPreAmount;
					isUpdate = true;
				}
			}else if (ENUM_RECTYPE_BIZTYPE_OTHER.equals(recTypeBizType)) {
				// 其他退款类型的业务类型
				List<Map<String, Object>> serviceParamList = new ArrayList<>(paramList.size());
				for (Map<String, Object> paramMap : paramList) {
					paramMap.put(KEY_MAINBILLENTITY, paramMap.get(KEY_APBILL_MAINBILLENTITY));
					paramMap.put(KEY_MAINBILLID, paramMap.get(KEY_APBILL_MAINBILLID));
					paramMap.put(KEY_MAINBILLENTRYID, paramMap.get(KEY_APBILL_MAINBILLENTRYID));
					serviceParamList.add(paramMap);
				}
				
				if (!isNullValue(serviceParamList)) {
					Map<String, Object> wbPayAmount = fiService.WbPayAmountOnly(serviceParamList);
					if (Boolean.FALSE.equals(wbPayAmount.get(SUCCESS)))
						return wbPayAmount;
					isUpdate = true;
				}
			}
		}
		
		if (isUpdate) 
			return DealServiceParamHelper.buildResult(Boolean.TRUE,
					ResManager.loadKDString("应付退款结算反写委外采购订单成功", "WbPayAmount4SctmService_9", "scmc-sctm-mservice"));
		return DealServiceParamHelper.buildResult(Boolean.TRUE,
				ResManager.loadKDString("应付退款结算反写委外采购订单不满足反写条件，跳过", "WbPayAmount4SctmService_10", "scmc-sctm-mservice"));
	}
	
	/**
	 * 付款收款类型反写
	 * @param list
	 * @return 反写结果
	 */
	private Map<String, Object> batchWbByPayRec(List<Map<String, Object>> list) {
		boolean isUpdate = false;
		Map<String, List<Map<String, Object>>> bizTypeMap =  list.stream().filter(map -> (map.get(KEY_PAYBILL_PAYTYPE_BIZTYPE) != null))
				.filter(map -> ENTITY_SCMC_SCTM_SCPO.equals(map.get(KEY_PAYBILL_MAINBILLENTITY)))
				.collect(Collectors.groupingBy(map -> (String) map.get(KEY_PAYBILL_PAYTYPE_BIZTYPE)));
		if (isNullValue(bizTypeMap)) {
			log.info("param exception paybill_paytype_biztype is null");
			return DealServiceParamHelper.buildResult(Boolean.FALSE,
            		ResManager.loadKDString("接口参数异常付款单的付款类型的业务类型为空", "WbPayAmount4SctmService_5", "scmc-sctm-mservice"));
		}
		
		SctmFiServiceImpl fiService = new SctmFiServiceImpl();
		// When no prepay rows exist, the method returns success with the skip message. Rows whose
		// business type is "other" are never written back in this path.
		List<Map<String, Object>> preParamList = bizTypeMap.get(ENUM_PAYTYPE_BIZTYPE_PREPAY);
		if (preParamList == null || preParamList.isEmpty())
			return DealServiceParamHelper.buildResult(Boolean.TRUE,
					ResManager.loadKDString("付款冲收款结算反写委外采购订单不满足反写条件，跳过", "WbPayAmount4SctmService_14", "scmc-sctm-mservice"));
			
		// Rows with no bill status are dropped. If none remain, the call fails rather than skips.
		Map<String, List<Map<String, Object>>> billStatusMap = preParamList.stream().filter(map ->  (map.get(KEY_PAYBILL_BILLSTATUS) != null))
			.collect(Collectors.groupingBy(map -> (String) map.get(KEY_PAYBILL_BILLSTATUS)));
		if (isNullValue(billStatusMap)) {
			log.info("param exception paybill_billstatus is null");
			return DealServiceParamHelper.buildResult(Boolean.FALSE,
            		ResManager.loadKDString("接口参数异常付款单的单据状态为空", "WbPayAmount4SctmService_11", "scmc-sctm-mservice"));
		}
		// 遍历根据单据状态分组Map
		for(Entry<String, List<Map<String, Object>>> map : billStatusMap.entrySet()) {
			String billStatus = map.getKey();
			List<Map<String, Object>> paramList = map.getValue();
			if (isNullValue(billStatus) || isNullValue(paramList))
				continue;
			// Statuses "F" and "I" are split again by source bill entity, so the fi method is
			// chosen per source.
			if (ENUM_BILLSTATUS_BANKRENOTE.equals(billStatus)
					|| ENUM_BILLSTATUS_REFUND.equals(billStatus)) {
				Map<String, List<Map<String, Object>>> srcBillEntityMap = paramList.stream()
					.filter(srcMap -> (srcMap.get(KEY_PAYBILL_SRCBILLENTITY) != null))
					.collect(Collectors.groupingBy(srcMap -> (String) srcMap.get(KEY_PAYBILL_SRCBILLENTITY)));
				if (isNullValue(srcBillEntityMap)) {
					log.info("param exception paybill_srcbillentity is null");
					return DealServiceParamHelper.buildResult(Boolean.FALSE,
		            		ResManager.loadKDString("接口参数异常付款单的来源单据实体为空", "WbPayAmount4SctmService_12", "scmc-sctm-mservice"));
				}
				
				for (Entry<String, List<Map<String, Object>>> srcMap : srcBillEntityMap.entrySet()) {
					 
					String srcBillEntity = srcMap.getKey();
					List<Map<String, Object>> srcParamList = srcMap.getValue();
					if (isNullValue(srcBillEntity) || isNullValue(srcParamList))
						continue;
					// A source of sctm_scpo goes to WbPayPlanJoinAmount, and any other source goes
					// to WbPayPlanPayAmount. For example, a row with status "I" sourced from
					// sctm_scpo uses WbPayPlanJoinAmount.
					if (ENTITY_SCMC_SCTM_SCPO.equals(srcBillEntity)) {
						List<Map<String, Object>> serviceParamList = new ArrayList<>(srcParamList.size());
						for (Map<String, Object> paramMap : srcParamList) {
							// This path maps the payment main-bill keys, unlike the payable-based
							// paths.
							paramMap.put(KEY_MAINBILLENTITY, paramMap.get(KEY_PAYBILL_MAINBILLENTITY));
							paramMap.put(KEY_MAINBILLID, paramMap.get(KEY_PAYBILL_MAINBILLID));
							paramMap.put(KEY_MAINBILLENTRYID, paramMap.get(KEY_PAYBILL_MAINBILLENTRYID));
							serviceParamList.add(paramMap);
						}
						
						if (!isNullValue(serviceParamList)) {
							Map<String, Object> wbPayPlanJoinAmount = fiService.WbPayPlanJoinAmount(serviceParamList);
							if (Boolean.FALSE.equals(wbPayPlanJoinAmount.get(SUCCESS)))
								return wbPayPlanJoinAmount;
							isUpdate = true;
						}
					}else {
						List<Map<String, Object>> serviceParamList = new ArrayList<>(srcParamList.size());
						for (Map<String, Object> paramMap : srcParamList) {
							paramMap.put(KEY_MAINBILLENTITY, paramMap.get(KEY_PAYBILL_MAINBILLENTITY));
							paramMap.put(KEY_MAINBILLID, paramMap.get(KEY_PAYBILL_MAINBILLID));
							paramMap.put(KEY_MAINBILLENTRYID, paramMap.get(KEY_PAYBILL_MAINBILLENTRYID));
							serviceParamList.add(paramMap);
						}
						
						if (!isNullValue(serviceParamList)) {
							Map<String, Object> wbPayPlanPayAmount = fiService.WbPayPlanPayAmount(serviceParamList);
							if (Boolean.FALSE.equals(wbPayPlanPayAmount.get(SUCCESS)))
								return wbPayPlanPayAmount;
							isUpdate = true;
						}
					}
				}
			}else if (ENUM_BILLSTATUS_OTHER.equals(billStatus)) {
				// 其他单据状态
				List<Map<String, Object>> serviceParamList = new ArrayList<>(paramList.size());
				for (Map<String, Object> paramMap : paramList) {
					paramMap.put(KEY_MAINBILLENTITY, paramMap.get(KEY_PAYBILL_MAINBILLENTITY));
					paramMap.put(KEY_MAINBILLID, paramMap.get(KEY_PAYBILL_MAINBILLID));
					paramMap.put(KEY_MAINBILLENTRYID, paramMap.get(KEY_PAYBILL_MAINBILLENTRYID));
					serviceParamList.add(paramMap);
				}
				
				if (!isNullValue(serviceParamList)) {
					Map<String, Object> wbPayPlanJoinAmount = fiService.WbPayPlanJoinAmount(serviceParamList);
					if (Boolean.FALSE.equals(wbPayPlanJoinAmount.get(SUCCESS)))
						return wbPayPlanJoinAmount;
					isUpdate = true;
				}
			}
		}
		
		if (isUpdate)
			return DealServiceParamHelper.buildResult(Boolean.TRUE,
				ResManager.loadKDString("付款冲收款结算反写委外采购订单成功", "WbPayAmount4SctmService_13", "scmc-sctm-mservice"));
		return DealServiceParamHelper.buildResult(Boolean.TRUE,
				ResManager.loadKDString("付款冲收款结算反写委外采购订单不满足反写条件，跳过", "WbPayAmount4SctmService_14", "scmc-sctm-mservice"));
	}
	
	/**
	 * 付款类型自身结算反写 
	 * @param list
	 * @return 反写结果
	 */
	private Map<String, Object> batchWbByPaySelf(List<Map<String, Object>> list) {
		boolean isUpdate = false;
		Map<String, List<Map<String, Object>>> bizTypeMap = list.stream().filter(map -> (map.get(KEY_PAYBILL_PAYTYPE_BIZTYPE) != null))
				.filter(map -> ENTITY_SCMC_SCTM_SCPO.equals(map.get(KEY_PAYBILL_MAINBILLENTITY)))
				.collect(Collectors.groupingBy(map -> (String) map.get(KEY_PAYBILL_PAYTYPE_BIZTYPE)));
		if (isNullValue(bizTypeMap)) {
			log.info("param exception paybill_paytype_biztype is null");
			return DealServiceParamHelper.buildResult(Boolean.FALSE,
            		ResManager.loadKDString("接口参数异常付款单的付款类型的业务类型为空", "WbPayAmount4SctmService_5", "scmc-sctm-mservice"));
		}
		
		SctmFiServiceImpl fiService = new SctmFiServiceImpl();
		// When there is no prepay group, the method reports success with the skip message.
		List<Map<String, Object>> preParamList = bizTypeMap.get(ENUM_PAYTYPE_BIZTYPE_PREPAY);
		if (!isNullValue(preParamList)) {
			List<Map<String, Object>> serviceParamList = new ArrayList<>(preParamList.size());
			for (Map<String, Object> paramMap : preParamList) {
				paramMap.put(KEY_MAINBILLENTITY, paramMap.get(KEY_PAYBILL_MAINBILLENTITY));
				paramMap.put(KEY_MAINBILLID, paramMap.get(KEY_PAYBILL_MAINBILLID));
				paramMap.put(KEY_MAINBILLENTRYID, paramMap.get(KEY_PAYBILL_MAINBILLENTRYID));
				serviceParamList.add(paramMap);
			}
			
			if (!isNullValue(serviceParamList)) {
				Map<String, Object> wbPayPlanJoinAmount = fiService.WbPayPlanJoinAmount(serviceParamList);
				if (Boolean.FALSE.equals(wbPayPlanJoinAmount.get(SUCCESS)))
					return wbPayPlanJoinAmount;
				isUpdate = true;
			}
		}
		
		if (isUpdate)
			return DealServiceParamHelper.buildResult(Boolean.TRUE,
					ResManager.loadKDString("付款红蓝对冲结算反写委外采购订单成功", "WbPayAmount4SctmService_15", "scmc-sctm-mservice"));
		return DealServiceParamHelper.buildResult(Boolean.TRUE,
				ResManager.loadKDString("付款红蓝对冲结算反写委外采购订单不满足反写条件，跳过", "WbPayAmount4SctmService_16", "scmc-sctm-mservice"));
	}
	
	/**
	 * 应付应收类型、应收应付类型、应付转付类型、清项反写
	 * @param list
	 * @return 反写结果
	 */
	private Map<String, Object> batchWbByApAr(List<Map<String, Object>> list) {
		boolean isUpdate = false;
		
		SctmFiServiceImpl fiService = new SctmFiServiceImpl();
	
		List<Map<String, Object>> serviceParamList = new ArrayList<>(list.size());
		for (Map<String, Object> paramMap : list) {
			paramMap.put(KEY_MAINBILLENTITY, paramMap.get(KEY_APBILL_MAINBILLENTITY));
			paramMap.put(KEY_MAINBILLID, paramMap.get(KEY_APBILL_MAINBILLID));
			paramMap.put(KEY_MAINBILLENTRYID, paramMap.get(KEY_APBILL_MAINBILLENTRYID));
			serviceParamList.add(paramMap);
		}
		
		// The list is never empty here, because doExecute rejects an empty list before dispatch.
		if (!isNullValue(serviceParamList)) {
			Map<String, Object> wbPayAmount = fiService.WbPayAmountOnly(serviceParamList);
			if (Boolean.FALSE.equals(wbPayAmount.get(SUCCESS)))
				return wbPayAmount;
			isUpdate = true;
		}
		
		if (isUpdate)
			return DealServiceParamHelper.buildResult(Boolean.TRUE,
					ResManager.loadKDString("应付冲应收、应收冲应付、应付转付、未清项结算等反写委外采购订单成功", "WbPayAmount4SctmService_17", "scmc-sctm-mservice"));
		return DealServiceParamHelper.buildResult(Boolean.TRUE,
				ResManager.loadKDString("应付冲应收、应收冲应付、应付转付、未清项结算等反写委外采购订单不满足反写条件，跳过", "WbPayAmount4SctmService_18", "scmc-sctm-mservice"));
	}

	@Override
	public IdempotentProperties getIdempotentProperties(Object param, Object lastReturn) {
		 return DefaultEcServiceIdempotentPropHelper.generate(this.getClass().getName(), param);
	}
}
