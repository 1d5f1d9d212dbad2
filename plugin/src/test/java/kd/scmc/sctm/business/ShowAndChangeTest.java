/*
 * Checks the sctm_scpo display and change plumbing without a view. It covers the nested
 * entry/operation map that XScPoChangeService gives the change model and the show parameters that
 * ShowFormHelper builds for one bill, a bill list, a multi-bill join page and a target tab. It
 * also covers the round trip in which ScPoHelper records order ids before an operation and
 * SubListHelper turns them into a show parameter afterwards. For both the sub-tab builder and that
 * round trip, one id yields a BillShowParameter, several ids yield a ListShowParameter, and no id
 * yields null.
 */
package kd.scmc.sctm.business;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListShowParameter;
import kd.mpscmm.msbd.changemodel.business.service.XBillChangeService;
import kd.scmc.sctm.business.service.XScPoChangeService;

class ShowAndChangeTest {

    @Test
    void changeModelReadsTheThreeEntries() {
        XBillChangeService service = new XScPoChangeService();
        // The result is keyed first by entry (billentry, billentry_pay, billentry_sub) and then by
        // a control or field key, and exactly three entries are expected.
        Map<String, Map<String, String>> entries = service.getXBillEntryAndOp();
        assertEquals(3, entries.size());
        assertEquals("addrow", entries.get("billentry").get("btn_add"));
        assertEquals("payentrychangetype", entries.get("billentry_pay").get("changetype"));
        assertEquals("toolbar_sub", entries.get("billentry_sub").get("entry_toolbar"));
        assertEquals("subentrysrcid", entries.get("billentry_sub").get("srcid"));
    }

    @Test
    void showParameters() {
        BillShowParameter bill = ShowFormHelper.getBillShowParameter("sctm_scpo", 7L);
        assertEquals("sctm_scpo", bill.getFormId());
        assertEquals(7L, bill.getPkId());
        assertEquals(OperationStatus.VIEW, bill.getStatus());
        assertEquals(ShowType.MainNewTabPage, bill.getOpenStyle().getShowType());

        ListShowParameter list = (ListShowParameter) ShowFormHelper.getBillListShowParameter("sctm_scpo", List.of(7L, 8L));
        assertEquals("sctm_scpo", list.getBillFormId());
        assertEquals(List.of(7L, 8L), list.getLinkQueryPkIdCollection());

        Map<String, List<Long>> billMap = Map.of("sctm_scpo", List.of(7L));
        // The bill map must come back unchanged under MULTI_JOIN_LOOK_PARAM_KEY, so the join page
        // gets every form id with its pk list.
        FormShowParameter multi = ShowFormHelper.getMultiBillShowParameter("联查", billMap);
        assertEquals("sctm_joinlookpage", multi.getFormId());
        assertEquals("联查", multi.getCaption());
        assertEquals(billMap, multi.getCustomParam(ShowFormHelper.MULTI_JOIN_LOOK_PARAM_KEY));

        FormShowParameter tab = ShowFormHelper.getSubTabFormShowParameter("tab", "sctm_scpo", List.of(7L));
        assertEquals("tab", tab.getOpenStyle().getTargetKey());
        assertEquals(ShowType.NewTabPage, tab.getOpenStyle().getShowType());
        assertTrue(tab instanceof BillShowParameter);
        assertTrue(ShowFormHelper.getSubTabFormShowParameter("tab", "sctm_scpo", List.of(7L, 8L))
                instanceof ListShowParameter);
        assertNull(ShowFormHelper.getSubTabFormShowParameter("tab", "sctm_scpo", List.of()));
    }

    /** 发料清单的“查看订单”操作：操作前记下订单 id，操作后打开订单 */
    private static FormShowParameter showOrder(String ids) {
        // This is an empty anonymous subclass. Both event args below wrap this same instance, and
        // it is the only link between the before-operation call and the after-operation call.
        AbstractOperate operate = new AbstractOperate("showorder") {
        };
        // ids is a comma-separated pk string, such as "9,10".
        ScPoHelper.setCustomParam(new BeforeDoOperationEventArgs(operate), "sctm_scpo", ids);
        return SubListHelper.getShowParameter(new AfterDoOperationEventArgs(operate, new OperationResult(true)));
    }

    @Test
    void subListShowsTheCarriedOrders() {
        assertEquals(9L, ((BillShowParameter) showOrder("9")).getPkId());
        assertEquals(List.of(9L, 10L), ((ListShowParameter) showOrder("9,10")).getLinkQueryPkIdCollection());
        // An empty id string produces no show parameter at all.
        assertNull(showOrder(""));
    }
}
