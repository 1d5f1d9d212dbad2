// 平台替身（kd.bos stand-in）：分布式事务服务结果
package kd.bos.kdtx.common.invoke;

public class DtxResponse {
    private final Boolean success;
    private final String message;

    public DtxResponse(Boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public Boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
