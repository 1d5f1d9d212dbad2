// 平台替身（kd.bos stand-in）：字段值改变事件
package kd.bos.entity.datamodel.events;

import kd.bos.entity.property.FieldProp;

public class PropertyChangedArgs {
    private final FieldProp property;
    private final ChangeData[] changeSet;

    public PropertyChangedArgs(FieldProp property, ChangeData... changeSet) {
        this.property = property;
        this.changeSet = changeSet;
    }

    public FieldProp getProperty() {
        return property;
    }

    public ChangeData[] getChangeSet() {
        return changeSet;
    }
}
