// 平台替身（kd.bos stand-in）：界面打开方式
package kd.bos.form;

public enum ShowType {
    MainNewTabPage, NewTabPage
}
