/*
 * Builders for the mservice tests. save creates and persists an entity from alternating
 * property/value arguments, row adds an entry line, and dec builds a BigDecimal from any value's
 * text. po persists a complete subcontract order on freshly saved base data, and reload reads an
 * order back by id.
 */
package kd.scmc.sctm.mservice;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 测试数据：在平台替身的存储中准备基础资料与委外采购订单
 */
public final class ScPoTestData {

	private ScPoTestData() {
	}

	public static DynamicObject save(String entity, Object... keyValues) {
		DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
		set(obj, keyValues);
		SaveServiceHelper.save(new DynamicObject[] { obj });
		return obj;
	}

	public static DynamicObject row(DynamicObject parent, String entry, Object... keyValues) {
		DynamicObject row = parent.getDynamicObjectCollection(entry).addNew();
		set(row, keyValues);
		return row;
	}

	private static void set(DynamicObject obj, Object... keyValues) {
		// keyValues must alternate a String property name and its value; an odd count throws
		// ArrayIndexOutOfBoundsException on the last step.
		for (int i = 0; i < keyValues.length; i += 2) {
			obj.set((String) keyValues[i], keyValues[i + 1]);
		}
	}

	public static BigDecimal dec(Object value) {
		return new BigDecimal(value.toString());
	}

	/**
	 * 委外采购订单：一行物料明细（10箱 = 120个，1箱 = 12个），付款计划两行（预付300、非预付200）
	 */
	public static DynamicObject po(DynamicObject org, BigDecimal receiveBaseQtyUp) {
		// Each call saves a new unit pair, material and conversion, so two orders in one test
		// never share material or units.
		DynamicObject pcs = save("bd_measureunits", "number", "pcs");
		DynamicObject box = save("bd_measureunits", "number", "box");
		DynamicObject master = save("bd_material", "number", "M-1", "baseunit", pcs);
		// Numerator/denominator 12/1 means one box is 12 pieces, which is why qty 10 boxes matches
		// baseqty 120 pieces.
		save("bd_multimeasureunit", "material", master, "unit", box, "numerator", dec(12), "denominator", dec(1));
		DynamicObject material = save("bd_materialpurchaseinfo", "masterid", master);

		DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("sctm_scpo");
		set(bill, "billno", "SCPO-" + master.getPkValue(), "supplier", save("bd_supplier", "number", "S-1"),
				"settlecurrency", save("bd_currency", "number", "CNY"), "isallowoverpay", Boolean.FALSE,
				"totalallamount", dec(1130));
		row(bill, "billentry", "material", material, "materialmasterid", master, "unit", box, "baseunit", pcs,
				"qty", dec(10), "baseqty", dec(120), "receivebaseqtyup", receiveBaseQtyUp, "amount", dec(1000),
				"amountandtax", dec(1130), "entrysettleorg", org, "entrypayorg", org);
		row(bill, "billentry_pay", "payamount", dec(300), "isprepay", Boolean.TRUE);
		row(bill, "billentry_pay", "payamount", dec(200), "isprepay", Boolean.FALSE);
		SaveServiceHelper.save(new DynamicObject[] { bill });
		return bill;
	}

	public static DynamicObject reload(Object billId) {
		// Index 0 throws ArrayIndexOutOfBoundsException when no order has the given id.
		return BusinessDataServiceHelper.load("sctm_scpo", "id", new QFilter("id", "=", billId).toArray())[0];
	}
}
