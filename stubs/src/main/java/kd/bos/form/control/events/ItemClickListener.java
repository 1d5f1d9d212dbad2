// 平台替身（kd.bos stand-in）：按钮点击监听
package kd.bos.form.control.events;

public interface ItemClickListener {
    default void beforeItemClick(BeforeItemClickEvent evt) {
    }
}
