// 平台替身（kd.bos stand-in）：分录增行后事件
package kd.bos.entity.datamodel.events;

import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.property.FieldProp;

public class AfterAddRowEventArgs {
    private final FieldProp entryProp;
    private final RowDataEntity[] rowDataEntities;

    public AfterAddRowEventArgs(FieldProp entryProp, RowDataEntity[] rowDataEntities) {
        this.entryProp = entryProp;
        this.rowDataEntities = rowDataEntities;
    }

    public FieldProp getEntryProp() {
        return entryProp;
    }

    public RowDataEntity[] getRowDataEntities() {
        return rowDataEntities;
    }
}
