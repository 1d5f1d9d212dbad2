/*
 * Holds string keys for the sctm_scpo order: header and entry field names, the billentry_sub
 * material entry's fields, and two operation keys. Nothing is computed, and the values must match
 * the form's field names. Several values recur elsewhere, such as billentry_sub and
 * subentrychangetype in XScPoChangeService.
 */
package kd.scmc.sctm.common.consts;

public class ScPoConst {
    /**
     * Same value as SctmEntityConst.ENTITY_SCPO, so either constant opens the same order form.
     */
    public static final String BILL_NAME = "sctm_scpo";


    public static final String PAIDALLAMOUNT = "paidallamount";
    /**
     * 是否允许超付
     */
    public static final String ISALLOWOVERPAY = "isallowoverpay";

    public static final String PAIDPREALLAMOUNT = "paidpreallamount";

    public static final String SUB_TYPE = "subtype";
    public static final String SUB_LIST_NO = "sublistno";
    public static final String SUB_LIST_STATUS = "subliststatus";

    public static final String ENTRY_PUR_ORG = "entrypurorg";

    // 计交货数量
    public static final String JOIN_QTY = "joinqty";
    // 计交货基本数量
    public static final String JOIN_BASE_QTY = "joinbaseqty";
    /**
     * 收货数量
     */
    public static final String RECEIVE_QTY = "receiveqty";
    /**
     * 收货基本数量
     */
    public static final String RECEIVE_BASE_QTY = "receivebaseqty";

    // 开票数量
    public static final String INV_QTY = "invqty";
    // 开票基本数
    public static final String INV_BASE_QTY = "invbaseqty";

    /**
     * Paired with REC_RET_BASE_QTY below; most quantities here come as a unit quantity with a
     * base-unit twin.
     */
    public static final String REC_RET_QTY = "recretqty";
    // 退货基本数量
    public static final String REC_RET_BASE_QTY = "recretbaseqty";

    /**
     * 计付数量
     */
    public static final String JOINPAYABLEPRICEQTY = "joinpayablepriceqty";
    /**
     * 计付基本数量
     */
    public static final String JOINPAYABLEBASEQTY = "joinpayablebaseqty";

    /**
     * 价税合计冲销金额
     */
    public static final String PAYABLEAMOUNT = "payableamount";
    /**
     * 计价数量
     */
    public static final String PAYABLEPRICEQTY = "payablepriceqty";
    /**
     * 计价基本数量
     */
    public static final String PAYABLEBASEQTY = "payablebaseqty";

    /**
     * 退货数量
     */
    public static final String RETURN_QTY = "returnqty";
    /**
     * 退货基本数量
     */
    public static final String RETURN_BASE_QTY = "returnbaseqty";

    /**
     * 开退数量
     */
    public static final String INV_RET_QTY = "invretqty";
    /**
     * 开退基本数量
     */
    public static final String INV_RET_BASE_QTY = "invretbaseqty";



    /**
     * Kept apart from the SUB_DEL_QTY pair in the material block below, and it has no base-unit
     * twin.
     */
    public static final String SUB_DEL_GROUP_QTY = "subdelgroupqty";


    // 委外用料 **************************
    public static final String SUB_ENTRY = "billentry_sub";
    /**
     * Keys in this block follow SUB_ENTRY, the same entry name that XScPoChangeService registers
     * with its own toolbar and change-type field.
     */
    public static final String SUB_MATERIAL = "submaterial";
    public static final String SUB_UNIT = "subunit";
    public static final String SUB_BASE_UNIT = "subbaseunit";
    public static final String QTY_NUMERATOR = "qtynumerator";
    public static final String QTY_DENOMINATOR = "qtydenominator";
    public static final String QTY_TYPE = "qtytype";
    public static final String WASTE_FORMULA = "wasteformula";
    public static final String SCRAP_RATE = "scraprate";

    /**
     * Together with SUB_UNIT and SUB_BASE_UNIT above, this pair gives the quantity in its own unit
     * and in the base unit.
     */
    public static final String SUB_QTY = "subqty";
    public static final String SUB_BASE_QTY = "subbaseqty";
    public static final String QTY_RATIO = "qtyratio";
    public static final String SUB_WAREHOUSE = "subwarehouse";
    public static final String SUB_DELIVER_ORG = "subdeliverorg";
    public static final String SUB_OWNER_TYPE = "subownertype";
    public static final String SUB_OWNER = "subowner";



    /**
     * The bound keys below come in down/up pairs; each quantity bound has a base-unit twin, while
     * the two rate bounds do not.
     */
    public static final String IS_CONTROL_SUB_QTY = "iscontrolsubqty";
    public static final String SUB_RATE_DOWN = "subratedown";
    public static final String SUB_RATE_UP = "subrateup";
    public static final String SUB_QTY_DOWN = "subqtydown";
    public static final String SUB_BASE_QTY_DOWN = "subbaseqtydown";
    public static final String SUB_QTY_UP = "subqtyup";
    public static final String SUB_BASE_QTY_UP = "subbaseqtyup";

    public static final String SUB_AUX_PTY = "subauxpty";
    // 累计领料数量
    public static final String JOIN_SUB_QTY = "joinsubqty";
    /**
     * Base-unit twin of JOIN_SUB_QTY.
     */
    public static final String JOIN_SUB_BASE_QTY = "joinsubbaseqty";

    // 累计领料数量
    public static final String SUB_DEL_QTY = "subdelqty";
    /**
     * Base-unit twin of SUB_DEL_QTY; the same pattern holds for SUB_DEL_RET_QTY and
     * RETURN_SUB_QTY.
     */
    public static final String SUB_DEL_BASE_QTY = "subdelbaseqty";

    public static final String SUB_DEL_RET_QTY = "subdelretqty";
    public static final String SUB_DEL_RET_BASE_QTY = "subdelretbaseqty";


    // 累计退料数量
    public static final String RETURN_SUB_QTY = "returnsubqty";
    public static final String RETURN_SUB_BASE_QTY = "returnsubbaseqty";

    // 委外用料 **************************


    /**
     * 变更类型
     */
    public static final String SUBENTRYCHANGETYPE = "subentrychangetype";




    /**
     * 计付金额
     */
    public static final String JOINPAYAMOUNT = "joinpayamount";
    /**
     * 已付金额
     */
    public static final String PAIDAMOUNT = "paidamount";




    /**
     * The two OP_ keys name operations rather than fields.
     */
    public static final String OP_SHOW_SUB_LIST = "showsublist";
    public static final String OP_DELIVER = "subdeliver";
}
