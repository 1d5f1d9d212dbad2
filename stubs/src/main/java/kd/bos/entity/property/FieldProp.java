// 平台替身（kd.bos stand-in）：字段（或分录）属性，名称与缺省值
package kd.bos.entity.property;

public class FieldProp {
    private final String name;
    private final Object defValue;

    public FieldProp(String name, Object defValue) {
        this.name = name;
        this.defValue = defValue;
    }

    public String getName() {
        return name;
    }

    public Object getDefValue() {
        return defValue;
    }
}
