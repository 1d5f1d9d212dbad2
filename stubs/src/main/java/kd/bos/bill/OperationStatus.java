// 平台替身（kd.bos stand-in）：单据界面状态
package kd.bos.bill;

public enum OperationStatus {
    ADDNEW, VIEW
}
