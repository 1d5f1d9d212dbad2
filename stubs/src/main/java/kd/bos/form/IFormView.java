// 平台替身（kd.bos stand-in）：表单视图接口
package kd.bos.form;

import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {
    IDataModel getModel();

    Control getControl(String key);

    IPageCache getPageCache();

    FormShowParameter getFormShowParameter();

    String getEntityId();

    void showTipNotification(String message);

    void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes confirmType,
            ConfirmCallBackListener callBack, Map<Integer, String> btnNames, String customValue);

    void showForm(FormShowParameter parameter);

    void updateView(String key);

    void updateView(String key, int rowIndex);

    void updateView(String key, int subRowIndex, int rowIndex);
}
