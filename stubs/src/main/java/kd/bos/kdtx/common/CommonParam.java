// 平台替身（kd.bos stand-in）：分布式事务服务参数
package kd.bos.kdtx.common;

import java.util.HashMap;
import java.util.Map;

public class CommonParam {
    private final Map<String, Object> params = new HashMap<>();

    public void put(String key, Object value) {
        params.put(key, value);
    }

    public Map<String, Object> getAll() {
        return params;
    }
}
