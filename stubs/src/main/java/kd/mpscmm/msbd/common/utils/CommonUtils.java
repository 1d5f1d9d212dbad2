// 供应链公共模块替代实现（kd.mpscmm replacement）：通用判断
package kd.mpscmm.msbd.common.utils;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

public class CommonUtils {
    public static boolean isNull(Object value) {
        if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        if (value instanceof Map) {
            return ((Map<?, ?>) value).isEmpty();
        }
        return value == null;
    }

    /** 值是否真正改变：基础资料比较主键，数值比较大小 */
    public static boolean isRealChanged(Object oldValue, Object newValue) {
        Object a = oldValue instanceof DynamicObject ? ((DynamicObject) oldValue).getPkValue() : oldValue;
        Object b = newValue instanceof DynamicObject ? ((DynamicObject) newValue).getPkValue() : newValue;
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString())) != 0;
        }
        return !Objects.equals(a, b);
    }
}
