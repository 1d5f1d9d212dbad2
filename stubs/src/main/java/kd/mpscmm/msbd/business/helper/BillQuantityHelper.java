// 供应链公共模块替代实现（kd.mpscmm replacement）：按物料的单位换算（存储中的 bd_multimeasureunit：
// material 物料, unit 计量单位, numerator/denominator 即 1 unit = numerator/denominator 基本单位）换算数量
package kd.mpscmm.msbd.business.helper;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MemoryStore;

public class BillQuantityHelper {
    public static BigDecimal getDesQtyConv(Long materialId, DynamicObject srcUnit, BigDecimal srcQty,
            DynamicObject desUnit) {
        if (srcQty == null || srcUnit.getPkValue().equals(desUnit.getPkValue())) {
            return srcQty;
        }
        BigDecimal[] src = toBase(materialId, srcUnit);
        BigDecimal[] des = toBase(materialId, desUnit);
        return srcQty.multiply(src[0]).multiply(des[1])
                .divide(src[1].multiply(des[0]), MathContext.DECIMAL64);
    }

    /** 1 个该单位等于多少基本单位：{分子, 分母} */
    private static BigDecimal[] toBase(Long materialId, DynamicObject unit) {
        List<DynamicObject> materials = MemoryStore.find("bd_material", new QFilter("id", "=", materialId));
        if (!materials.isEmpty() && QFilter.same(unit.getPkValue(), materials.get(0).getLong("baseunit"))) {
            return new BigDecimal[] {BigDecimal.ONE, BigDecimal.ONE};
        }
        List<DynamicObject> convs = MemoryStore.find("bd_multimeasureunit",
                new QFilter("material", "=", materialId), new QFilter("unit", "=", unit.getPkValue()));
        if (convs.isEmpty()) {
            throw new KDException("物料" + materialId + "没有计量单位" + unit.getPkValue() + "的换算关系");
        }
        return new BigDecimal[] {convs.get(0).getBigDecimal("numerator"), convs.get(0).getBigDecimal("denominator")};
    }
}
