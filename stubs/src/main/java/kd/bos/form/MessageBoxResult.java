// 平台替身（kd.bos stand-in）：确认框的回答
package kd.bos.form;

public enum MessageBoxResult {
    Yes, No
}
