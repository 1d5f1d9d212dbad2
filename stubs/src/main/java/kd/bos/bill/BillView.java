// 平台替身（kd.bos stand-in）：单据界面。宿主以新单或存储中的单据打开，代用户操作（改值、F7、增行、选行、
// 点按钮、执行操作、回答确认框、引入：每行源数据一张新单并保存），并读回界面显示的提示、确认框与打开的界面
package kd.bos.bill;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.BillModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BeforeImportDataEventArgs;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;
import kd.bos.entity.datamodel.events.InitImportDataEventArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class BillView implements IFormView {
    private final List<AbstractFormPlugin> plugins;
    private BillModel model;
    private final BillShowParameter showParameter = new BillShowParameter();
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, String> cache = new HashMap<>();
    private final List<String> tips = new ArrayList<>();
    private final List<String> confirms = new ArrayList<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private MessageBoxClosedEvent pendingConfirm;

    private BillView(DynamicObject bill, AbstractFormPlugin... plugins) {
        this.plugins = List.of(plugins);
        this.model = new BillModel(bill, this.plugins);
        showParameter.setFormId(getEntityId());
        for (AbstractFormPlugin plugin : plugins) {
            plugin.setView(this);
        }
        this.plugins.forEach(plugin -> plugin.registerListener(new EventObject(this)));
    }

    /** 新单（可带有分录行，如由上游单据生成）：设置缺省值后触发 afterCreateNewData */
    public static BillView create(DynamicObject bill, AbstractFormPlugin... plugins) {
        BillView view = new BillView(bill, plugins);
        view.showParameter.setStatus(OperationStatus.ADDNEW);
        view.model.applyDefaults();
        view.plugins.forEach(plugin -> plugin.afterCreateNewData(new EventObject(view)));
        return view;
    }

    /** 打开存储中的单据 */
    public static BillView open(String entity, Object pk, AbstractFormPlugin... plugins) {
        return new BillView(BusinessDataServiceHelper.loadSingleFromCache(pk, entity), plugins);
    }

    @Override
    public BillModel getModel() {
        return model;
    }

    @Override
    public Control getControl(String key) {
        return controls.computeIfAbsent(key, k -> model.isEntry(k) ? new EntryGrid(k)
                : model.isBasedata(k) ? new BasedataEdit(k) : model.isToolbar(k) ? new Toolbar(k) : null);
    }

    @Override
    public IPageCache getPageCache() {
        return new IPageCache() {
            @Override
            public String get(String key) {
                return cache.get(key);
            }

            @Override
            public void put(String key, String value) {
                cache.put(key, value);
            }
        };
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return showParameter;
    }

    @Override
    public String getEntityId() {
        return model.getDataEntityType().getName();
    }

    @Override
    public void showTipNotification(String message) {
        tips.add(message);
    }

    @Override
    public void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes confirmType,
            ConfirmCallBackListener callBack, Map<Integer, String> btnNames, String customValue) {
        // The platform shows a dialog; this stub shows nothing and ignores detail, options,
        // confirm type and button names. It keeps only the message, and the new callback replaces
        // any earlier pending one.
        confirms.add(message);
        pendingConfirm = new MessageBoxClosedEvent(callBack.getCallBackId(), null, customValue);
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        shownForms.add(parameter);
    }

    @Override
    public void updateView(String key) {
        // 刷新界面：替身没有界面可画
    }

    @Override
    public void updateView(String key, int rowIndex) {
        // 刷新界面：替身没有界面可画
    }

    @Override
    public void updateView(String key, int subRowIndex, int rowIndex) {
        // 刷新界面：替身没有界面可画
    }

    public List<String> getTips() {
        return tips;
    }

    public List<String> getConfirms() {
        return confirms;
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    /** 用户在分录表格中选中行 */
    public void selectRows(String entryName, int... rows) {
        ((EntryGrid) getControl(entryName)).selectRows(rows);
    }

    /** 用户点击工具栏按钮；返回 false 表示被插件取消，宿主不再执行按钮的动作 */
    public boolean clickItem(String toolbarKey, String itemKey) {
        Toolbar toolbar = (Toolbar) getControl(toolbarKey);
        BeforeItemClickEvent evt = new BeforeItemClickEvent(toolbar, itemKey);
        toolbar.getItemClickListeners().forEach(listener -> listener.beforeItemClick(evt));
        return !evt.isCancel();
    }

    /** 用户在某分录行打开字段的 F7 并选中 pkValues（从该行起逐行填入，不够时增行）；返回打开前事件 */
    public BeforeF7SelectEvent selectF7(String fieldKey, int rowIndex, Object... pkValues) {
        BasedataEdit edit = (BasedataEdit) getControl(fieldKey);
        String entryName = model.entryOf(fieldKey);
        model.setEntryCurrentRowIndex(entryName, rowIndex);
        BeforeF7SelectEvent before = new BeforeF7SelectEvent(edit, model.getProperty(fieldKey), new ListShowParameter());
        edit.getBeforeF7SelectListeners().forEach(listener -> listener.beforeF7Select(before));
        if (before.isCancel() || pkValues.length == 0) {
            return before;
        }
        for (int i = 0; i < pkValues.length; i++) {
            if (rowIndex + i >= model.getEntryRowCount(entryName)) {
                model.createNewEntryRow(entryName);
            }
            model.setValue(fieldKey, pkValues[i], rowIndex + i);
        }
        model.setEntryCurrentRowIndex(entryName, rowIndex);
        AfterF7SelectEvent after = new AfterF7SelectEvent(edit, rowIndex, new ListSelectedRowCollection(pkValues));
        edit.getAfterF7SelectListeners().forEach(listener -> listener.afterF7Select(after));
        return before;
    }

    /** 执行操作：操作前事件可取消；未取消时触发操作后事件 */
    public OperationResult invokeOperation(String operateKey) {
        // The platform runs the operation itself, with its validators and service; this stub only
        // fires beforeDoOperation and afterDoOperation, and success just means no plugin
        // cancelled.
        AbstractOperate operate = new AbstractOperate(operateKey) {
        };
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
        plugins.forEach(plugin -> plugin.beforeDoOperation(before));
        OperationResult result = new OperationResult(!before.isCancel());
        if (result.isSuccess()) {
            AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(operate, result);
            plugins.forEach(plugin -> plugin.afterDoOperation(after));
        }
        return result;
    }

    /** 用户回答最近一次确认框 */
    public void answerConfirm(MessageBoxResult result) {
        confirmCallBack(pendingConfirm.getCallBackId(), result, pendingConfirm.getCustomVaule());
    }

    /** 确认框关闭：回调每个插件 */
    public void confirmCallBack(String callBackId, MessageBoxResult result, String customValue) {
        MessageBoxClosedEvent event = new MessageBoxClosedEvent(callBackId, result, customValue);
        plugins.forEach(plugin -> plugin.confirmCallBack(event));
    }

    /**
     * 引入：initImportData 一次；每行源数据是一张新单（缺省值、afterCreateNewData），再 beforeImportData；
     * 未取消则按源数据填写单据，按需 afterImportData，并保存到存储。事件源为该单的数据模型
     */
    public List<BeforeImportDataEventArgs> importData(List<Map<String, Object>> sourceDataList) {
        InitImportDataEventArgs init = new InitImportDataEventArgs(model, sourceDataList);
        plugins.forEach(plugin -> plugin.initImportData(init));
        List<BeforeImportDataEventArgs> results = new ArrayList<>();
        for (Map<String, Object> sourceData : sourceDataList) {
            model = new BillModel(BusinessDataServiceHelper.newDynamicObject(getEntityId()), plugins);
            model.applyDefaults();
            plugins.forEach(plugin -> plugin.afterCreateNewData(new EventObject(this)));
            BeforeImportDataEventArgs before = new BeforeImportDataEventArgs(model, sourceData);
            plugins.forEach(plugin -> plugin.beforeImportData(before));
            results.add(before);
            if (!before.isCancel()) {
                model.fill(sourceData);
                if (before.isFireAfterImportData()) {
                    ImportDataEventArgs after = new ImportDataEventArgs(model, sourceData);
                    plugins.forEach(plugin -> plugin.afterImportData(after));
                }
                SaveServiceHelper.save(new DynamicObject[] {model.getDataEntity(true)});
            }
        }
        return results;
    }
}
