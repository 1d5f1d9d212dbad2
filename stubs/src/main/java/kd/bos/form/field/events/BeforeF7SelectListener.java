// 平台替身（kd.bos stand-in）：F7 打开前监听
package kd.bos.form.field.events;

public interface BeforeF7SelectListener {
    void beforeF7Select(BeforeF7SelectEvent e);
}
