// 平台替身（kd.bos stand-in）：幂等键
package kd.bos.kdtx.common.idemponent.properties;

public class IdempotentProperties {
    private final String key;

    public IdempotentProperties(String key) {
        this.key = key;
    }
}
