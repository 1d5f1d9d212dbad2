// 平台替身（kd.bos stand-in）：分布式事务补偿服务基类，宿主调用 doExecute
package kd.bos.kdtx.sdk.ext.provider;

import kd.bos.kdtx.common.invoke.DtxResponse;

public abstract class BaseECService {
    public abstract DtxResponse doExecute(Object param, Object lastReturn);
}
