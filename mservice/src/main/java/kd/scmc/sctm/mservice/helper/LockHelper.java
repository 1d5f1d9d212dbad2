/*
 * Creates distributed locks from key strings, acquires them one by one with a timeout, and
 * releases them. Callers use createDLocks, then tryDLocks, then unDLocks, since a failed try can
 * leave earlier locks held.
 */
package kd.scmc.sctm.mservice.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dlock.DLock;

public class LockHelper {

	/**
	 * 创建分布式信号灯
	 * 
	 * @param keys 锁key集合
	 * @return 分布式信号灯 list
	 */
	public static List<DLock> createDLocks(List<String> keys) {
		// Returns null, not an empty list, when the helper reports the keys as null-valued.
		if (DealServiceParamHelper.isNullValue(keys)) {
			return null;
		}
		int size = keys.size();
		List<DLock> dLocks = new ArrayList<>(size);
		for (String key : keys) {
			DLock dLock = DLock.create(key);
			dLocks.add(dLock);
		}
		return dLocks;
	}

	/**
	 * 尝试获取信号灯
	 * 
	 * @param dLocks
	 * @param timeoutMillis
	 * @return
	 */
	public static boolean tryDLocks(List<DLock> dLocks, Long timeoutMillis) {
		boolean isTry = true;
		if (DealServiceParamHelper.isNullValue(dLocks)) {
			// An empty lock list counts as success.
			return isTry;
		}
		long time = 0L;
		if (timeoutMillis == null) {
			// A null timeout means 60000 ms, and it applies to each lock separately.
			time = 60000L;
		} else {
			time = timeoutMillis;
		}

		for (DLock dLock : dLocks) {
			if (!dLock.tryLock(time)) {
				// 当前锁没有获取到，停止获取
				isTry = false;
				// Later locks are not tried, and locks already obtained stay held.
				break;
			}
		}
		return isTry;
	}

	/**
	 * 解开信号灯
	 * 
	 * @param dLocks
	 */
	public static void unDLocks(List<DLock> dLocks) {
		if (DealServiceParamHelper.isNullValue(dLocks)) {
			return;
		}
		for (DLock dLock : dLocks) {
			dLock.unlock();
		}
	}
}
