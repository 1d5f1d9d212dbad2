// 平台替身（kd.bos stand-in）：幂等服务接口
package kd.bos.kdtx.common.idemponent.service;

import kd.bos.kdtx.common.idemponent.properties.IdempotentProperties;

public interface IdempotentService {
    IdempotentProperties getIdempotentProperties(Object param, Object lastReturn);
}
