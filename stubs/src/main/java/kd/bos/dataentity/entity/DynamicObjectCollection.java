// 平台替身（kd.bos stand-in）：分录行集合
package kd.bos.dataentity.entity;

import java.util.ArrayList;

import kd.bos.entity.MainEntityType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    private static final long serialVersionUID = 1L;
    private final transient DynamicObject parent;
    private final String name;

    public DynamicObjectCollection(DynamicObject parent, String name) {
        this.parent = parent;
        this.name = name;
    }

    /** 新增一行，序号 seq 从 1 开始 */
    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(new MainEntityType(name, null));
        row.set("seq", size() + 1);
        add(row);
        return row;
    }

    @Override
    public boolean add(DynamicObject row) {
        row.setParent(parent);
        return super.add(row);
    }

    DynamicObjectCollection copyTo(DynamicObject owner) {
        DynamicObjectCollection copy = new DynamicObjectCollection(owner, name);
        for (DynamicObject row : this) {
            copy.add(row.copy());
        }
        return copy;
    }
}
