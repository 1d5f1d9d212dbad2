/*
 * Collects entity ids, grouped by region into this module's own sctm_ forms and the bos_, bd_ and
 * im_ entities of other modules that it refers to.
 */
package kd.scmc.sctm.common.consts;

/**
 * Holds only string constants, and each value must stay identical to its entity's id, since
 * ShowFormHelper opens forms by these ids.
 */
public class SctmEntityConst {

    // region sctm
    // 参数设置
    public static final String ENTITY_PARAMSETUP = "sctm_paramsetup";
    /**
     * Same value as ScPoConst.BILL_NAME; SubListHelper passes it to ShowFormHelper to open one
     * order or a list of orders.
     */
    public static final String ENTITY_SCPO = "sctm_scpo";
    // 委外加工采购订单用料
    public static final String ENTITY_SCPOSUBLIST = "sctm_scposublist";
    // 异动采购订单审核单
    public static final String ENTITY_XSCPO = "sctm_xscpo";
    // 异动委外采购订单单据变更日志
    public static final String ENTITY_XSCPOLOG = "sctm_xscpolog";
    // endregion

    // region bos
    // 组织
    public static final String ENTITY_ORG = "bos_org";
    // 用户
    public static final String ENTITY_USER = "bos_user";
    // 单据类型
    public static final String ENTITY_BILLTYPE = "bos_billtype";
    // endregion

    // region bd
    // 业务类型
    public static final String ENTITY_BIZTYPE = "bd_biztype";
    // 业务流向
    public static final String ENTITY_LINETYPE = "bd_linetype";
    // 辅助属性值
    public static final String ENTITY_SERVICEATTRIBUTE = "bd_serviceattribute";
    // 单据类型参数
    public static final String ENTITY_BILLTYPEPARAMETER = "bd_billtypeparameter";
    // 操作员组
    public static final String ENTITY_OPERATORGROUP = "bd_operatorgroup";
    // 操作员分配
    public static final String ENTITY_OPERATOR = "bd_operator";
    // 物料
    public static final String ENTITY_MATERIAL = "bd_material";
    // 物料采购信息
    public static final String ENTITY_MATERIALPURINFO = "bd_materialpurchaseinfo";
    // 供应商
    public static final String ENTITY_SUPPLIER = "bd_supplier";
    // 仓库
    public static final String ENTITY_WAREHOUSE = "bd_warehouse";
    // endregion

    // region im
    // 委外出库单
    public static final String IM_OS_MATERIAL_REQ_OUT_BILL = "im_osmaterialreqoutbill";
    // endregion
}
