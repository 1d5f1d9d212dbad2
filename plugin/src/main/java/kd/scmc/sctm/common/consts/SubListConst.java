/*
 * Keys of the sctm_scposublist form, the same id as SctmEntityConst.ENTITY_SCPOSUBLIST: its scpo
 * fields, billentry entry and showorder operation.
 */
package kd.scmc.sctm.common.consts;

public class SubListConst {
    public static final String BILL_NAME = "sctm_scposublist";

    public static final String SC_PO = "scpo";
    public static final String PO_BILL_NO = "scpo_billno";
    public static final String DT = "billentry";

    public static final String OP_SHOW_ORDER = "showorder";
}
