// 平台替身（kd.bos stand-in）：确认框按钮
package kd.bos.form;

public enum MessageBoxOptions {
    YesNo
}
