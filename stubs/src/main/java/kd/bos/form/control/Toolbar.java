// 平台替身（kd.bos stand-in）：工具栏，持有按钮点击监听
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.ItemClickListener;

public class Toolbar extends Control {
    private final List<ItemClickListener> listeners = new ArrayList<>();

    public Toolbar(String key) {
        super(key);
    }

    public void addItemClickListener(ItemClickListener listener) {
        listeners.add(listener);
    }

    public List<ItemClickListener> getItemClickListeners() {
        return listeners;
    }
}
