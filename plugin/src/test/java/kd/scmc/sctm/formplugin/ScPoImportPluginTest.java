/*
 * Exercises ScPoImportPlugin's beforeImportData checks and afterImportData defaults by feeding
 * number- or id-keyed maps through BillView.importData. Field initialisers and the constructor
 * save currencies, an exchange rate, suppliers, business and bill types, an operator group and a
 * pay condition. Each of their numbers is suffixed with key, the pcs primary key of this
 * instance's Basedata. good() builds a source that passes the checks. The rejection test changes
 * one aspect per source and compares cancel messages, while the defaults test inspects the bill
 * reloaded from storage.
 */
package kd.scmc.sctm.formplugin;

import static kd.scmc.sctm.ScPoTestData.create;
import static kd.scmc.sctm.ScPoTestData.dec;
import static kd.scmc.sctm.ScPoTestData.row;
import static kd.scmc.sctm.ScPoTestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.bill.BillView;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.BillModel;
import kd.bos.entity.datamodel.events.BeforeImportDataEventArgs;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scmc.sctm.ScPoTestData.Basedata;
import kd.scmc.sctm.common.enums.SubType;

class ScPoImportPluginTest {
    private final Basedata data = new Basedata();
    /**
     * This is the primary key of this instance's pcs unit as text, appended to every number below.
     */
    private final String key = String.valueOf(data.pcs.getPkValue());
    private final DynamicObject cny = save("bd_currency", "number", "CNY" + key);
    private final DynamicObject usd = save("bd_currency", "number", "USD" + key);
    private final DynamicObject rateTable = save("bd_exratetable", "number", "T" + key);
    private final DynamicObject otherSupplier = save("bd_supplier", "number", "S2" + key);
    /**
     * This is the supplier that good() orders from. It is usable in data.org, has function codes
     * "1,2,3,4", has VMI enabled and delivers through otherSupplier, which later becomes the
     * default providersupplier.
     */
    private final DynamicObject supplier = save("bd_supplier", "number", "S1" + key, "useorg", data.org,
            "bizfunction", "1,2,3,4", "enablevmi", true, "deliversupplierid", otherSupplier);
    /**
     * This is the default business type for billType, linked in the constructor. Imported rows
     * without a line type receive its normal line type.
     */
    private final DynamicObject bizType = save("bd_biztype", "number", "B" + key, "linetype", data.normalLine);
    /**
     * Under this VMI category, the ordering supplier must have VMI enabled, and the imported row
     * is owned by the supplier.
     */
    private final DynamicObject vmiBizType = save("bd_biztype", "number", "VMI" + key, "bizcategory", "VMI");
    /**
     * Bound to the sctm_scpo form meta, so this bill type is accepted. A bill type bound to
     * pm_purorder is refused.
     */
    private final DynamicObject billType = save("bos_billtype", "number", "BT" + key,
            "billformid", save("bos_formmeta", "id", "sctm_scpo"));
    private final DynamicObject dept = save("bos_org", "number", "DEPT" + key);
    /**
     * Must stay below dept and key, since field initialisers run in declaration order and
     * operatorGroup() reads both.
     */
    private final DynamicObject group = save(operatorGroup());

    private DynamicObject operatorGroup() {
        // The operator's user has dept as its main org, and that dept becomes the imported bill's
        // dept.
        DynamicObject user = save("bos_user", "number", "U" + key, "mainorg", dept);
        DynamicObject operator = save("bd_operator", "number", "OP" + key, "operatorid", user);
        // Created unsaved, of type CGZ in data.org, and the caller saves it. Its single entry row
        // carries the operator pk as id, which the import writes back as the operator id.
        DynamicObject operatorGroup = create("bd_operatorgroup", "number", "G" + key, "useorg", data.org,
                "operatorgrouptype", "CGZ");
        row(operatorGroup, "entryentity", "id", operator.getPkValue(), "number", "OP" + key);
        return operatorGroup;
    }

    /**
     * Gives the org its base currency and rate table. It then saves the default bill-type
     * parameter, a USD-to-CNY rate of 7.1 effective from the epoch, a 12:1 box conversion for the
     * material master, and a pay condition split into 30 prepaid and 70 not prepaid.
     */
    public ScPoImportPluginTest() {
        data.org.set("basecurrency", cny);
        data.org.set("exratetable", rateTable);
        save(data.org);
        save("pm_billtypeparameter", "billtype", billType, "biztype", bizType);
        save("bd_exrate", "exratetable", rateTable, "fromcurrency", usd, "tocurrency", cny, "excval", dec("7.1"),
                "effectdate", new Date(0));
        save("bd_multimeasureunit", "material", data.master, "unit", data.box, "numerator", dec(12),
                "denominator", dec(1));
        DynamicObject condition = create("bd_paycondition", "number", "PC" + key);
        row(condition, "entry", "payrate", dec(30), "isprepay", true);
        row(condition, "entry", "payrate", dec(70), "isprepay", false);
        save(condition);
    }

    /**
     * Builds a reference by number. Some cases use {"id": pk} instead.
     */
    private static Map<String, Object> ref(DynamicObject obj) {
        return Map.of("number", obj.getString("number"));
    }

    /**
     * Reads alternating key/value pairs into an insertion-ordered map. An odd count throws
     * ArrayIndexOutOfBoundsException, and a non-String key throws ClassCastException.
     */
    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /** 能通过引入校验的一行源数据：手工录入，带一行完整的发料明细 */
    private Map<String, Object> good() {
        // All four component fields that the INPUT checks require are filled.
        Map<String, Object> component = map("submaterial", ref(data.component), "subunit", ref(data.pcs),
                "subdeliverorg", ref(data.org), "qtynumerator", dec(1));
        // The component list is wrapped in an ArrayList so that cases can clear it or append to
        // it, both of which would throw on List.of.
        return map("org", ref(data.org), "billtype", ref(billType), "supplier", ref(supplier), "paymode", "CREDIT",
                "operator", ref(group.getDynamicObjectCollection("entryentity").get(0)),
                "billentry", List.of(map("subtype", SubType.INPUT.getValue(), "billentry_sub",
                        new ArrayList<>(List.of(component)))));
    }

    private static BillView view() {
        return BillView.create(create("sctm_scpo"), new ScPoImportPlugin(), new ScPoEditPlugin());
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> firstRow(Map<String, Object> source) {
        // The unchecked casts rely on the shape that good() builds.
        return ((List<Map<String, Object>>) source.get("billentry")).get(0);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> components(Map<String, Object> source) {
        return (List<Map<String, Object>>) firstRow(source).get("billentry_sub");
    }

    @Test
    void beforeImportDataRejectsBadRows() {
        DynamicObject foreignOrg = save("bos_org", "number", "X" + key);
        DynamicObject otherForm = save("bos_billtype", "number", "PO" + key,
                "billformid", save("bos_formmeta", "id", "pm_purorder"));
        DynamicObject purchaseOnly = save("bd_supplier", "number", "S3" + key, "useorg", data.org,
                "bizfunction", "1");
        DynamicObject notVmi = save("bd_supplier", "number", "S4" + key, "useorg", data.org, "bizfunction", "1");
        BillView view = view();
        // sources and expected are parallel lists: expected entry i holds the cancel messages for
        // source i, keyed by the position string the plugin reports.
        List<Map<String, Object>> sources = new ArrayList<>();
        List<Map<String, List<String>>> expected = new ArrayList<>();

        Map<String, Object> source = good();
        // The message names the org by number, or by pk when the org is referenced by id.
        source.put("org", ref(foreignOrg));
        sources.add(source);
        expected.add(Map.of("0,0", List.of("采购组织【X" + key + "】不在用户权限范围内")));
        source = good();
        source.put("billtype", ref(otherForm));
        sources.add(source);
        expected.add(Map.of("0,0", List.of("单据类型不符无法引入")));
        // 按内码引入的组织、单据类型、供应商同样校验
        source = good();
        source.put("org", Map.of("id", foreignOrg.getPkValue()));
        sources.add(source);
        expected.add(Map.of("0,0", List.of("采购组织【" + foreignOrg.getPkValue() + "】不在用户权限范围内")));
        source = good();
        source.put("billtype", Map.of("id", otherForm.getPkValue()));
        sources.add(source);
        expected.add(Map.of("0,0", List.of("单据类型不符无法引入")));
        source = good();
        // A supplier given by id is still accepted.
        source.put("supplier", Map.of("id", supplier.getPkValue()));
        sources.add(source);
        expected.add(Map.of());
        source = good();
        source.put("supplier", ref(otherSupplier));
        sources.add(source);
        expected.add(Map.of("0,0", List.of("订货供应商【S2" + key + "】不在该采购组织的使用范围")));
        source = good();
        // providersupplier has bizfunction "1" only and is refused, while the supplier with
        // "1,2,3,4" passes.
        source.put("providersupplier", ref(purchaseOnly));
        sources.add(source);
        expected.add(Map.of("0,0", List.of("供货供应商【S3" + key + "】没有供货职能，不允许引入")));
        source = good();
        source.put("supplier", ref(notVmi));
        source.put("biztype", ref(vmiBizType));
        sources.add(source);
        expected.add(Map.of("0,0", List.of("订货供应商【S4" + key + "】不是可VMI的供应商")));
        source = good();
        // An unknown operator together with the BILL paymode must yield both messages in this
        // order, so checking continues after the first failure.
        source.put("operator", Map.of("number", "NOBODY"));
        source.put("paymode", "BILL");
        sources.add(source);
        expected.add(Map.of("0,0", List.of("业务员【NOBODY】不在该采购组织的使用范围", "付款方式不符无法引入。")));
        source = good();
        source.put("paymode", "BILL");
        sources.add(source);
        expected.add(Map.of("0,0", List.of("付款方式不符无法引入。")));
        source = good();
        // These are the per-row subtype rules: NOT_INPUT with components, INPUT on an expense
        // line, and INPUT with no components are each refused.
        firstRow(source).put("subtype", SubType.NOT_INPUT.getValue());
        sources.add(source);
        expected.add(Map.of("0,0", List.of("投料方式为不投料，发料明细不能有值")));
        source = good();
        firstRow(source).put("linetype", ref(data.expenseLine));
        sources.add(source);
        expected.add(Map.of("0,0", List.of("行类型为费用项目，投料方式不能为手工录入")));
        source = good();
        components(source).clear();
        sources.add(source);
        expected.add(Map.of("0,0", List.of("投料方式为手工录入，请录入发料明细")));
        // Each pass appends a copy of the good component with one required field removed. The
        // fault is reported at "0,1", the position of that second component.
        String[] required = {"submaterial", "subunit", "subdeliverorg", "qtynumerator"};
        String[] messages = {"投料方式为手工录入时，组件编码必录", "投料方式为手工录入时，发料明细中的计量单位必录",
            "投料方式为手工录入时，发料组织必录", "投料方式为手工录入时，定额分子必录"};
        for (int i = 0; i < required.length; i++) {
            source = good();
            Map<String, Object> component = new LinkedHashMap<>(components(source).get(0));
            component.remove(required[i]);
            components(source).add(component);
            sources.add(source);
            expected.add(Map.of("0,1", List.of(messages[i])));
        }
        Map<String, Object> passing = good();
        sources.add(passing);
        expected.add(Map.of());

        // All sources go through one view in a single call.
        List<BeforeImportDataEventArgs> results = view.importData(sources);

        // A source is cancelled exactly when it has expected messages.
        for (int i = 0; i < sources.size(); i++) {
            assertEquals(expected.get(i), results.get(i).getCancelMessages(), "source " + i);
            assertEquals(!expected.get(i).isEmpty(), results.get(i).isCancel(), "source " + i);
        }
        // The passing source is rewritten in place: operator becomes an id map of the group's
        // entry row, and operatorgroup is added with the group's id.
        assertEquals(Map.of("id", group.getDynamicObjectCollection("entryentity").get(0).getPkValue()),
                passing.get("operator"));
        assertEquals(Map.of("id", group.getPkValue()), passing.get("operatorgroup"));
    }

    private static void assertDec(Object expected, Object actual) {
        assertEquals(0, dec(expected).compareTo((BigDecimal) actual), "expected " + expected + " but was " + actual);
    }

    private static Object pk(Object basedata) {
        return ((DynamicObject) basedata).getPkValue();
    }

    /** 引入保存的单据，从存储读回 */
    private static DynamicObject saved(BeforeImportDataEventArgs result) {
        // Takes the pk from the model behind the result and reloads the bill from storage, so the
        // assertions see what was saved.
        Object pk = ((BillModel) result.getSource()).getDataEntity(true).getPkValue();
        return BusinessDataServiceHelper.loadSingleFromCache(pk, "sctm_scpo");
    }

    @Test
    void afterImportDataSetsDefaults() {
        // This source has a USD settlement currency, the pay condition, and one NOT_INPUT row of 2
        // boxes with discount rate 120 and receive tolerance 10.
        Map<String, Object> source = good();
        source.put("settlecurrency", ref(usd));
        source.put("paycondition", Map.of("number", "PC" + key));
        source.put("billentry", List.of(map("subtype", SubType.NOT_INPUT.getValue(), "material", ref(data.material),
                "unit", ref(data.box), "qty", dec(2), "discounttype", "A", "discountrate", dec(120),
                "taxrateid", ref(save("bd_taxrate", "number", "T13" + key, "taxrate", dec(13))),
                "receiverateup", dec(10), "amount", dec(100), "taxamount", dec(13), "amountandtax", dec(113))));
        // The VMI source blanks providersupplier with an empty map, sets discount type "NULL" and
        // nulls the component list.
        Map<String, Object> vmi = good();
        vmi.put("biztype", ref(vmiBizType));
        vmi.put("providersupplier", Map.of());
        vmi.put("billentry", List.of(map("subtype", SubType.NOT_INPUT.getValue(), "material", ref(data.material),
                "unit", ref(data.pcs), "qty", dec(1), "discounttype", "NULL", "discountrate", dec(5),
                "billentry_sub", null)));

        List<BeforeImportDataEventArgs> results = view().importData(List.of(source, vmi));

        assertFalse(results.get(0).isCancel());
        DynamicObject bill = saved(results.get(0));
        // Header defaults come from several places: biztype from the bill-type parameter, dept
        // from the operator's user, and providersupplier from the supplier's deliver supplier.
        // Invoice and receive supplier come from the supplier, currency and rate table from the
        // org, and 7.1 from the USD-to-CNY rate.
        assertEquals("1", bill.get("billcretype"));
        assertEquals(bizType.getPkValue(), pk(bill.get("biztype")));
        assertEquals(dept.getPkValue(), pk(bill.get("dept")));
        assertTrue(bill.get("biztime") instanceof Date);
        assertEquals("A", bill.get("billstatus"));
        assertEquals(otherSupplier.getPkValue(), pk(bill.get("providersupplier")));
        assertEquals(supplier.getPkValue(), pk(bill.get("invoicesupplier")));
        assertEquals(supplier.getPkValue(), pk(bill.get("receivesupplier")));
        assertEquals(bill.get("biztime"), bill.get("exratedate"));
        assertEquals(rateTable.getPkValue(), pk(bill.get("exratetable")));
        assertEquals(cny.getPkValue(), pk(bill.get("currency")));
        assertEquals(usd.getPkValue(), pk(bill.get("settlecurrency")));
        assertDec("7.1", bill.get("exchangerate"));
        assertEquals("0", bill.get("exchangetype"));
        assertDec(100, bill.get("totalamount"));
        assertDec(113, bill.get("totalallamount"));

        // The row gets its line type from bizType, owner data.ownerOrg, and base qty 2 × 12 = 24.
        // The discount rate of 120 is capped at 100, and the receive bounds are 2 × 1.1 = 2.2 and
        // 24 × 1.1 = 26.4.
        DynamicObject row = bill.getDynamicObjectCollection("billentry").get(0);
        assertEquals(data.normalLine.getPkValue(), pk(row.get("linetype")));
        assertEquals("bos_org", row.get("ownertype"));
        assertEquals(data.ownerOrg.getPkValue(), pk(row.get("owner")));
        assertEquals(bill.get("biztime"), row.get("deliverdate"));
        assertEquals(data.master.getPkValue(), pk(row.get("materialmasterid")));
        assertEquals("成品", row.get("materialname"));
        assertEquals(data.pcs.getPkValue(), pk(row.get("baseunit")));
        assertDec(24, row.get("baseqty"));
        assertDec(100, row.get("discountrate"));
        assertDec(13, row.get("taxrate"));
        assertDec("2.2", row.get("receiveqtyup"));
        assertDec("26.4", row.get("receivebaseqtyup"));

        // The pay plan splits totalallamount 113 by the condition: 113 × 30 % = 33.9 prepaid and
        // 113 × 70 % = 79.1.
        List<DynamicObject> plan = bill.getDynamicObjectCollection("billentry_pay");
        assertEquals(2, plan.size());
        assertDec("33.9", plan.get(0).get("payamount"));
        assertEquals(true, plan.get(0).get("isprepay"));
        assertDec("79.1", plan.get(1).get("payamount"));

        // For VMI, the exchange rate is 1, and no settlement currency was given. providersupplier
        // is filled in despite the empty map, the row is owned by the supplier, and discount type
        // "NULL" turns the given rate of 5 into 0.
        DynamicObject vmiBill = saved(results.get(1));
        assertEquals(vmiBizType.getPkValue(), pk(vmiBill.get("biztype")));
        assertDec(1, vmiBill.get("exchangerate"));
        assertEquals(otherSupplier.getPkValue(), pk(vmiBill.get("providersupplier")));
        assertEquals(1, vmiBill.getDynamicObjectCollection("billentry").size());
        DynamicObject vmiRow = vmiBill.getDynamicObjectCollection("billentry").get(0);
        assertEquals("bd_supplier", vmiRow.get("ownertype"));
        assertEquals(supplier.getPkValue(), pk(vmiRow.get("owner")));
        assertDec(0, vmiRow.get("discountrate"));
    }
}
