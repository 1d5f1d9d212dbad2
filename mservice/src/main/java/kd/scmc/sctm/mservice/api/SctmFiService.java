package kd.scmc.sctm.mservice.api;

import java.util.List;
import java.util.Map;

/**
 * Outsourcing payable, prepayment and payment-plan amount queries; each takes a list of parameter
 * maps and returns one result map.
 */
public interface SctmFiService {

	/**
	 * 委外应付数量+金额
	 * @param param
	 * @return
	 */
	Map<String, Object> WbApQtyAndAmount(List<Map<String, Object>> param);

	/**
	 * 只有委外应付金额
	 * @param param
	 * @return
	 */
	Map<String, Object> WbPayAmountOnly(List<Map<String, Object>> param);

	/**
	 * 只有委外付款计划表金额(关联采购订单冲减后)
	 * @param param
	 * @return
	 */
	Map<String, Object> WbPayPlanJoinAmountOnly(List<Map<String, Object>> param);

	/**
	 * 委外预付金额
	 * @param param
	 * @return
	 */
	Map<String, Object> WbPreAmount(List<Map<String, Object>> param);
	
	/**
	 * 委外付款计划表 委外预付金额+委外应付金额
	 * @param param
	 * @return
	 */
	Map<String, Object> WbPayPlanPayAmount(List<Map<String, Object>> param);
	
	/**
	 * 委外付款计划表 委外预付金额+委外应付金额（关联采购订单冲减后）
	 * @param param
	 * @return
	 */
	Map<String, Object> WbPayPlanJoinAmount(List<Map<String, Object>> param);

}
