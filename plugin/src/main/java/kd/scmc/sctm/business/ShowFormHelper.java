/*
 * Builds platform show-parameter objects that open a single bill form, a bill list filtered to
 * given ids, or a combined look-up page, without showing anything itself. The shorter bill and
 * list builders fill in DEFAULT_SHOW_TYPE and DEFAULT_OPERATION_STATUS and delegate to the full
 * overloads. getSubTabFormShowParameter picks between bill and list by id count, then points the
 * result at a named tab. Every method is static, and each call returns a fresh parameter for the
 * caller to show.
 */
package kd.scmc.sctm.business;

import java.util.List;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.list.LinkQueryPkIdCollection;
import kd.bos.list.ListShowParameter;

public class ShowFormHelper {
    /**
     * Used by the short overloads and by getMultiBillShowParameter; getSubTabFormShowParameter
     * uses NewTabPage instead.
     */
    public static final ShowType DEFAULT_SHOW_TYPE = ShowType.MainNewTabPage;
    public static final OperationStatus DEFAULT_OPERATION_STATUS = OperationStatus.VIEW;
    /**
     * Custom-parameter key under which getMultiBillShowParameter stores the bill map; whatever
     * reads that map must use the same key.
     */
    public static final String MULTI_JOIN_LOOK_PARAM_KEY = "joinLook";

    /**
     * description: 获取单据弹出参数
     * 
     * @param billName
     *            单据标识
     * @param billId
     *            单据ID
     * @param showType
     *            展示类型
     * @param operationStatus
     *            操作状态
     * @return BillShowParameter
     */
    public static BillShowParameter getBillShowParameter(String billName, Long billId, ShowType showType,
            OperationStatus operationStatus) {
        BillShowParameter showParameter = new BillShowParameter();
        showParameter.setFormId(billName);
        showParameter.setPkId(billId);
        showParameter.getOpenStyle().setShowType(showType);
        showParameter.setStatus(operationStatus);
        return showParameter;
    }

    /**
     * description: 获取单据弹出参数
     * 
     * @param billName
     *            单据标识
     * @param billId
     *            单据ID
     * @return BillShowParameter
     */
    public static BillShowParameter getBillShowParameter(String billName, Long billId) {
        return getBillShowParameter(billName, billId, DEFAULT_SHOW_TYPE, DEFAULT_OPERATION_STATUS);
    }

    /**
     * description: 获取单据列表界面弹出参数
     * 
     * @param billName
     *            单据标识
     * @param billIds
     *            单据ID
     * @return ListShowParameter
     */
    public static FormShowParameter getBillListShowParameter(String billName, List<Long> billIds) {
        return getBillListShowParameter(billName, billIds, DEFAULT_SHOW_TYPE);
    }

    /**
     * description: 获取单据列表界面弹出参数
     * 
     * @param billName
     *            单据标识
     * @param billIds
     *            单据ID
     * @param showType
     *            展示类型
     * @return ListShowParameter
     */
    public static FormShowParameter getBillListShowParameter(String billName, List<Long> billIds, ShowType showType) {
        ListShowParameter showParameter = new ListShowParameter();
        LinkQueryPkIdCollection ids = new LinkQueryPkIdCollection();
        // Each id is copied into the link-query collection in list order; an empty list gives an
        // empty collection, and a null list throws NullPointerException from the loop.
        for (Long billId : billIds) {
            ids.addLinkQueryPkId(billId);
        }
        showParameter.setLinkQueryPkIdCollection(ids);
        showParameter.setBillFormId(billName);
        showParameter.getOpenStyle().setShowType(showType);
        return showParameter;
    }

    /**
     * description: 获取多个单据联查参数
     *
     * @param caption
     *            业务模型标题
     * @param billMap
     *            联查的单据Map，Key值为单据标识，Value为单据Id
     * @return 多个单据的联查参数
     */
    public static FormShowParameter getMultiBillShowParameter(String caption, Map<String, List<Long>> billMap) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("sctm_joinlookpage");
        // With a null caption, setCaption is not called at all.
        if (caption != null) {
            showParameter.setCaption(caption);
        }
        showParameter.getOpenStyle().setShowType(DEFAULT_SHOW_TYPE);
        showParameter.setCustomParam(MULTI_JOIN_LOOK_PARAM_KEY, billMap);
        return showParameter;
    }

    public static FormShowParameter getSubTabFormShowParameter(String tabName, String billName, List<Long> ids) {
        // Returns null rather than throwing when any argument is missing or the list is empty, so
        // callers must check the result.
        if (tabName == null || billName == null || ids == null || ids.isEmpty()) return null;
        FormShowParameter parameter;
        // Example: ids [5] opens bill 5 in VIEW status, while ids [5, 7] opens the billName list
        // restricted to those two ids; both open as a NewTabPage.
        if (ids.size() == 1) {
            parameter = getBillShowParameter(billName, ids.get(0), ShowType.NewTabPage, DEFAULT_OPERATION_STATUS);
        } else {
            parameter = getBillListShowParameter(billName, ids, ShowType.NewTabPage);
        }
        // Both branches yield a FormShowParameter, so the target key is set once here on whichever
        // one was built.
        parameter.getOpenStyle().setTargetKey(tabName);
        return parameter;
    }
}
