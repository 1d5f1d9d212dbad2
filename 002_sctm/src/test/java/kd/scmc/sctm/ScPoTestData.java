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
        for (int i = 0; i < keyValues.length; i += 2) {
            obj.set((String) keyValues[i], keyValues[i + 1]);
        }
    }

    public static BigDecimal dec(Object value) {
        return new BigDecimal(value.toString());
    }
}
