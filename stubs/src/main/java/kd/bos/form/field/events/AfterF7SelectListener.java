// 平台替身（kd.bos stand-in）：F7 选择后监听
package kd.bos.form.field.events;

public interface AfterF7SelectListener {
    void afterF7Select(AfterF7SelectEvent e);
}
