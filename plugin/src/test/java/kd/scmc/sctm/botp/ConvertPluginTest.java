/*
 * JUnit tests for the two conversion plugins that fill organizations on payment bills built from a
 * subcontract purchase order. convert wraps the target bills in an ExtendedDataEntitySet under the
 * target entity, sets the target main type and calls afterConvert. Each test then checks which
 * organizations the plugin wrote.
 */
package kd.scmc.sctm.botp;

import static kd.scmc.sctm.ScPoTestData.create;
import static kd.scmc.sctm.ScPoTestData.row;
import static kd.scmc.sctm.ScPoTestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;

class ConvertPluginTest {
    private final DynamicObject payOrg = save("bos_org", "number", "PAY");
    private final DynamicObject settleOrg = save("bos_org", "number", "SETTLE");
    private final DynamicObject po = po();

    /**
     * Two entries with pay and settlement organizations swapped, so the assertions show that the
     * plugins read the first entry.
     */
    private DynamicObject po() {
        DynamicObject bill = create("sctm_scpo");
        row(bill, "billentry", "entrypayorg", payOrg, "entrysettleorg", settleOrg);
        row(bill, "billentry", "entrypayorg", settleOrg, "entrysettleorg", payOrg);
        return save(bill);
    }

    private static void convert(AbstractConvertPlugIn plugin, String target, DynamicObject... bills) {
        ExtendedDataEntitySet set = new ExtendedDataEntitySet();
        for (DynamicObject bill : bills) {
            set.add(target, new ExtendedDataEntity(bill));
        }
        plugin.setTgtMainType(new MainEntityType(target, "ap"));
        plugin.afterConvert(new AfterConvertEventArgs(set));
    }

    @Test
    void payApplyGetsOrgsFromFirstPoEntry() {
        DynamicObject apply = create("ap_payapply", "sourcebillid", po.getPkValue());
        row(apply, "entry", "e_corebillid", po.getPkValue());
        // Source id -1 matches no saved order, so this apply must come out with no pay
        // organization.
        DynamicObject unknown = create("ap_payapply", "sourcebillid", -1L);
        row(unknown, "entry", "e_corebillid", -1L);

        // Both bills go through one afterConvert call; the unknown one is left with payorg null.
        convert(new PurOrder2PayApplyConvertPlugin(), "ap_payapply", apply, unknown);

        assertEquals(payOrg.getPkValue(), apply.getDynamicObject("payorg").getPkValue());
        assertEquals(settleOrg.getPkValue(), apply.getDynamicObject("settleorg").getPkValue());
        assertNull(unknown.get("payorg"));
    }

    @Test
    void payBillGetsOrgAndMissingSettleOrgs() {
        DynamicObject keptOrg = save("bos_org", "number", "KEPT");
        DynamicObject payBill = create("cas_paybill", "sourcebillid", po.getPkValue());
        DynamicObject empty = row(payBill, "entry", "e_sourcebillid", po.getPkValue());
        // One entry without a settlement organization and one with keptOrg set before conversion.
        DynamicObject kept = row(payBill, "entry", "e_sourcebillid", po.getPkValue(), "settleorg", keptOrg);

        convert(new PurOrder2PaybillConvertPlugin(), "cas_paybill", payBill);

        assertEquals(payOrg.getPkValue(), payBill.getDynamicObject("org").getPkValue());
        assertEquals(settleOrg.getPkValue(), empty.getDynamicObject("settleorg").getPkValue());
        // assertSame: the plugin must not replace an existing settlement organization, not even
        // with an equal object.
        assertSame(keptOrg, kept.getDynamicObject("settleorg"));
    }
}
