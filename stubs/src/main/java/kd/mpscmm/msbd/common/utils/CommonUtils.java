// 供应链公共模块替代实现（kd.mpscmm replacement）：通用判断
package kd.mpscmm.msbd.common.utils;

import java.util.Collection;
import java.util.Map;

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
}
