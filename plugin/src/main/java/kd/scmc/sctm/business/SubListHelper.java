/*
 * Opens the sctm_scpo orders for a list of ids or for an operation's results, and supplies the
 * localized text for when no order is found.
 */
package kd.scmc.sctm.business;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.scmc.sctm.common.consts.SctmEntityConst;

public class SubListHelper {
    public static String getNoOrderMessage() {
        // Text loads from resource key SubListHelper_0 in project scmc-sctm; the Chinese literal
        // is the default.
        return ResManager.loadKDString("未找到关联的委外采购订单，可能数据被修改或删除。", "SubListHelper_0", "scmc-sctm");
    }

    public static FormShowParameter getShowParameter(List<Long> ids) {
        // Null for no ids; one id opens that order in the default view, and several open a
        // filtered list.
        if (ids == null || ids.isEmpty()) return null;
        if (ids.size() == 1) return ShowFormHelper.getBillShowParameter(SctmEntityConst.ENTITY_SCPO, ids.get(0));
        return ShowFormHelper.getBillListShowParameter(SctmEntityConst.ENTITY_SCPO, ids);
    }

    public static FormShowParameter getShowParameter(AfterDoOperationEventArgs args) {
        return getShowParameter(ScPoHelper.getBillIdList(args, SctmEntityConst.ENTITY_SCPO));
    }
}
