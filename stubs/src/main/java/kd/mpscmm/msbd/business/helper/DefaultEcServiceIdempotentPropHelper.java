// 供应链公共模块替代实现（kd.mpscmm replacement）：由服务名与参数生成幂等键
package kd.mpscmm.msbd.business.helper;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.kdtx.common.idemponent.properties.IdempotentProperties;

public class DefaultEcServiceIdempotentPropHelper {
    public static IdempotentProperties generate(String serviceName, Object param) {
        byte[] content = SerializationUtils.toJsonString(param).getBytes(StandardCharsets.UTF_8);
        return new IdempotentProperties(serviceName + "#" + UUID.nameUUIDFromBytes(content));
    }
}
