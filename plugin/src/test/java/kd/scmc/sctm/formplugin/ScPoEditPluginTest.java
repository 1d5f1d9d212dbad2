/*
 * Drives ScPoEditPlugin, with ScPoImportPlugin attached first, through a simulated BillView on
 * sctm_scpo bills and checks how material rows and their billentry_sub component rows react. The
 * tests cover default subtype, deliver org and owner on new or externally built rows, and the
 * chain from row quantity, unit, quota numerator and denominator, scrap formula and tolerance
 * rates into component quantities. They also cover F7 filters and cancelled picks, confirmations
 * before components are cleared, the sub-list and deliver operations, and completion after import.
 * Each test builds its bill from the Basedata of its own instance, because JUnit creates a new
 * test instance per method.
 */
package kd.scmc.sctm.formplugin;

import static kd.scmc.sctm.ScPoTestData.create;
import static kd.scmc.sctm.ScPoTestData.dec;
import static kd.scmc.sctm.ScPoTestData.row;
import static kd.scmc.sctm.ScPoTestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.BillView;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.BillModel;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scmc.sctm.ScPoTestData.Basedata;
import kd.scmc.sctm.business.ScPoHelper;
import kd.scmc.sctm.common.enums.SubType;

class ScPoEditPluginTest {
    /**
     * These are the stored string codes of the two subtype values, used both in setValue calls and
     * in assertions.
     */
    private static final String INPUT = SubType.INPUT.getValue();
    private static final String NOT_INPUT = SubType.NOT_INPUT.getValue();
    /**
     * This is a per-instance fixture, so every test starts from newly saved base data.
     */
    private final Basedata data = new Basedata();

    private static BillView view(DynamicObject bill) {
        // Uses the same plugin pair in the same order as ScPoImportPluginTest.view().
        return BillView.create(bill, new ScPoImportPlugin(), new ScPoEditPlugin());
    }

    private static DynamicObject entry(BillView view, int row) {
        return view.getModel().getEntryRowEntity("billentry", row);
    }

    /**
     * Returns component row subRow of material row row.
     */
    private static DynamicObject sub(BillView view, int row, int subRow) {
        return entry(view, row).getDynamicObjectCollection("billentry_sub").get(subRow);
    }

    /**
     * compareTo ignores scale, so 44 and 44.00 both pass, where BigDecimal.equals would fail.
     */
    private static void assertDec(Object expected, Object actual) {
        assertEquals(0, dec(expected).compareTo((BigDecimal) actual), "expected " + expected + " but was " + actual);
    }

    /**
     * Compares only primary keys, so a reference held in another DynamicObject instance for the
     * same record still counts as equal.
     */
    private static void assertRef(DynamicObject expected, Object actual) {
        assertEquals(expected.getPkValue(), ((DynamicObject) actual).getPkValue());
    }

    @Test
    void newBillAndAddedRowsGetSubTypeDeliverOrgAndOwner() {
        DynamicObject bill = data.po();
        // Adds a second material row with the expense line type. That row must come out NOT_INPUT,
        // while the first row becomes INPUT.
        row(bill, "billentry", "linetype", data.expenseLine);
        BillView view = view(bill);
        BillModel model = view.getModel();

        assertEquals(INPUT, entry(view, 0).getString("subtype"));
        assertEquals(NOT_INPUT, entry(view, 1).getString("subtype"));
        assertRef(data.org, sub(view, 0, 0).get("subdeliverorg"));
        assertRef(data.ownerOrg, sub(view, 0, 0).get("subowner"));

        // createNewEntryRow on billentry_sub adds under the current material row, so row 0 is made
        // current first. The new component must get the same org and owner and a quantity of 10.
        model.setEntryCurrentRowIndex("billentry", 0);
        int added = model.createNewEntryRow("billentry_sub");
        assertRef(data.org, sub(view, 0, added).get("subdeliverorg"));
        assertRef(data.ownerOrg, sub(view, 0, added).get("subowner"));
        assertDec(10, sub(view, 0, added).get("subqty"));

        // A material row is built outside the model with one component that carries only material
        // and owner type, then added whole. Its component must still receive deliver org and
        // owner.
        DynamicObject copied = BusinessDataServiceHelper.newDynamicObject("billentry");
        copied.set("subtype", INPUT);
        row(copied, "billentry_sub", "submaterial", data.component, "subownertype", "bos_org");
        int copiedIndex = model.addEntryRow("billentry", copied);
        assertRef(data.org, sub(view, copiedIndex, 0).get("subdeliverorg"));
        assertRef(data.ownerOrg, sub(view, copiedIndex, 0).get("subowner"));
    }

    @Test
    void componentQuantitiesFollowTheirInputs() {
        DynamicObject bill = data.po();
        // Adds a second component with delivered 12 and returned 2. The first component's
        // delivered quantity is then set straight on the object, which bypasses model events.
        row(entry0(bill), "billentry_sub", "submaterial", data.component2, "subdelqty", dec(12),
                "subdelretqty", dec(2));
        BillView view = view(bill);
        BillModel model = view.getModel();
        DynamicObject sub = sub(view, 0, 0);
        sub.set("subdelqty", dec(11));

        // With qty 20, the first component must reach 44, which is 2.2 per unit and also its
        // qtyratio. The bounds are 44 × 1.1 = 48.4 and 44 × 0.95 = 41.8, and the expected
        // subdelgroupqty of 5 equals 11 / 2.2.
        model.setValue("baseqty", dec(20), 0);
        model.setValue("qty", dec(20), 0);
        assertDec(44, sub.get("subqty"));
        assertDec(44, sub.get("subbaseqty"));
        assertDec("48.4", sub.get("subqtyup"));
        assertDec("41.8", sub.get("subqtydown"));
        assertDec("2.2", sub.get("qtyratio"));
        assertDec(5, entry(view, 0).get("subdelgroupqty"));

        // qtyratio must drop to 1.1, which is 44 / 40 against the new base quantity.
        model.setValue("baseqty", dec(40), 0);
        model.setValue("unit", data.box, 0);
        assertDec("1.1", sub.get("qtyratio"));

        // When subqty is typed directly, the bounds follow it: 30 × 1.1 = 33 and 30 × 0.95 = 28.5.
        model.setValue("subqty", dec(30), 0);
        assertDec(33, sub.get("subqtyup"));
        assertDec("28.5", sub.get("subqtydown"));
        // Switching the component unit to box scales base quantities by 12: 30 × 12 = 360 and 360
        // × 1.1 = 396.
        model.setValue("subunit", data.box.getPkValue(), 0);
        assertDec(360, sub.get("subbaseqty"));
        assertDec(396, sub.get("subbaseqtyup"));

        // Numerator 3 on qty 20 gives 60. The expected 66 is 60 × 1.1 (792 = 66 × 12), and after
        // switching to formula B the expected value is 60 / 0.9, both consistent with a scrap rate
        // of 10.
        model.setValue("qtynumerator", dec(3), 0);
        assertDec(66, sub.get("subqty"));
        assertDec(792, sub.get("subbaseqty"));
        model.setValue("wasteformula", "B", 0);
        assertDec(dec(60).divide(dec("0.9"), MathContext.DECIMAL64), sub.get("subqty"));

        // Raising the upper rate to 20 makes the upper bound equal the formula-B quantity × 1.2.
        // Turning off iscontrolsubqty must clear both rates.
        model.setValue("subrateup", dec(20), 0);
        assertDec(dec(60).divide(dec("0.9"), MathContext.DECIMAL64).multiply(dec("1.2")), sub.get("subqtyup"));
        model.setValue("iscontrolsubqty", false, 0);
        assertNull(sub.get("subrateup"));
        assertNull(sub.get("subratedown"));

        // Re-picking the material must wipe the hand-set numerator, formula, scrap and control
        // values, so subqty falls back to 1 × 20 with no scrap. Afterwards, denominator 3 and qty
        // 9 give 9 × 1 / 3 = 3.
        model.setValue("submaterial", data.component2, 0);
        assertDec(1, sub.get("qtynumerator"));
        assertEquals("A", sub.get("wasteformula"));
        assertDec(0, sub.get("scraprate"));
        assertEquals(Boolean.TRUE, sub.get("iscontrolsubqty"));
        assertRef(data.kg, sub.get("subunit"));
        assertRef(data.kg, sub.get("subbaseunit"));
        assertDec(20, sub.get("subqty"));
        model.setValue("qtydenominator", dec(3), 0);
        model.setValue("qty", dec(9), 0);
        assertDec(3, sub.get("subqty"));

        // The component owner follows the deliver org's defaultowner, so a new org with its own
        // default owner replaces it.
        DynamicObject otherOwner = save("bos_org", "number", "ACC2");
        model.setValue("subdeliverorg", save("bos_org", "number", "INV2", "defaultowner", otherOwner), 0);
        assertRef(otherOwner, sub.get("subowner"));

        // Once the row is an expense line, a material change must switch it to NOT_INPUT and drop
        // all its components.
        model.setValue("linetype", data.expenseLine, 0);
        model.setValue("material", save("bd_materialpurchaseinfo", "number", "P2"), 0);
        assertEquals(NOT_INPUT, entry(view, 0).getString("subtype"));
        assertTrue(entry(view, 0).getDynamicObjectCollection("billentry_sub").isEmpty());
    }

    private static DynamicObject entry0(DynamicObject bill) {
        return bill.getDynamicObjectCollection("billentry").get(0);
    }

    @Test
    void f7PickersFilterAndGuard() {
        DynamicObject bill = data.po();
        // The header org is swapped for a freshly saved org. The component added to row 0 (index
        // 1) has a deliver org but no material, while index 0 keeps its material.
        bill.set("org", save("bos_org", "number", "NOINV"));
        row(entry0(bill), "billentry_sub", "subdeliverorg", data.org);
        DynamicObject second = row(bill, "billentry", "linetype", data.normalLine);
        row(second, "billentry_sub", "submaterial", data.component);
        BillView view = view(bill);

        // Component indexes here refer to material row 0. Index 1 has no material, so its unit
        // pick is cancelled, and the unit list for index 0 must include box and pcs but not kg.
        BeforeF7SelectEvent noMaterial = view.selectF7("subunit", 1);
        assertTrue(noMaterial.isCancel());
        BeforeF7SelectEvent units = view.selectF7("subunit", 0);
        assertFalse(units.isCancel());
        QFilter unitFilter = ((ListShowParameter) units.getFormShowParameter()).getListFilterParameter().getQFilters()
                .get(0);
        assertTrue(unitFilter.match(data.box));
        assertTrue(unitFilter.match(data.pcs));
        assertFalse(unitFilter.match(data.kg));

        // A warehouse pick needs a deliver org: index 0 has none here and is cancelled, while
        // index 1 has data.org. Tips collect one message per cancelled pick, in order.
        assertTrue(view.selectF7("subwarehouse", 0).isCancel());
        assertFalse(view.selectF7("subwarehouse", 1).isCancel());
        assertEquals(List.of("请先选择组件编码。", "请先选择发料组织。"), view.getTips());

        // The owner list for a component must offer ownerOrg and not data.org itself.
        QFilter ownerFilter = ((ListShowParameter) view.selectF7("subowner", 1).getFormShowParameter())
                .getListFilterParameter().getQFilters().get(0);
        assertTrue(ownerFilter.match(data.ownerOrg));
        assertFalse(ownerFilter.match(data.org));

        // After row 0 becomes an expense line, picking three materials at once must leave three
        // material rows, each NOT_INPUT and without components.
        view.getModel().setValue("linetype", data.expenseLine, 0);
        view.selectF7("material", 0, data.material.getPkValue(), data.material.getPkValue(), data.material.getPkValue());
        assertEquals(3, view.getModel().getEntryRowCount("billentry"));
        for (int i = 0; i < 3; i++) {
            assertEquals(NOT_INPUT, entry(view, i).getString("subtype"));
            assertTrue(entry(view, i).getDynamicObjectCollection("billentry_sub").isEmpty());
        }
    }

    @Test
    void guardsAndConfirmations() {
        DynamicObject bill = data.po();
        row(bill, "billentry", "linetype", data.expenseLine);
        BillView view = view(bill);
        BillModel model = view.getModel();

        // Adding a component needs exactly one selected material row whose subtype allows
        // components. No selection, two selected rows and the expense row 1 are each refused with
        // a tip.
        assertFalse(view.clickItem("toolbar_sub", "addrow_sub"));
        view.selectRows("billentry", 0, 1);
        assertFalse(view.clickItem("toolbar_sub", "addrow_sub"));
        view.selectRows("billentry", 1);
        assertFalse(view.clickItem("toolbar_sub", "addrow_sub"));
        assertEquals(List.of("请先选择一行物料分录。", "请先选择一行物料分录。", "投料方式为不投料，发料明细不能增行。"), view.getTips());
        view.selectRows("billentry", 0);
        // With the input row selected, add and delete both succeed, so row 0 still has one
        // component afterwards.
        assertTrue(view.clickItem("toolbar_sub", "addrow_sub"));
        assertTrue(view.clickItem("toolbar_sub", "deleterow_sub"));

        // Switching to NOT_INPUT would clear components, so a confirmation is raised. Answering No
        // must restore INPUT and keep the component.
        model.setValue("subtype", NOT_INPUT, 0);
        assertEquals(List.of("修改投料方式为不投料，将清除当前发料明细信息，是否确认修改？"), view.getConfirms());
        view.answerConfirm(MessageBoxResult.No);
        assertEquals(INPUT, entry(view, 0).getString("subtype"));
        assertEquals(1, entry(view, 0).getDynamicObjectCollection("billentry_sub").size());
        // 选中行与修改行不同，或无选中行时，仍还原修改行
        view.selectRows("billentry", 1);
        model.setValue("subtype", NOT_INPUT, 0);
        view.answerConfirm(MessageBoxResult.No);
        assertEquals(INPUT, entry(view, 0).getString("subtype"));
        assertEquals(NOT_INPUT, entry(view, 1).getString("subtype"));
        // selectRows with no indexes clears the selection.
        view.selectRows("billentry");
        model.setValue("subtype", NOT_INPUT, 0);
        view.answerConfirm(MessageBoxResult.No);
        assertEquals(INPUT, entry(view, 0).getString("subtype"));
        // Only Yes applies the change and empties the component list.
        model.setValue("subtype", NOT_INPUT, 0);
        view.answerConfirm(MessageBoxResult.Yes);
        assertEquals(NOT_INPUT, entry(view, 0).getString("subtype"));
        assertTrue(entry(view, 0).getDynamicObjectCollection("billentry_sub").isEmpty());

        // Row 1 is switched to INPUT and given a component directly on the object, bypassing the
        // model so that no confirmation fires. The callback is then fed by hand, with the row
        // index in its JSON payload.
        entry(view, 1).set("subtype", INPUT);
        row(entry(view, 1), "billentry_sub", "submaterial", data.component);
        view.confirmCallBack("callback_linetype", MessageBoxResult.No, "{\"linetype_rowindex\":\"1\"}");
        assertEquals(INPUT, entry(view, 1).getString("subtype"));
        // Yes on callback_linetype has the same effect as the subtype confirmation: NOT_INPUT and
        // no components.
        view.confirmCallBack("callback_linetype", MessageBoxResult.Yes, "{\"linetype_rowindex\":\"1\"}");
        assertEquals(NOT_INPUT, entry(view, 1).getString("subtype"));
        assertTrue(entry(view, 1).getDynamicObjectCollection("billentry_sub").isEmpty());
    }

    @Test
    void subListAndDeliverOperations() {
        DynamicObject bill = data.po();
        // The bill ends with three rows: the first row, a NOT_INPUT row and an INPUT row. It is
        // saved so that the rows receive entry ids.
        row(bill, "billentry", "subtype", NOT_INPUT);
        row(bill, "billentry", "subtype", INPUT);
        save(bill);
        List<Object> entryIds = bill.getDynamicObjectCollection("billentry").stream().map(DynamicObject::getPkValue)
                .collect(Collectors.toList());

        // Before billstatus is set to C, showsublist must fail with ScPoHelper's no-pushed
        // message.
        BillView unaudited = BillView.open("sctm_scpo", bill.getPkValue(), new ScPoImportPlugin(), new ScPoEditPlugin());
        assertFalse(unaudited.invokeOperation("showsublist").isSuccess());
        assertEquals(List.of(ScPoHelper.getNoPushedMessage()), unaudited.getTips());

        bill.set("billstatus", "C");
        save(bill);
        BillView view = BillView.open("sctm_scpo", bill.getPkValue(), new ScPoImportPlugin(), new ScPoEditPlugin());
        // With status C and no row selected, the list covers only the entry ids of rows 0 and 2,
        // leaving out the NOT_INPUT row.
        assertTrue(view.invokeOperation("showsublist").isSuccess());
        ListShowParameter list = (ListShowParameter) view.getShownForms().get(0);
        assertEquals("sctm_scposublist", list.getBillFormId());
        assertEquals(List.of(entryIds.get(0), entryIds.get(2)), list.getLinkQueryPkIdCollection());

        // Selecting only the NOT_INPUT row fails. Selecting only row 2 opens a single bill keyed
        // by that row's entry id, as the second shown form.
        view.selectRows("billentry", 1);
        assertFalse(view.invokeOperation("showsublist").isSuccess());
        view.selectRows("billentry", 2);
        view.invokeOperation("showsublist");
        assertEquals(entryIds.get(2), ((BillShowParameter) view.getShownForms().get(1)).getPkId());

        // subdeliver takes the selected rows 0 and 1, including the NOT_INPUT one. It opens a new
        // outbound bill with their entry ids under the sctm_scposublist custom parameter.
        view.selectRows("billentry", 0, 1);
        assertTrue(view.invokeOperation("subdeliver").isSuccess());
        BillShowParameter outbound = (BillShowParameter) view.getShownForms().get(2);
        assertEquals("im_osmaterialreqoutbill", outbound.getFormId());
        assertEquals(OperationStatus.ADDNEW, outbound.getStatus());
        assertEquals(List.of(entryIds.get(0), entryIds.get(1)), outbound.getCustomParam("sctm_scposublist"));
    }

    @Test
    void afterImportDataCompletesRowsAndComponents() {
        // References in the import source are given by number.
        Map<String, Object> component = new LinkedHashMap<>();
        component.put("submaterial", Map.of("number", data.component.getString("number")));
        component.put("qtynumerator", dec(2));
        component.put("qtydenominator", dec(1));
        Map<String, Object> inputRow = new LinkedHashMap<>();
        inputRow.put("subtype", INPUT);
        inputRow.put("material", Map.of("number", data.material.getString("number")));
        inputRow.put("unit", Map.of("number", data.pcs.getString("number")));
        inputRow.put("qty", dec(10));
        inputRow.put("billentry_sub", List.of(component));
        Map<String, Object> expenseRow = new LinkedHashMap<>();
        expenseRow.put("linetype", Map.of("number", data.expenseLine.getString("number")));
        // The expense row has a null subtype and a component with an unknown number. It must still
        // end as NOT_INPUT with no components.
        expenseRow.put("subtype", null);
        expenseRow.put("billentry_sub", List.of(Map.of("submaterial", Map.of("number", "none"))));
        Map<String, Object> source = new LinkedHashMap<>();
        source.put("org", Map.of("number", data.org.getString("number")));
        source.put("billentry", List.of(expenseRow, inputRow));
        BillView view = view(create("sctm_scpo"));

        // The source passes beforeImportData, so the completion checks below run on the imported
        // bill.
        assertFalse(view.importData(List.of(source)).get(0).isCancel());

        assertEquals(NOT_INPUT, entry(view, 0).getString("subtype"));
        assertTrue(entry(view, 0).getDynamicObjectCollection("billentry_sub").isEmpty());
        DynamicObject sub = sub(view, 1, 0);
        assertRef(data.org, sub.get("subdeliverorg"));
        assertRef(data.pcs, sub.get("subbaseunit"));
        assertRef(data.pcs, sub.get("subunit"));
        assertRef(data.ownerOrg, sub.get("subowner"));
        // With numerator 2, denominator 1 and qty 10, the component gets 10 × 2 / 1 = 20 and a
        // ratio of 20 / 10 = 2. Its units are pcs, and its deliver org and owner match the
        // defaults for a new row.
        assertDec(20, sub.get("subqty"));
        assertDec(2, sub.get("qtyratio"));
    }
}
