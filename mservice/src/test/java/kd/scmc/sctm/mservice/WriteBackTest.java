/*
 * JUnit tests for the write-back services that add payable, payment and settlement figures onto a
 * subcontract purchase order. execute wraps a settlement relation and a list of row maps in a
 * CommonParam and runs the service, looked up by name, through doExecute. param builds one such
 * row pointing at this test's order, and reload then checks the stored amounts. The tests also
 * cover the parameter error messages, the pay-plan-only write-backs and contention on a per-order
 * distributed lock key.
 */
package kd.scmc.sctm.mservice;

import static kd.scmc.sctm.mservice.ScPoTestData.dec;
import static kd.scmc.sctm.mservice.ScPoTestData.po;
import static kd.scmc.sctm.mservice.ScPoTestData.reload;
import static kd.scmc.sctm.mservice.ScPoTestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dlock.DLock;
import kd.bos.kdtx.common.CommonParam;
import kd.bos.kdtx.common.invoke.DtxResponse;
import kd.bos.kdtx.sdk.ext.provider.BaseECService;
import kd.scmc.sctm.mservice.helper.LockHelper;
import kd.scmc.sctm.servicehelper.ServiceFactory;

class WriteBackTest {

	private final DynamicObject org = save("bos_org", "number", "ORG-1");
	/**
	 * JUnit creates a new instance per test method by default, so every test starts from a fresh
	 * order. That order has 10 boxes (120 pieces), amount and tax of 1130, and plan rows of 300
	 * prepay and 200 non-prepay.
	 */
	private final DynamicObject bill = po(org, dec(130));
	private final Object entryId = bill.getDynamicObjectCollection("billentry").get(0).getPkValue();
	/**
	 * Row 0 of billentry_pay is the 300 prepayment plan row, which the pay-plan write-backs
	 * target.
	 */
	private final Object prePlanId = bill.getDynamicObjectCollection("billentry_pay").get(0).getPkValue();

	/**
	 * The relation is stored under settleRelation and the rows under list; the second doExecute
	 * argument is null throughout these tests.
	 */
	private static DtxResponse execute(String service, String relation, List<Map<String, Object>> list) {
		CommonParam param = new CommonParam();
		param.put("settleRelation", relation);
		param.put("list", list);
		return ((BaseECService) ServiceFactory.getService(service)).doExecute(param, null);
	}

	/** 一行反写参数：prefix 为 "" / "apbill_" / "paybill_"，其余为成对的键值 */
	private Map<String, Object> param(String prefix, Object entry, Object amount, Object... keyValues) {
		Map<String, Object> map = new HashMap<>();
		map.put(prefix + "mainbillentity", "sctm_scpo");
		map.put(prefix + "mainbillid", bill.getPkValue());
		map.put(prefix + "mainbillentryid", entry);
		// settleorgid and amount never take the prefix; amount goes through dec, so plain ints
		// such as 100 or -10 are accepted.
		map.put("settleorgid", org.getPkValue());
		map.put("amount", dec(amount));
		for (int i = 0; i < keyValues.length; i += 2) {
			map.put((String) keyValues[i], keyValues[i + 1]);
		}
		return map;
	}

	private static void assertAmount(Object expected, Object actual) {
		assertEquals(0, dec(expected).compareTo((BigDecimal) actual), "expected " + expected + " but was " + actual);
	}

	private DynamicObject prePlan(DynamicObject loaded) {
		return loaded.getDynamicObjectCollection("billentry_pay").get(0);
	}

	@Test
	void payableWriteBackAddsAmountAndConvertedQty() {
		DtxResponse response = execute("WbApQtyAndAmount4SctmService", null,
				List.of(param("", entryId, 100, "baseqty", dec(24))));
		assertTrue(response.isSuccess());
		DynamicObject entry = reload(bill.getPkValue()).getDynamicObjectCollection("billentry").get(0);
		assertAmount(100, entry.get("payableamount"));
		assertAmount(24, entry.get("payablebaseqty"));
		// 24 pieces at 12 pieces per box give 2 boxes of pricing quantity.
		assertAmount(2, entry.get("payablepriceqty"));

		Map<String, Object> otherOrg = param("", entryId, 50, "baseqty", dec(12));
		otherOrg.put("settleorgid", save("bos_org", "number", "ORG-2").getPkValue());
		assertTrue(execute("WbApQtyAndAmount4SctmService", null, List.of(otherOrg)).isSuccess());
		// The row for another settlement organization still reports success, yet payableamount
		// stays at 100, so such a row must not change this entry.
		assertAmount(100, reload(bill.getPkValue()).getDynamicObjectCollection("billentry").get(0).get("payableamount"));
	}

	@Test
	void settlementRoutesEachRelation() {
		String service = "WbPayAmount4SctmService";
		// 应付付款：预付款单 -> 已付与已预付，其他业务类型 -> 只有已付
		assertTrue(execute(service, "appaysettle",
				new ArrayList<>(List.of(param("apbill_", entryId, 50, "paybill_paytype_biztype", "202")))).isSuccess());
		// Business type 201 adds 30 to paid only, so paid becomes 50 + 30 = 80 while prepaid stays
		// 50.
		assertTrue(execute(service, "appaysettle",
				new ArrayList<>(List.of(param("apbill_", entryId, 30, "paybill_paytype_biztype", "201")))).isSuccess());
		DynamicObject loaded = reload(bill.getPkValue());
		assertAmount(80, loaded.get("paidallamount"));
		assertAmount(50, loaded.get("paidpreallamount"));

		// 应付退款：预收退款单 -> 已付与已预付
		execute(service, "aprecsettle", List.of(param("apbill_", entryId, -10, "recbill_rectype_biztype", "103")));
		// The -10 refund under aprecsettle with biztype 103 lowers both totals: 80 - 10 = 70 paid
		// and 50 - 10 = 40 prepaid.
		loaded = reload(bill.getPkValue());
		assertAmount(70, loaded.get("paidallamount"));
		assertAmount(40, loaded.get("paidpreallamount"));

		// 付款冲收款（银票收款，来源委外采购订单）与付款自身结算 -> 付款计划关联与已付
		execute(service, "payrecsettle", List.of(param("paybill_", prePlanId, 20, "paybill_paytype_biztype", "202",
				"paybill_billstatus", "F", "paybill_srcbillentity", "sctm_scpo")));
		// Together with the 20 above, paid rises to 70 + 25 = 95 and prepaid to 40 + 25 = 65, and
		// the prepayment plan row records 25 both as paid and as joined.
		execute(service, "payself", List.of(param("paybill_", prePlanId, 5, "paybill_paytype_biztype", "202")));
		loaded = reload(bill.getPkValue());
		assertAmount(95, loaded.get("paidallamount"));
		assertAmount(65, loaded.get("paidpreallamount"));
		assertAmount(25, prePlan(loaded).get("paidamount"));
		assertAmount(25, prePlan(loaded).get("joinpayamount"));

		// 应付冲应收 -> 只有已付
		execute(service, "aparsettle", List.of(param("apbill_", entryId, 5)));
		// aparsettle touches paid only: 95 + 5 = 100.
		assertAmount(100, reload(bill.getPkValue()).get("paidallamount"));

		// An unknown relation and an empty list both fail, with messages that share the same
		// parameter-error prefix.
		DtxResponse unknown = execute(service, "nosuchsettle", List.of(param("apbill_", entryId, 5)));
		assertFalse(unknown.isSuccess());
		assertEquals("接口参数异常结算类型不在标准产品预置范围内", unknown.getMessage());
		DtxResponse empty = execute(service, "appaysettle", new ArrayList<>());
		assertFalse(empty.isSuccess());
		assertEquals("接口参数异常list集合为空", empty.getMessage());
	}

	@Test
	void payPlanWriteBacks() {
		// Adds 40 to the plan row and to both header totals, but leaves joinpayamount unset.
		assertTrue(execute("WbPayPlanPayAmount4SctmService", null, List.of(param("", prePlanId, 40))).isSuccess());
		DynamicObject loaded = reload(bill.getPkValue());
		assertAmount(40, prePlan(loaded).get("paidamount"));
		assertNull(prePlan(loaded).get("joinpayamount"));
		assertAmount(40, loaded.get("paidallamount"));
		assertAmount(40, loaded.get("paidpreallamount"));

		// The join-only write-back sets joinpayamount to 15 and leaves the paid totals at 40.
		Map<String, Object> result = new SctmFiServiceImpl().WbPayPlanJoinAmountOnly(List.of(param("", prePlanId, 15)));
		assertEquals(Boolean.TRUE, result.get("success"));
		loaded = reload(bill.getPkValue());
		assertAmount(15, prePlan(loaded).get("joinpayamount"));
		assertAmount(40, loaded.get("paidallamount"));
	}

	@Test
	void errorPaths() throws InterruptedException {
		BaseECService service = (BaseECService) ServiceFactory.getService("WbApQtyAndAmount4SctmService");
		// A non-CommonParam argument and an empty CommonParam each fail before any row is read,
		// with different messages.
		assertEquals("接口参数异常", service.doExecute("list", null).getMessage());
		assertEquals("接口参数异常为空", service.doExecute(new CommonParam(), null).getMessage());

		Map<String, Object> purOrder = param("", entryId, 10);
		// A row whose mainbillentity is not sctm_scpo yields no subcontract order id, so the
		// service rejects it.
		purOrder.put("mainbillentity", "pm_purorder");
		DtxResponse noScPo = execute("WbApQtyAndAmount4SctmService", null, List.of(purOrder));
		assertFalse(noScPo.isSuccess());
		assertEquals("接口参数异常核心单据ID(委外采购订单)为空", noScPo.getMessage());

		Map<String, Object> missing = param("", entryId, 10);
		// No saved order has id -1, which produces the not-in-database message.
		missing.put("mainbillid", -1L);
		DtxResponse notStored = execute("WbPayPlanPayAmount4SctmService", null, List.of(missing));
		assertFalse(notStored.isSuccess());
		assertEquals("接口参数中核心单据ID(委外采购订单)在数据库中不存在", notStored.getMessage());

		String key = "wbscpo#" + bill.getPkValue();
		// locked makes the main thread wait until the holder thread owns the lock; release keeps
		// the lock held until the failed attempt has been checked.
		CountDownLatch locked = new CountDownLatch(1);
		CountDownLatch release = new CountDownLatch(1);
		Thread holder = new Thread(() -> {
			DLock lock = DLock.create(key);
			lock.tryLock(1000L);
			locked.countDown();
			try {
				release.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			lock.unlock();
		});
		holder.start();
		locked.await();
		// While the other thread holds the key, tryDLocks gives up after 50 ms and returns false.
		assertFalse(LockHelper.tryDLocks(LockHelper.createDLocks(List.of(key)), 50L));
		release.countDown();
		holder.join();
		List<DLock> free = LockHelper.createDLocks(List.of(key));
		// After the holder unlocks and ends, a fresh lock on the same key is obtained, and it must
		// be released again.
		assertTrue(LockHelper.tryDLocks(free, 50L));
		LockHelper.unDLocks(free);
	}
}
