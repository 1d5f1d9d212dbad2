/*
 * Saves a few master data records and one subcontract purchase order, then runs the order's code
 * in three steps. First it opens the order in a BillView with the edit and import plugins, doubles
 * row 0's quantity, and prints the component row before and after. Next it runs two validators on
 * the view's current data and prints their messages. Last it calls the settlement write-back
 * service by name and re-reads the stored order to print its paid amounts.
 */
package kd.scmc.sctm.example;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import kd.bos.bill.BillView;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ValidateContext;
import kd.bos.kdtx.common.CommonParam;
import kd.bos.kdtx.common.invoke.DtxResponse;
import kd.bos.kdtx.sdk.ext.provider.BaseECService;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scmc.sctm.formplugin.ScPoEditPlugin;
import kd.scmc.sctm.formplugin.ScPoImportPlugin;
import kd.scmc.sctm.servicehelper.ServiceFactory;
import kd.scmc.sctm.validator.ScPoAllowOverPayValidator;
import kd.scmc.sctm.validator.ScPoSubEntryValidator;

/**
 * 示例：代替平台（宿主）调用委外采购订单的插件与服务。
 * 在平台替身的存储中准备基础资料与一张委外采购订单，然后在单据界面修改数量、运行两个校验器、调用结算反写服务。
 */
public class ScPoExample {

    public static void main(String[] args) {
        Logger.getLogger("").setLevel(Level.WARNING);

        // 基础资料：存货组织（默认货主为核算组织）、计量单位、组件、物料
        DynamicObject owner = save("bos_org", "number", "ACC");
        // owner is saved first so that this inventory org can hold it as its defaultowner
        // reference.
        DynamicObject org = save("bos_org", "number", "INV", "fisinventory", true, "defaultowner", owner);
        DynamicObject pcs = save("bd_measureunits", "number", "pcs");
        DynamicObject component = save("bd_material", "number", "C-01", "baseunit", pcs);
        // The row's material field takes this purchase-info record, which points through masterid
        // to a separate bd_material that is also numbered P-01.
        DynamicObject material = save("bd_materialpurchaseinfo", "number", "P-01",
                "masterid", save("bd_material", "number", "P-01", "baseunit", pcs));

        // 委外采购订单：物料明细 10 个（单价 0，收货上限 24），组件用量 2/1、损耗率 10%、上限比例 10%，付款计划预付 500
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("sctm_scpo");
        set(bill, "billno", "SCPO-0001", "org", org, "billstatus", "C", "isallowoverpay", false,
                "totalallamount", new BigDecimal("1130"));
        DynamicObject row = bill.getDynamicObjectCollection("billentry").addNew();
        set(row, "material", material, "unit", pcs, "baseunit", pcs, "qty", BigDecimal.TEN, "baseqty", BigDecimal.TEN,
                "subtype", "1", "price", BigDecimal.ZERO, "receivebaseqtyup", new BigDecimal("24"),
                "entrysettleorg", org);
        set(row.getDynamicObjectCollection("billentry_sub").addNew(), "submaterial", component, "subunit", pcs,
                "subbaseunit", pcs, "qtynumerator", new BigDecimal("2"), "qtydenominator", BigDecimal.ONE,
                "scraprate", BigDecimal.TEN, "subrateup", BigDecimal.TEN, "subownertype", "bos_org", "subqty", new BigDecimal("22"));
        set(bill.getDynamicObjectCollection("billentry_pay").addNew(), "payamount", new BigDecimal("500"),
                "isprepay", true);
        // Only bill is passed to save; the material, component and payment rows are not saved on
        // their own but sit in bill's collections.
        SaveServiceHelper.save(new DynamicObject[] {bill});

        // 1. 单据界面：用户把数量（基本数量）改为 20，发料明细随之重算
        BillView view = BillView.open("sctm_scpo", bill.getPkValue(), new ScPoEditPlugin(), new ScPoImportPlugin());
        // sub comes from the view's model rather than from bill, so both prints read the model's
        // values, including those after the quantity edits.
        DynamicObject sub = view.getModel().getEntryRowEntity("billentry_sub", 0);
        System.out.println("发料数量（数量 10）：" + plain(sub.getBigDecimal("subqty")));
        view.getModel().setValue("baseqty", new BigDecimal("20"), 0);
        view.getModel().setValue("qty", new BigDecimal("20"), 0);
        System.out.println("发料数量（数量 20）：" + plain(sub.getBigDecimal("subqty"))
                + "，上限 " + plain(sub.getBigDecimal("subqtyup")) + "，用量比例 " + plain(sub.getBigDecimal("qtyratio")));

        // 2. 保存前的校验器
        ExtendedDataEntity data = new ExtendedDataEntity(view.getModel().getDataEntity(true));
        // Both validators receive the same ExtendedDataEntity wrapping the view's data, so they
        // see the edited quantity of 20 rather than the stored 10.
        for (AbstractValidator validator : List.of(new ScPoSubEntryValidator(), new ScPoAllowOverPayValidator())) {
            // Data, entity key and context are set before validate(); each validator gets its own
            // ValidateContext over a new sctm_scpo MainEntityType.
            validator.setDataEntities(new ExtendedDataEntity[] {data});
            validator.setEntityKey("sctm_scpo");
            validator.setValidateContext(new ValidateContext(new MainEntityType("sctm_scpo", "sctm")));
            validator.validate();
            List<String> messages = validator.getMessages(data);
            System.out.println(validator.getClass().getSimpleName() + "：" + (messages.isEmpty() ? "无" : messages));
        }

        // 3. 结算反写：应付付款结算，预付款单 300
        Map<String, Object> settle = new HashMap<>();
        settle.put("paybill_paytype_biztype", "202");
        settle.put("apbill_mainbillentity", "sctm_scpo");
        settle.put("apbill_mainbillid", bill.getPkValue());
        settle.put("apbill_mainbillentryid", row.getPkValue());
        settle.put("settleorgid", org.getPkValue());
        settle.put("amount", new BigDecimal("300"));
        CommonParam param = new CommonParam();
        param.put("settleRelation", "appaysettle");
        param.put("list", List.of(settle));
        // The service is fetched by name and cast to BaseECService, so a service of another type
        // fails here with ClassCastException; the second argument is null.
        DtxResponse response = ((BaseECService) ServiceFactory.getService("WbPayAmount4SctmService"))
                .doExecute(param, null);
        // The order is re-read from the store instead of using bill, the object built above, so
        // the printout shows what the service saved.
        DynamicObject stored = BusinessDataServiceHelper.loadSingleFromCache(bill.getPkValue(), "sctm_scpo");
        System.out.println("结算反写：" + response.getMessage() + "，已付金额 " + plain(stored.getBigDecimal("paidallamount"))
                + "，已预付金额 " + plain(stored.getBigDecimal("paidpreallamount")));
    }

    private static DynamicObject save(String entity, Object... keyValues) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
        set(obj, keyValues);
        SaveServiceHelper.save(new DynamicObject[] {obj});
        return obj;
    }

    /**
     * keyValues alternates field name and value; an odd count throws
     * ArrayIndexOutOfBoundsException, a non-String key throws ClassCastException, and a repeated
     * key is set twice, the later value last.
     */
    private static void set(DynamicObject obj, Object... keyValues) {
        for (int i = 0; i < keyValues.length; i += 2) {
            obj.set((String) keyValues[i], keyValues[i + 1]);
        }
    }

    /**
     * Null prints as "-"; otherwise trailing zeros are dropped and toPlainString avoids exponents,
     * so 22.00 gives "22" and 1130, which stripping turns into 1.13E+3, gives "1130".
     */
    private static String plain(BigDecimal value) {
        return value == null ? "-" : value.stripTrailingZeros().toPlainString();
    }
}
