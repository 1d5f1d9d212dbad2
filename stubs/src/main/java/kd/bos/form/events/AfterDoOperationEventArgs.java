// 平台替身（kd.bos stand-in）：操作执行后事件
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.entity.operate.result.OperationResult;

public class AfterDoOperationEventArgs extends EventObject {
    private static final long serialVersionUID = 1L;
    private final transient OperationResult operationResult;

    public AfterDoOperationEventArgs(Object operate, OperationResult operationResult) {
        super(operate);
        this.operationResult = operationResult;
    }

    public OperationResult getOperationResult() {
        return operationResult;
    }
}
