// 平台替身（kd.bos stand-in）：数据模型接口。发料明细（子分录）的行号在当前物料明细行之内计数
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.FieldProp;

public interface IDataModel {
    Object getValue(String name);

    Object getValue(String name, int rowIndex);

    Object getValue(String name, int subRowIndex, int rowIndex);

    void setValue(String name, Object value);

    void setValue(String name, Object value, int rowIndex);

    void setValue(String name, Object value, int subRowIndex, int rowIndex);

    DynamicObjectCollection getEntryEntity(String entryName);

    DynamicObject getEntryRowEntity(String entryName, int rowIndex);

    int getEntryRowCount(String entryName);

    int getEntryCurrentRowIndex(String entryName);

    FieldProp getProperty(String name);

    DynamicObject getDataEntity(boolean includeEntry);

    MainEntityType getDataEntityType();
}
