/*
 * Builders for the plugin tests. create makes an unsaved entity from alternating property/value
 * pairs, save persists a new or an existing object and returns it, and row adds entry lines.
 * Basedata saves a consistent set of organizations, units, materials and line types, from which po
 * builds an unsaved order.
 */
package kd.scmc.sctm;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 测试数据：在平台替身的存储中准备基础资料与单据
 */
public final class ScPoTestData {

    private ScPoTestData() {
    }

    /**
     * 新建对象（未保存），keyValues 为成对的属性与值
     */
    public static DynamicObject create(String entity, Object... keyValues) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
        set(obj, keyValues);
        return obj;
    }

    public static DynamicObject save(String entity, Object... keyValues) {
        // Creates and saves in one step; the returned object is the one that was saved.
        return save(create(entity, keyValues));
    }

    public static DynamicObject save(DynamicObject obj) {
        SaveServiceHelper.save(new DynamicObject[] {obj});
        return obj;
    }

    public static DynamicObject row(DynamicObject parent, String entry, Object... keyValues) {
        DynamicObject row = parent.getDynamicObjectCollection(entry).addNew();
        set(row, keyValues);
        return row;
    }

    public static void set(DynamicObject obj, Object... keyValues) {
        // keyValues must alternate a String name and its value; an odd length throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keyValues.length; i += 2) {
            obj.set((String) keyValues[i], keyValues[i + 1]);
        }
    }

    public static BigDecimal dec(Object value) {
        return new BigDecimal(value.toString());
    }

    /**
     * 表单与引入用到的基础资料：存货组织（默认货主为核算组织）、单位（1 箱 = 12 个）、组件与物料、行类型
     */
    public static class Basedata {
        public final DynamicObject ownerOrg = save("bos_org", "number", "ACC");
        /**
         * An inventory and purchasing organization whose default owner is ownerOrg.
         */
        public final DynamicObject org = save("bos_org", "number", "INV-" + ownerOrg.getPkValue(), "fisinventory", true, "fispurchase", true,
                "defaultowner", ownerOrg);
        /**
         * Suffixing numbers with a freshly saved primary key keeps the numbers of each Basedata
         * instance distinct within one store.
         */
        public final DynamicObject pcs = save("bd_measureunits", "number", "pcs-" + ownerOrg.getPkValue());
        public final DynamicObject box = save("bd_measureunits", "number", "box-" + ownerOrg.getPkValue());
        public final DynamicObject kg = save("bd_measureunits", "number", "kg-" + ownerOrg.getPkValue());
        public final DynamicObject component = save("bd_material", "number", "C-" + pcs.getPkValue(), "baseunit", pcs);
        /**
         * Its base unit is kg, unlike component, which gives tests a component whose base unit is
         * not pieces.
         */
        public final DynamicObject component2 = save("bd_material", "number", "D-" + pcs.getPkValue(), "baseunit", kg);
        public final DynamicObject master = save("bd_material", "number", "P-" + pcs.getPkValue(), "baseunit", pcs,
                "name", "成品");
        public final DynamicObject material = save("bd_materialpurchaseinfo", "number", master.getString("number"),
                "masterid", master);
        /**
         * Service attribute numbers 1 and 2 make normalLine an ordinary line and expenseLine an
         * expense item line for ScPoHelper.isExpenseItemLineType.
         */
        public final DynamicObject normalLine = save("bd_linetype", "number", "L-" + pcs.getPkValue(),
                "serviceattribute", save("bd_serviceattribute", "number", "1"));
        public final DynamicObject expenseLine = save("bd_linetype", "number", "E-" + pcs.getPkValue(),
                "serviceattribute", save("bd_serviceattribute", "number", "2"));

        public Basedata() {
            // Field initializers run before this constructor body, so component and box already
            // exist; 12/1 means 1 box = 12 pieces.
            save("bd_multimeasureunit", "material", component, "unit", box, "numerator", dec(12), "denominator", dec(1));
        }

        /**
         * 新订单：物料明细一行（10 个），其下组件一行（用量 2/1，损耗率 10%）
         */
        public DynamicObject po() {
            // Unsaved, in status A. With qty 10, usage 2/1 and scrap 10%, the issue quantity
            // computes to 2 × 10 × 1.1 = 22, with limits of 24.2 and 20.9.
            DynamicObject bill = create("sctm_scpo", "org", org, "billstatus", "A");
            DynamicObject row = row(bill, "billentry", "linetype", normalLine, "material", material, "unit", pcs,
                    "baseunit", pcs, "qty", dec(10), "baseqty", dec(10));
            row(row, "billentry_sub", "submaterial", component, "subunit", pcs, "subbaseunit", pcs,
                    "qtynumerator", dec(2), "qtydenominator", dec(1), "scraprate", dec(10), "subrateup", dec(10),
                    "subratedown", dec(5));
            return bill;
        }
    }
}
