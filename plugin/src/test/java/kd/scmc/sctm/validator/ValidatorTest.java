/*
 * Checks six validators of the sctm_scpo bill against bills built by hand. Each test builds its
 * bills with the ScPoTestData helpers and saves whatever base data, app or push-link records its
 * case needs. It then runs one validator over all its bills at once through validate. The result
 * is one message list per bill, in argument order, so each assertion fixes one bill's exact
 * messages, and an empty list means the bill passed.
 */
package kd.scmc.sctm.validator;

import static kd.scmc.sctm.ScPoTestData.create;
import static kd.scmc.sctm.ScPoTestData.dec;
import static kd.scmc.sctm.ScPoTestData.row;
import static kd.scmc.sctm.ScPoTestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ValidateContext;
import kd.scmc.sctm.common.enums.SubType;

class ValidatorTest {
    /**
     * These are the change-type values for entrychangetype, subentrychangetype and
     * payentrychangetype; the expected messages treat CANCEL rows as removed and UPDATE rows as
     * kept.
     */
    private static final String CANCEL = "C";
    private static final String UPDATE = "B";

    /**
     * 以宿主的方式运行校验器，返回每张单据的校验信息
     */
    private static List<List<String>> validate(AbstractValidator validator, DynamicObject... bills) {
        // Each bill is wrapped once, and the same array is read back below, so index i of the
        // result belongs to bills[i].
        ExtendedDataEntity[] dataEntities = new ExtendedDataEntity[bills.length];
        for (int i = 0; i < bills.length; i++) {
            dataEntities[i] = new ExtendedDataEntity(bills[i]);
        }
        // The validator gets the whole batch, with entity key and context set to sctm_scpo, the
        // entity every test creates its bills as.
        validator.setDataEntities(dataEntities);
        validator.setEntityKey("sctm_scpo");
        validator.setValidateContext(new ValidateContext(new MainEntityType("sctm_scpo", "sctm")));
        // One validate() call covers all bills, and only the per-entity reads that follow split
        // the messages by bill.
        validator.validate();
        List<List<String>> messages = new ArrayList<>();
        for (ExtendedDataEntity data : dataEntities) {
            // A bill with nothing reported comes back as an empty list, which the asserts compare
            // with List.of().
            messages.add(validator.getMessages(data));
        }
        return messages;
    }

    @Test
    void invoiceBizTypeMustCoverTheAppsCloud() {
        // Cloud SCC and app sctm placed in it; covering lists that cloud in its mulbiz entry,
        // while other lists none.
        DynamicObject cloud = save("bos_devportal_bizcloud", "id", "SCC");
        save("bos_app", "id", "sctm", "cloudid", "SCC");
        DynamicObject covering = create("bd_invoicebiztype", "number", "IN");
        row(covering, "mulbiz", "fbasedataid", cloud);
        save(covering);
        DynamicObject other = save("bd_invoicebiztype", "number", "OUT");

        // Bills in order: OUT type, IN type, and a bill with no invoice type at all, which the
        // rule lets through.
        List<List<String>> messages = validate(new InvoiceBizTypeValidator(),
                create("sctm_scpo", "invoicebiztype", other), create("sctm_scpo", "invoicebiztype", covering),
                create("sctm_scpo"));

        assertEquals(List.of("发票类别“OUT”的应用领域需要包括“供应链云”，请到基础资料中调整，或重选发票类别。"), messages.get(0));
        assertEquals(List.of(), messages.get(1));
        assertEquals(List.of(), messages.get(2));
    }

    @Test
    void overPayNotAllowedChecksPriceAndReceiveUpperOnce() {
        // bad has three rows, all priced 0: row 1 may receive 12 of 10 and row 2 may receive 11 of
        // 10, while row 3 is a gift whose limit equals its quantity.
        DynamicObject bad = create("sctm_scpo", "isallowoverpay", false);
        row(bad, "billentry", "price", dec(0), "baseqty", dec(10), "receivebaseqtyup", dec(12));
        row(bad, "billentry", "price", dec(0), "baseqty", dec(10), "receivebaseqtyup", dec(11));
        row(bad, "billentry", "price", dec(0), "ispresent", true, "baseqty", dec(10), "receivebaseqtyup", dec(10));
        DynamicObject cancelled = create("sctm_scpo", "isallowoverpay", false);
        row(cancelled, "billentry", "price", dec(0), "entrychangetype", CANCEL, "baseqty", dec(1),
                "receivebaseqtyup", dec(2));
        DynamicObject gift = create("sctm_scpo", "isallowoverpay", false);
        row(gift, "billentry", "price", dec(0), "ispresent", true, "baseqty", dec(10), "receivebaseqtyup", dec(10));
        DynamicObject allowed = create("sctm_scpo", "isallowoverpay", true);
        row(allowed, "billentry", "price", dec(0), "baseqty", dec(1), "receivebaseqtyup", dec(2));

        List<List<String>> messages = validate(new ScPoAllowOverPayValidator(), bad, cancelled, gift, allowed);

        // Rows 1 and 2 both break both rules, yet bad gets each message only once; the cancelled
        // row, the gift-only bill and the bill that allows over-payment get none.
        assertEquals(List.of("物料明细单价为0，允许超额付款应该为是，请修改。", "物料明细收货上限数量大于数量，允许超额付款应该为是，请修改。"),
                messages.get(0));
        assertEquals(List.of(), messages.get(1));
        assertEquals(List.of(), messages.get(2));
        assertEquals(List.of(), messages.get(3));
    }

    @Test
    void pushedPoOrPushedSubListCannotBeUnaudited() {
        // Four stored bills, each with one entry row; only the first three get a push link, all to
        // the same downstream bill.
        DynamicObject pushed = save(scPo(SubType.INPUT));
        DynamicObject subPushed = save(scPo(SubType.INPUT));
        DynamicObject notInput = save(scPo(SubType.NOT_INPUT));
        DynamicObject unlinked = save(scPo(SubType.INPUT));
        // pushed is linked by its header id, while subPushed and notInput are linked by the id of
        // their first entry row under sctm_scposublist.
        link("sctm_scpo", pushed.getPkValue());
        link("sctm_scposublist", subPushed.getDynamicObjectCollection("billentry").get(0).getPkValue());
        link("sctm_scposublist", notInput.getDynamicObjectCollection("billentry").get(0).getPkValue());

        List<List<String>> messages = validate(new ScPoPushedValidator(), pushed, subPushed, notInput, unlinked);

        // Header and entry-row links both block unaudit; an entry-row link on a NOT_INPUT row does
        // not, and an unlinked bill passes.
        assertEquals(List.of("单据已下推，有下游单据，不能反审核。"), messages.get(0));
        assertEquals(List.of("单据已下推，有下游单据，不能反审核。"), messages.get(1));
        assertEquals(List.of(), messages.get(2));
        assertEquals(List.of(), messages.get(3));
    }

    /**
     * Unsaved bill with a single billentry row of the given subtype; tests may add more rows after
     * it.
     */
    private static DynamicObject scPo(SubType subType) {
        DynamicObject bill = create("sctm_scpo");
        row(bill, "billentry", "subtype", subType.getValue());
        return bill;
    }

    /**
     * Stores a botp_link record from the given source entity and id to downstream bill 1 of
     * im_osmaterialreqoutbill.
     */
    private static void link(String sourceEntity, Object sourceId) {
        save("botp_link", "sentity", sourceEntity, "sbillid", sourceId, "tentity", "im_osmaterialreqoutbill",
                "tbillid", 1L);
    }

    @Test
    void inputRowNeedsLiveComponents() {
        // Rows: 1 is INPUT with no component rows, 2 is INPUT whose only component is cancelled, 3
        // is INPUT with a live component, 4 is INPUT but itself cancelled, and 5 is NOT_INPUT;
        // only rows 1 and 2 are reported, numbered from 1.
        DynamicObject bill = scPo(SubType.INPUT);
        DynamicObject allCancelled = row(bill, "billentry", "subtype", SubType.INPUT.getValue());
        row(allCancelled, "billentry_sub", "subentrychangetype", CANCEL);
        DynamicObject live = row(bill, "billentry", "subtype", SubType.INPUT.getValue());
        row(live, "billentry_sub", "subentrychangetype", UPDATE);
        row(bill, "billentry", "subtype", SubType.INPUT.getValue(), "entrychangetype", CANCEL);
        row(bill, "billentry", "subtype", SubType.NOT_INPUT.getValue());

        assertEquals(List.of("物料明细第1行的投料方式为手工录入，请录入发料明细。", "物料明细第2行的投料方式为手工录入，请录入发料明细。"),
                validate(new ScPoSubEntryValidator(), bill).get(0));
    }

    @Test
    void joinedQtyAndAmountBoundChanges() {
        // Both rows are cancelled, each with one joined quantity of 1, so the all-cancelled
        // message comes first and then one message per row.
        DynamicObject allCancelled = create("sctm_scpo");
        row(allCancelled, "billentry", "entrychangetype", CANCEL, "joinbaseqty", dec(1));
        row(allCancelled, "billentry", "entrychangetype", CANCEL, "joinpayablepriceqty", dec(1));
        DynamicObject updated = create("sctm_scpo");
        // Row 1 gives two messages: its receive limit of 4 is under joined 6, and its qty of 5 is
        // under joined payable 6. Row 2 has 6 against 6, so equality passes.
        row(updated, "billentry", "entrychangetype", UPDATE, "qty", dec(5), "receivebaseqtyup", dec(4),
                "joinbaseqty", dec(6), "joinpayablepriceqty", dec(6));
        row(updated, "billentry", "entrychangetype", UPDATE, "qty", dec(6), "receivebaseqtyup", dec(6),
                "joinbaseqty", dec(6), "joinpayablepriceqty", dec(6));
        // Pay rows: row 1 is cancelled with joined amount 1 and is reported, row 2 pays 5 against
        // joined 8 and is reported, and row 3 is cancelled with no joined amount and passes.
        row(updated, "billentry_pay", "payentrychangetype", CANCEL, "joinpayamount", dec(1));
        row(updated, "billentry_pay", "payamount", dec(5), "joinpayamount", dec(8));
        row(updated, "billentry_pay", "payentrychangetype", CANCEL);

        List<List<String>> messages = validate(new XPoJoinQtyAmountValidator(), allCancelled, updated);

        assertEquals(List.of("物料明细不允许全部取消。", "物料明细第1行的“关联数量”或“关联应付数量”大于0，不能删除。",
                "物料明细第2行的“关联数量”或“关联应付数量”大于0，不能删除。"), messages.get(0));
        assertEquals(List.of("物料明细第1行变更后的“收货上限数量”必须大于等于订单的“关联数量”。",
                "物料明细第1行变更后的“数量”必须大于等于订单的“关联应付数量”。", "付款计划第1行的“关联付款金额”大于0，不能删除。",
                "付款计划第2行变更后的“付款金额”必须大于等于“关联付款金额”。"), messages.get(1));
    }

    @Test
    void joinedComponentQtyBoundsComponentChanges() {
        DynamicObject bill = create("sctm_scpo");
        // Row 1 is cancelled while its component has joined quantity 1, which is reported as
        // deleting the material row.
        DynamicObject cancelledRow = row(bill, "billentry", "subtype", SubType.INPUT.getValue(),
                "entrychangetype", CANCEL);
        row(cancelledRow, "billentry_sub", "joinsubqty", dec(1));
        DynamicObject liveRow = row(bill, "billentry", "subtype", SubType.INPUT.getValue());
        // Row 2 components: cancelled with joined 0 passes, cancelled with joined 2 is reported,
        // limit 1 under joined 2 is reported, and limit 2 equal to joined 2 passes.
        row(liveRow, "billentry_sub", "joinsubqty", dec(0), "subentrychangetype", CANCEL);
        row(liveRow, "billentry_sub", "joinsubqty", dec(2), "subentrychangetype", CANCEL);
        row(liveRow, "billentry_sub", "joinsubqty", dec(2), "subqtyup", dec(1));
        row(liveRow, "billentry_sub", "joinsubqty", dec(2), "subqtyup", dec(2));
        // A NOT_INPUT row goes unreported even with joined quantity 2 and no limit set.
        DynamicObject notInput = row(bill, "billentry", "subtype", SubType.NOT_INPUT.getValue());
        row(notInput, "billentry_sub", "joinsubqty", dec(2));

        assertEquals(List.of("物料明细第1行下的发料明细第1行的“关联发料数量”大于0，不能删除物料明细行。",
                "物料明细第2行下的发料明细第2行的“关联发料数量”大于0，不能删除发料明细行。",
                "物料明细第2行下的发料明细第3行变更后的“发料上限数量”必须大于等于“关联发料数量”。"),
                validate(new XScPoSubQtyValidator(), bill).get(0));
    }
}
