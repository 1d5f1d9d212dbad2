/*
 * Small static helpers for the micro-service layer. They test whether a value counts as empty
 * across collections, maps, numbers and strings, and build the two result shapes returned to
 * callers: a success/message map and a distributed-transaction DtxResponse. They also read a
 * nullable value as a BigDecimal defaulting to zero, and serialize a list to JSON.
 */
package kd.scmc.sctm.mservice.helper;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.kdtx.common.invoke.DtxResponse;

/**
 * 服务参数处理
 */
public class DealServiceParamHelper {

	private static final String SUCCESS = "success";

	private static final String MESSAGE = "message";

	/**
	 * 是否为空值：null、空白字符串、空集合、空Map、数值0
	 * 
	 * @param value
	 * @return
	 */
	public static boolean isNullValue(Object value) {
		if (value instanceof Collection) {
			return ((Collection<?>) value).isEmpty();
		}
		if (value instanceof Map) {
			return ((Map<?, ?>) value).isEmpty();
		}
		// Numbers go through BigDecimal.compareTo, which ignores scale, so 0, 0.0 and 0.00 all
		// count as empty; any other type falls through to the blank-string test.
		if (value instanceof Number) {
			return new BigDecimal(value.toString()).compareTo(BigDecimal.ZERO) == 0;
		}
		return StringUtils.isBlank(value);
	}

	/**
	 * 构建服务结果
	 * 
	 * @param success 是否成功
	 * @param message 信息
	 * @return
	 */
	public static Map<String, Object> buildResult(Boolean success, String message) {
		Map<String, Object> result = new HashMap<>(4);
		result.put(SUCCESS, success);
		result.put(MESSAGE, message);
		return result;
	}

	/**
	 * 构建分布式事务服务结果
	 * 
	 * @param success 是否成功
	 * @param message 信息
	 * @return
	 */
	public static DtxResponse buildDtxResult(Boolean success, String message) {
		return new DtxResponse(success, message);
	}

	/**
	 * Null reads as zero; any other value must already be a BigDecimal, or the cast throws
	 * ClassCastException.
	 */
	public static BigDecimal getNotNullBigDecimal(Object value) {
		return value == null ? BigDecimal.ZERO : (BigDecimal) value;
	}

	public static String serialization(List<?> list) {
		return SerializationUtils.toJsonString(list);
	}
}
