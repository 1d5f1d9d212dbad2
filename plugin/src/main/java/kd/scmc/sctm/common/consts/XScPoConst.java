/*
 * Two field keys naming a source bill's id and entity.
 */
package kd.scmc.sctm.common.consts;

public class XScPoConst {
    public static final String SOURCE_BILL_ID = "sourcebillid";
    public static final String SOURCE_BILL_ENTITY = "sourcebillentity";
}
