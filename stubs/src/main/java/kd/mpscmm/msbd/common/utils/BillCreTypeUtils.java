// 供应链公共模块替代实现（kd.mpscmm replacement）：引入值（如 {"number": "X"}）转为注明引入属性 importprop 的 Map
package kd.mpscmm.msbd.common.utils;

import java.util.LinkedHashMap;
import java.util.Map;

public class BillCreTypeUtils {
    public static Map<?, ?> format4ImportAndApi(Object value) {
        if (!(value instanceof Map) || ((Map<?, ?>) value).isEmpty()) {
            return null;
        }
        Map<Object, Object> result = new LinkedHashMap<>((Map<?, ?>) value);
        result.putIfAbsent("importprop", result.keySet().iterator().next());
        return result;
    }
}
