/*
 * JUnit tests for the subcontract purchase order query services. They check that ServiceFactory
 * hands out one shared instance per registered name or class and rejects unknown names, and that a
 * zero received-base-quantity upper limit falls back to the base quantity. They also check that
 * the over-pay query returns header, prepayment and entry data for whole bills or only for the
 * requested entries. Each order comes from ScPoTestData.po, which supplies the figures 120, 1130
 * and 300.
 */
package kd.scmc.sctm.mservice;

import static kd.scmc.sctm.mservice.ScPoTestData.dec;
import static kd.scmc.sctm.mservice.ScPoTestData.po;
import static kd.scmc.sctm.mservice.ScPoTestData.row;
import static kd.scmc.sctm.mservice.ScPoTestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scmc.sctm.mservice.kdtx.fi.WbPayAmount4SctmService;
import kd.scmc.sctm.servicehelper.ServiceFactory;

class ScPoServiceTest {

	/**
	 * Created per test instance; every order built here uses it as settlement and pay
	 * organization, so the entry settleorg assertions compare against it.
	 */
	private final DynamicObject org = save("bos_org", "number", "ORG-1");

	@Test
	void serviceFactoryGivesRegisteredSingletons() {
		Object service = ServiceFactory.getService("ScPoService");
		assertTrue(service instanceof SctmPoServiceImpl);
		// Two lookups by the same name must return the same object, and a lookup by class must
		// match the lookup by its simple name.
		assertSame(service, ServiceFactory.getService("ScPoService"));
		assertSame(ServiceFactory.getService("WbPayAmount4SctmService"),
				ServiceFactory.getService(WbPayAmount4SctmService.class));
		RuntimeException e = assertThrows(RuntimeException.class, () -> ServiceFactory.getService("NoSuchService"));
		assertEquals("NoSuchService对应的服务实现未找到", e.getMessage());
	}

	@Test
	void querySctmPOQtyFallsBackToBaseQty() {
		DynamicObject withUp = po(org, dec(130));
		// A zero upper limit: the order's base quantity is 120, so the service is expected to
		// report 120 for this entry instead of 0.
		DynamicObject withoutUp = po(org, BigDecimal.ZERO);
		DynamicObject entry = withUp.getDynamicObjectCollection("billentry").get(0);
		Long otherEntryId = (Long) withoutUp.getDynamicObjectCollection("billentry").get(0).getPkValue();

		SctmPoServiceImpl service = (SctmPoServiceImpl) ServiceFactory.getService("ScPoService");
		Map<Long, Map<String, Object>> result = service
				.querySctmPOQty(List.of((Long) entry.getPkValue(), otherEntryId));

		Map<String, Object> first = result.get(entry.getPkValue());
		assertEquals(entry.getDynamicObject("materialmasterid").getPkValue(), first.get("materialmasterid"));
		assertEquals(entry.getDynamicObject("baseunit").getPkValue(), first.get("baseunitid"));
		assertEquals(0, dec(130).compareTo((BigDecimal) first.get("receivebaseqtyup")));
		assertEquals(0, dec(120).compareTo((BigDecimal) result.get(otherEntryId).get("receivebaseqtyup")));
		// An empty id list yields an empty map rather than an error.
		assertTrue(service.querySctmPOQty(Collections.emptyList()).isEmpty());
	}

	@SuppressWarnings("unchecked")
	@Test
	void queryOverPayParamAndAmountWithAndWithoutEntryIds() {
		DynamicObject whole = po(org, dec(130));
		DynamicObject partial = po(org, dec(120));
		DynamicObject wanted = partial.getDynamicObjectCollection("billentry").get(0);
		// Adding a second entry after the first save and saving again gives this bill two entries,
		// so asking only for wanted checks that the other entry is filtered out.
		row(partial, "billentry", "amount", dec(5), "entrysettleorg", org);
		SaveServiceHelper.save(new DynamicObject[] { partial });

		Map<Long, Set<Long>> param = new HashMap<>();
		// An empty entry id set is the whole-bill case: all entries of whole come back, here its
		// single entry.
		param.put((Long) whole.getPkValue(), Collections.emptySet());
		param.put((Long) partial.getPkValue(), Set.of((Long) wanted.getPkValue()));
		List<Map<String, Object>> result = new SctmPoServiceImpl().queryOverPayParamAndAmount(param);

		assertEquals(2, result.size());
		for (Map<String, Object> bill : result) {
			DynamicObject source = bill.get("billid").equals(whole.getPkValue()) ? whole : partial;
			assertEquals(Boolean.FALSE, bill.get("isallowoverpay"));
			assertEquals(source.getDynamicObject("settlecurrency").getPkValue(), bill.get("settlecurrency"));
			assertEquals(source.getDynamicObject("supplier").getPkValue(), bill.get("supplier"));
			assertEquals(source.getString("billno"), bill.get("billno"));
			// 300 is the prepayment plan row alone; the 200 non-prepayment row is not counted.
			assertEquals(0, dec(300).compareTo((BigDecimal) bill.get("sumprepayamount")));
			List<Map<String, Object>> entries = (List<Map<String, Object>>) bill.get("entryinfo");
			assertEquals(1, entries.size());
			Map<String, Object> entry = entries.get(0);
			assertEquals(source.getDynamicObjectCollection("billentry").get(0).getPkValue(), entry.get("entryid"));
			assertEquals(org.getPkValue(), entry.get("settleorg"));
			assertEquals(0, dec(1130).compareTo((BigDecimal) entry.get("amountandtax")));
			assertEquals(1, entry.get("seq"));
		}
	}
}
