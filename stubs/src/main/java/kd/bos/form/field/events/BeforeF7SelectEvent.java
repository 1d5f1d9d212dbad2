// 平台替身（kd.bos stand-in）：F7 打开前事件：字段、列表打开参数（插件向其列表过滤追加条件），可取消
package kd.bos.form.field.events;

import java.util.EventObject;

import kd.bos.entity.property.FieldProp;
import kd.bos.form.FormShowParameter;

public class BeforeF7SelectEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private final transient FieldProp property;
    private final transient FormShowParameter formShowParameter;
    private boolean cancel;

    public BeforeF7SelectEvent(Object source, FieldProp property, FormShowParameter formShowParameter) {
        super(source);
        this.property = property;
        this.formShowParameter = formShowParameter;
    }

    public FieldProp getProperty() {
        return property;
    }

    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
