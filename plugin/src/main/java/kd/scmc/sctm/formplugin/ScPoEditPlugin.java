/*
 * Drives the edit form of a bill with material rows ("billentry") and, under each, issue-detail
 * rows ("billentry_sub"), keeping the two levels consistent as the user edits, picks F7 values,
 * imports or runs operations. Field changes enter through propertyChanged, which sends each real
 * change to a handler that recomputes detail quantities through ScPoHelper and refreshes only the
 * field keys the helper returns. Programmatic writes are wrapped in stopChange/startChange, a flag
 * in the page cache that makes propertyChanged ignore the changes they cause. Two per-instance
 * maps cache the isInvOrg result and the default owner per org id, so repeated row events skip the
 * lookups. Clearing detail rows after a subtype change is confirmed through a message box whose
 * answer returns in confirmCallBack.
 */
package kd.scmc.sctm.formplugin;

import java.math.BigDecimal;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.StringJoiner;
import java.util.stream.IntStream;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.BeforeImportDataEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.FieldProp;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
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
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListShowParameter;
import kd.mpscmm.msbd.business.helper.OwnerHelper;
import kd.mpscmm.msbd.common.enums.BillStatusEnum;
import kd.mpscmm.msbd.common.utils.BigDecimalUtil;
import kd.mpscmm.msbd.common.utils.CommonUtils;
import kd.mpscmm.mspur.business.PoTplHelper;
import kd.scmc.sctm.business.ScPoHelper;
import kd.scmc.sctm.common.enums.SubType;

/**
 * Registered as both the before-F7 and after-F7 listener, so one instance handles the unit,
 * warehouse and owner pickers on detail rows and the material picker on the main rows.
 */
public class ScPoEditPlugin extends AbstractBillPlugIn implements BeforeF7SelectListener, AfterF7SelectListener {

    // region 常量定义

    /**
     * 确认返回标识 - 投料方式
     */
    private static final String SUB_TYPE_CONFIRM = "subtype_confirm";

    /**
     * 发料明细增行拦截按钮
     */
    private static final String SUB_ADD_ROW_BTN = "addrow_sub";

    // endregion

    // region 成员变量

    private final Map<Long, Boolean> isInvOrgCache = new HashMap<>(32);

    /**
     * Holds 0L for an org that has no default owner, so null here means "not looked up yet"; see
     * getDefaultOwnerFromCache.
     */
    private final Map<Long, Long> orgOwnerCache = new HashMap<>(32);

    // endregion

    // region 事件处理

    @Override
    public void registerListener(EventObject e) {
        // The toolbar click listener is what routes the detail add-row button to beforeItemClick.
        Toolbar subToolbar = this.getControl("toolbar_sub");
        if (subToolbar != null) {
            subToolbar.addItemClickListener(this);
        }

        // Controls missing from the form are skipped inside the helper rather than failing
        // registration.
        this.registerBeforeF7SelectListener("subunit", "subwarehouse", "subowner");

        BasedataEdit materialEdit = (BasedataEdit) this.getControl("material");
        if (materialEdit != null) {
            materialEdit.addAfterF7SelectListener(this);
        }
    }

    /**
     * Fills defaults on rows that already exist when a new bill is created, such as rows carried
     * over from a source bill.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        // Imported bills are left to afterImportData, which applies the same defaults row by row
        // after the data lands.
        if (this.isImport()) {
            return;
        }

        IDataModel model = this.getModel();
        DynamicObjectCollection entry = model.getEntryEntity("billentry");
        if (entry == null || entry.isEmpty()) {
            return;
        }
        // Written straight onto the row objects, not through model.setValue.
        this.initSubType(entry);

        // 为已有的发料明细设置发料组织、发料货主默认值
        if (this.isInvOrg((DynamicObject) model.getValue("org"))) {
            for (DynamicObject row : entry) {
                this.initAllSubDeliverOrg(row);
            }
            // Covers every main row; rows with no detail rows are skipped inside initAllSubOwner.
            this.initAllSubOwner(IntStream.range(0, entry.size()).toArray());
        }
    }

    /**
     * Runs before an F7 list opens on a detail row; the row is the current row of billentry_sub,
     * so every read below is from the row being edited.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        IDataModel model = this.getModel();
        String fieldKey = beforeF7SelectEvent.getProperty().getName();
        ListShowParameter showParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
        int subRowIndex = model.getEntryCurrentRowIndex("billentry_sub");

        switch (fieldKey) {
            case "subunit":
                // Unit choices depend on the component material, so the picker is refused until
                // one is set.
                DynamicObject subMaterial = (DynamicObject) model.getValue("submaterial", subRowIndex);
                if (subMaterial == null) {
                    this.showTipNotification(ResManager.loadKDString("请先选择组件编码。", "ScPoEditPlugin_0", "scmc-sctm"));
                    beforeF7SelectEvent.setCancel(true);
                    return;
                }
                // Narrows the unit list to units valid for this material, given its id and the
                // row's base unit.
                showParameter.getListFilterParameter().getQFilters()
                        .add(PoTplHelper.getUnitF7QFilter((Long) subMaterial.getPkValue(),
                                (DynamicObject) model.getValue("subbaseunit", subRowIndex)));
                break;
            case "subwarehouse":
                // 选择仓库前必须先选择发料组织
                DynamicObject subDeliverOrg = (DynamicObject) model.getValue("subdeliverorg", subRowIndex);
                // Only blocks the picker; no warehouse filter is added here.
                if (subDeliverOrg == null) {
                    this.showTipNotification(ResManager.loadKDString("请先选择发料组织。", "ScPoEditPlugin_1", "scmc-sctm"));
                    beforeF7SelectEvent.setCancel(true);
                }
                break;
            case "subowner":
                String subOwnerType = (String) model.getValue("subownertype", subRowIndex);
                // The deliver org may still be null here; it is passed through to the owner filter
                // as is.
                subDeliverOrg = (DynamicObject) model.getValue("subdeliverorg", subRowIndex);
                showParameter.getListFilterParameter().getQFilters()
                        .add(OwnerHelper.getOwnerF7QFilter(subOwnerType, subDeliverOrg, this.getPageCache()));
                break;
            default:
                break;
        }
    }

    /**
     * Picking several materials at once fills consecutive rows starting at the current one, so the
     * subtype default is written to each of those rows.
     */
    @Override
    public void afterF7Select(AfterF7SelectEvent e) {
        IDataModel model = this.getModel();

        Control source = (Control) e.getSource();
        String key = source.getKey();
        if ("material".equals(key)) {
            int currentRowIndex = e.getCurrentRowIndex();
            ListSelectedRowCollection listSelectedRowCollection = e.getListSelectedRowCollection();
            // The default is taken from the current row's line type only and applied to every
            // selected row.
            String defValue = this.getDefaultSubType((DynamicObject) model.getValue("linetype", currentRowIndex));
            // Suppresses propertyChanged so the subtype writes do not raise the clear-details
            // confirmation for each row.
            this.stopChange();
            for (int i = 0; i < listSelectedRowCollection.size(); i++) {
                // 统一设置投料方式默认值
                model.setValue("subtype", defValue, i + currentRowIndex);
                if (SubType.isNotInput(defValue)) {
                    this.clearSubEntry(i + currentRowIndex);
                }
            }
            this.startChange();
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String name = e.getProperty().getName();
        ChangeData[] changeSet = e.getChangeSet();
        // Set by stopChange while this plugin writes values itself; any change made in that window
        // is ignored.
        String stopChange = this.getPageCache().get("stopChange");
        if ("true".equals(stopChange)) {
            return;
        }

        for (ChangeData changeData : changeSet) {
            Object newValue = changeData.getNewValue();
            Object oldValue = changeData.getOldValue();
            int rowIndex = changeData.getRowIndex();
            // Skips writes that leave the value as it was, so recalculations run only on an actual
            // change.
            if (!CommonUtils.isRealChanged(oldValue, newValue)) {
                // 值未发生变化
                continue;
            }

            switch (name) {
                case "qty":
                    // Row indexes for qty and unit are main-row indexes; the detail-field cases
                    // below receive detail-row indexes within the current parent.
                    this.changeQty(rowIndex);
                    break;
                case "unit":
                    this.changeUnit(rowIndex);
                    break;
                case "subtype":
                    this.changeSubType((String) oldValue, (String) newValue, rowIndex);
                    break;
                case "submaterial":
                    this.changeSubMaterial((DynamicObject) newValue, rowIndex);
                    break;
                case "subqty":
                    // Recomputes the row's upper/lower issue limits from the new quantity, then
                    // falls through because a quantity change also needs the base quantity
                    // recalculated.
                    this.batchUpdateView(ScPoHelper.updateSubQtyUpDown(this.getSubEntryRow(rowIndex), false), rowIndex);
                    // fall through
                case "subunit":
                    this.calcSubBaseQty(rowIndex);
                    break;
                case "qtynumerator":
                case "qtydenominator":
                case "wasteformula":
                case "scraprate":
                    // Any of these four formula inputs changes the detail row's required quantity,
                    // so the whole row is recalculated against its parent.
                    this.calcSubEntryRow(rowIndex);
                    break;
                case "iscontrolsubqty":
                    // 取消控制发料数量时，清空上下限
                    this.clearSubRateUpDown((Boolean) newValue, rowIndex);
                    break;
                case "subrateup":
                    this.batchUpdateView(
                            ScPoHelper.updateSubQtyUpDownByRate(this.getSubEntryRow(rowIndex), true), rowIndex);
                    break;
                case "subratedown":
                    this.batchUpdateView(
                            ScPoHelper.updateSubQtyUpDownByRate(this.getSubEntryRow(rowIndex), false), rowIndex);
                    break;
                case "subdeliverorg":
                    // A new deliver org brings its default owner; a cleared org clears the owner.
                    this.initSubOwner((DynamicObject) newValue, rowIndex);
                    break;
                case "material":
                    // 物料变更时重置投料方式并清空发料明细
                    String defValue = this.getDefaultSubType((DynamicObject) this.getModel().getValue("linetype", rowIndex));
                    // Writes are suppressed so the subtype reset does not ask the clear-details
                    // question; the details are cleared unconditionally right after.
                    this.stopChange();
                    this.getModel().setValue("subtype", defValue, rowIndex);
                    this.clearSubEntry(rowIndex);
                    this.startChange();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Add-row on the detail toolbar needs exactly one selected material row whose subtype allows
     * input; otherwise the click is cancelled with a tip.
     */
    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        String itemKey = evt.getItemKey();

        if (SUB_ADD_ROW_BTN.equals(itemKey)) {
            int[] selectRows = ((EntryGrid) this.getControl("billentry")).getSelectRows();
            if (selectRows == null || selectRows.length != 1) {
                this.showTipNotification(ResManager.loadKDString("请先选择一行物料分录。", "ScPoEditPlugin_2", "scmc-sctm"));
                evt.setCancel(true);
            } else if (this.isLockSubEntry(selectRows[0])) {
                this.showTipNotification(ResManager.loadKDString("投料方式为不投料，发料明细不能增行。", "ScPoEditPlugin_3", "scmc-sctm"));
                evt.setCancel(true);
            }
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        MessageBoxResult result = messageBoxClosedEvent.getResult();
        switch (messageBoxClosedEvent.getCallBackId()) {
            case SUB_TYPE_CONFIRM:
                String param = messageBoxClosedEvent.getCustomVaule();
                // The custom value is "<old subtype>,<row>" as built in changeSubType; splitting
                // at the last comma keeps any comma in the old value, and an empty old value
                // arrives as ",3", giving row 3 and "".
                int splitIndex = param.lastIndexOf(',');
                // 物料分录行号
                int entryRow = Integer.parseInt(param.substring(splitIndex + 1));
                // 原投料方式
                String oldValue = param.substring(0, splitIndex);

                if (MessageBoxResult.Yes.equals(result)) {
                    // 删除单据体子分录
                    this.clearSubEntry(entryRow);
                } else {
                    // 还原当前值
                    IDataModel model = this.getModel();
                    this.stopChange();
                    // Answering No puts back the previous subtype so the details kept on screen
                    // still match it.
                    model.setValue("subtype", oldValue, entryRow);
                    this.startChange();
                }
                break;
            // Only a Yes answer acts; the row index comes from a JSON map under
            // "linetype_rowindex".
            case "callback_linetype":
                if (!MessageBoxResult.Yes.equals(result)) {
                    break;
                }
                Map<String, String> params = SerializationUtils.fromJsonString(messageBoxClosedEvent.getCustomVaule(), Map.class);
                if (params == null || params.isEmpty()) {
                    return;
                }

                int rowIndex = Integer.parseInt(params.get("linetype_rowindex"));
                IDataModel model = this.getModel();
                // The subtype is reset to the default for the row's current line type, and its
                // details are dropped only if that default is not-input.
                String defaultSubType = this.getDefaultSubType((DynamicObject) model.getValue("linetype", rowIndex));
                this.stopChange();
                model.setValue("subtype", defaultSubType, rowIndex);
                if (SubType.isNotInput(defaultSubType)) {
                    // 非投料情况下，直接删除子单据体信息
                    this.clearSubEntry(rowIndex);
                }
                this.startChange();
                break;
            default:
                break;
        }
    }

    @Override
    public void afterAddRow(AfterAddRowEventArgs e) {
        String entryName = e.getEntryProp().getName();
        RowDataEntity[] addRowEntities = e.getRowDataEntities();
        if ("billentry_sub".equals(entryName)) {
            this.initSubEntryRow(addRowEntities);
        } else if ("billentry".equals(entryName)) {
            // 当前组织为存货核算组织时，给子单据体(发料明细) 发料组织、发料货主默认值
            if (this.isInvOrg((DynamicObject) this.getModel().getValue("org"))) {
                // Collects each new main row's index so owners are set by position through the
                // model.
                int[] rowIndexes = new int[addRowEntities.length];
                for (int i = 0; i < addRowEntities.length; i++) {
                    RowDataEntity rowEntity = addRowEntities[i];
                    this.initAllSubDeliverOrg(rowEntity.getDataEntity());
                    rowIndexes[i] = rowEntity.getRowIndex();
                }
                this.initAllSubOwner(rowIndexes);
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // showsublist needs an audited bill and at least one row whose subtype allows input;
        // subdeliver passes every row's id and never cancels.
        String key = ((AbstractOperate) args.getSource()).getOperateKey();
        switch (key) {
            case "showsublist":
                this.beforeShowSubList(args);
                break;
            case "subdeliver":
                this.prepareSubListIds(args, false);
                break;
            default:
                break;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        String key = ((AbstractOperate) args.getSource()).getOperateKey();
        OperationResult operationResult = args.getOperationResult();
        switch (key) {
            case "showsublist":
                // The follow-up form opens only when the operation succeeded and the helper built
                // a show parameter; a null parameter shows nothing.
                if (operationResult.isSuccess()) {
                    Optional.ofNullable(ScPoHelper.getSubTrackDownShowParameter(args))
                            .ifPresent(showParameter -> this.getView().showForm(showParameter));
                }
                break;
            case "subdeliver":
                if (operationResult.isSuccess()) {
                    Optional.ofNullable(ScPoHelper.getImOutShowParameter(args))
                            .ifPresent(showParameter -> this.getView().showForm(showParameter));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeImportData(BeforeImportDataEventArgs e) {
    }

    /**
     * Completes imported rows: rows without a subtype get the default and lose their details if
     * not-input, and rows with one get their details' units, deliver org and owner filled in.
     */
    @Override
    public void afterImportData(ImportDataEventArgs e) {
        IDataModel model = this.getModel();
        DynamicObjectCollection entry = model.getEntryEntity("billentry");
        if (entry == null) {
            return;
        }
        // Looked up once for the whole import rather than per row.
        boolean isInvOrg = this.isInvOrg((DynamicObject) model.getValue("org"));
        for (int i = 0; i < entry.size(); i++) {
            DynamicObject row = entry.get(i);
            String subType = row.getString("subtype");
            if (subType == null) {
                subType = this.getDefaultSubType(row.getDynamicObject("linetype"));
                // Written straight onto the row object, which is why the import path sets defaults
                // itself instead of relying on propertyChanged.
                row.set("subtype", subType);
                if (SubType.isNotInput(subType)) {
                    // 非投料时，直接设置发料明细值为空
                    row.set("billentry_sub", null);
                }
            } else {
                DynamicObjectCollection subEntry = row.getDynamicObjectCollection("billentry_sub");
                if (subEntry != null) {
                    if (isInvOrg) {
                        this.initAllSubDeliverOrg(row);
                    }
                    for (int j = 0; j < subEntry.size(); j++) {
                        DynamicObject subRow = subEntry.get(j);
                        ScPoHelper.updateSubUnit(subRow);
                        DynamicObject subDeliverOrg = subRow.getDynamicObject("subdeliverorg");
                        // An owner given in the import file is kept; a default is applied only
                        // when it is empty and a deliver org exists.
                        if (subRow.getDynamicObject("subowner") == null && subDeliverOrg != null) {
                            // Uses the detail row's own deliver org, not the bill's org, to find
                            // the default owner.
                            this.setSubOwner(this.getDefaultOwnerFromCache((Long) subDeliverOrg.getPkValue()), j, i);
                        }
                    }
                    // Runs after units and owners are filled so the helper's recalculation sees
                    // the completed detail rows.
                    ScPoHelper.updateAllSubEntry(row);
                }
            }
        }
    }

    // endregion

    // region 业务逻辑

    private String getDefaultSubType(DynamicObject lineType) {
        // Expense-item line types always get not-input; every other line type gets the subtype
        // field's configured default, which may be null.
        if (ScPoHelper.isExpenseItemLineType(lineType)) {
            return SubType.NOT_INPUT.getValue();
        }
        return (String) this.getDefaultValue("subtype");
    }

    private void beforeShowSubList(BeforeDoOperationEventArgs args) {
        // Any status other than audited stops the operation with the same tip as having no
        // eligible rows.
        if (!BillStatusEnum.AUDIT.getValue().equals(this.getModel().getValue("billstatus"))) {
            // 单据未审核
            this.showTipNotification(ScPoHelper.getNoPushedMessage());
            args.setCancel(true);
            return;
        }

        if (!this.prepareSubListIds(args, true)) {
            // 没有符合条件的分录行
            this.showTipNotification(ScPoHelper.getNoPushedMessage());
            args.setCancel(true);
        }
    }

    /**
     * Joins the ids of the selected main rows, or of all rows when none are selected, into a comma
     * list stored on the operation under "sctm_scposublist"; example: selected rows with ids 11
     * and 13 give "11,13". Returns true if at least one id was added.
     */
    private boolean prepareSubListIds(BeforeDoOperationEventArgs args, boolean filterSubType) {
        IDataModel model = this.getModel();
        StringJoiner idJoiner = new StringJoiner(",", "", "");
        int[] selectedRowIndexes = ScPoHelper.getSelectedRow(this.getControl("billentry"));
        if (selectedRowIndexes == null || selectedRowIndexes.length == 0) {
            Optional.ofNullable(model.getEntryEntity("billentry"))
                    .ifPresent(entry -> entry.forEach(row -> this.addSubListId(idJoiner, row, filterSubType)));
        } else {
            for (int index : selectedRowIndexes) {
                this.addSubListId(idJoiner, model.getEntryRowEntity("billentry", index), filterSubType);
            }
        }

        ScPoHelper.setCustomParam(args, "sctm_scposublist", idJoiner.toString());

        return idJoiner.length() > 0;
    }

    private void addSubListId(StringJoiner idJoiner, DynamicObject row, boolean filterSubType) {
        // With filterSubType false every row is added; with true, not-input rows are skipped.
        if (!filterSubType || !ScPoHelper.isNotInput(row)) {
            idJoiner.add(row.getPkValue().toString());
        }
    }

    private void showTipNotification(String message) {
        this.getView().showTipNotification(message);
    }

    /**
     * A quantity change on a main row rescales each of its detail rows against the new qty and
     * base qty, then refreshes the group totals.
     */
    private void changeQty(int rowIndex) {
        DynamicObject entryRow = this.getEntryRow(rowIndex);
        if (ScPoHelper.isNotInput(entryRow)) {
            // 不投料时，子分录没有数据，无需处理
            return;
        }

        // Null quantities are replaced through getNotNull before being handed to the helper.
        BigDecimal qty = BigDecimalUtil.getNotNull(entryRow.getBigDecimal("qty"));
        BigDecimal baseQty = BigDecimalUtil.getNotNull(entryRow.getBigDecimal("baseqty"));

        DynamicObjectCollection subEntry = entryRow.getDynamicObjectCollection("billentry_sub");
        if (subEntry == null) {
            return;
        }
        for (int i = 0; i < subEntry.size(); i++) {
            DynamicObject subEntryRow = subEntry.get(i);
            // The three-argument refresh addresses a detail row inside a given main row, because
            // the changed main row need not be the one whose details are shown.
            this.batchUpdateView(ScPoHelper.updateSubEntryRow(subEntryRow, qty, baseQty), i, rowIndex);
        }

        // 更新发料组数量信息
        this.updateSubDelGroupQty(entryRow, rowIndex);
    }

    /**
     * A unit change alters the base quantity, so each detail row's ratio is recomputed from
     * baseqty only.
     */
    private void changeUnit(int rowIndex) {
        DynamicObject entryRow = this.getEntryRow(rowIndex);
        if (ScPoHelper.isNotInput(entryRow)) {
            // 不投料时，子分录没有数据，无需处理
            return;
        }

        BigDecimal baseQty = BigDecimalUtil.getNotNull(entryRow.getBigDecimal("baseqty"));
        DynamicObjectCollection subEntry = entryRow.getDynamicObjectCollection("billentry_sub");
        if (subEntry == null) {
            return;
        }
        for (int i = 0; i < subEntry.size(); i++) {
            DynamicObject subEntryRow = subEntry.get(i);
            this.batchUpdateView(ScPoHelper.updateSubQtyRatio(subEntryRow, baseQty), i, rowIndex);
        }

        // 更新发料组数量信息
        this.updateSubDelGroupQty(entryRow, rowIndex);
    }

    /**
     * The detail row is read from the details of the currently shown parent and recalculated from
     * that parent's qty and base qty.
     */
    private void calcSubEntryRow(int subRowIndex) {
        DynamicObject subEntryRow = this.getModel().getEntryRowEntity("billentry_sub", subRowIndex);
        DynamicObject parent = (DynamicObject) subEntryRow.getParent();

        this.batchUpdateView(ScPoHelper.updateSubEntryRow(subEntryRow,
                parent.getBigDecimal("qty"), parent.getBigDecimal("baseqty")), subRowIndex);

        // 更新发料组数量信息
        int[] selectedRows = ScPoHelper.getSelectedRow(this.getControl("billentry"));
        // Group totals are refreshed on the first selected main row, or row 0 when none is
        // selected.
        this.updateSubDelGroupQty(parent, selectedRows.length == 0 ? 0 : selectedRows[0]);
    }

    private void calcSubBaseQty(int subRowIndex) {
        DynamicObject subEntryRow = this.getModel().getEntryRowEntity("billentry_sub", subRowIndex);
        DynamicObject parent = (DynamicObject) subEntryRow.getParent();

        this.batchUpdateView(
                ScPoHelper.updateSubBaseQty(subEntryRow, parent.getBigDecimal("baseqty")), subRowIndex);

        // 更新发料组数量信息
        int[] selectedRows = ScPoHelper.getSelectedRow(this.getControl("billentry"));
        this.updateSubDelGroupQty(parent, selectedRows.length == 0 ? 0 : selectedRows[0]);
    }

    /**
     * Refreshes each returned key on one row of the current entry context.
     */
    private void batchUpdateView(Set<String> keys, int rowIndex) {
        IFormView view = this.getView();
        for (String key : keys) {
            view.updateView(key, rowIndex);
        }
    }

    private void batchUpdateView(Set<String> keys, int subRowIndex, int rowIndex) {
        IFormView view = this.getView();
        for (String key : keys) {
            view.updateView(key, subRowIndex, rowIndex);
        }
    }

    /**
     * A new component material resets the row's formula fields and limit control to their
     * configured defaults, skipping fields without one, and sets both units to the material's
     * default unit.
     */
    private void changeSubMaterial(DynamicObject newValue, int rowIndex) {
        IDataModel model = this.getModel();

        // 恢复默认设置
        this.stopChange();

        Object defaultQtyNumerator = this.getDefaultValue("qtynumerator");
        if (defaultQtyNumerator != null) {
            model.setValue("qtynumerator", defaultQtyNumerator, rowIndex);
        }
        Object defaultQtyDenominator = this.getDefaultValue("qtydenominator");
        if (defaultQtyDenominator != null) {
            model.setValue("qtydenominator", defaultQtyDenominator, rowIndex);
        }
        Object defaultWasteFormula = this.getDefaultValue("wasteformula");
        if (defaultWasteFormula != null) {
            model.setValue("wasteformula", defaultWasteFormula, rowIndex);
        }
        Object defaultScrapRate = this.getDefaultValue("scraprate");
        if (defaultScrapRate != null) {
            model.setValue("scraprate", defaultScrapRate, rowIndex);
        }

        Object defaultIsControlSubQty = this.getDefaultValue("iscontrolsubqty");
        if (defaultIsControlSubQty != null) {
            model.setValue("iscontrolsubqty", defaultIsControlSubQty, rowIndex);
        }

        // FALSE forces both rates to be cleared regardless of the default limit control just
        // written.
        this.clearSubRateUpDown(Boolean.FALSE, rowIndex);

        this.initSubUnit(newValue, rowIndex);

        this.startChange();

        // 触发计算公式
        this.calcSubEntryRow(rowIndex);
    }

    /**
     * Asks only when switching to not-input while detail rows exist; otherwise the details are
     * left as they are.
     */
    private void changeSubType(String oldValue, String newValue, int rowIndex) {
        // 非投料时需要提示清空投料信息
        if (SubType.isNotInput(newValue) && this.existSubEntry(rowIndex)) {
            ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener(SUB_TYPE_CONFIRM, "");
            this.getView().showConfirm(
                    String.format(ResManager.loadKDString(
                            "修改投料方式为%s，将清除当前发料明细信息，是否确认修改？",
                            "ScPoEditPlugin_4", "scmc-sctm"
                    ), SubType.NOT_INPUT.getName()),
                    null,
                    MessageBoxOptions.YesNo,
                    ConfirmTypes.Default,
                    confirmCallBacks,
                    null,
                    Optional.ofNullable(oldValue).orElse("") + "," + rowIndex);
        }
    }

    private boolean existSubEntry(int entryRowIndex) {
        DynamicObjectCollection subEntry = this.getSubEntry(entryRowIndex);
        return subEntry != null && !subEntry.isEmpty();
    }

    /**
     * Drops all detail rows of the given main row and refreshes the detail grid.
     */
    private void clearSubEntry(int entryRow) {
        DynamicObject row = this.getEntryRow(entryRow);
        row.set("billentry_sub", null);
        this.getView().updateView("billentry_sub");
    }

    private DynamicObjectCollection getSubEntry(int entryRowIndex) {
        return this.getEntryRow(entryRowIndex).getDynamicObjectCollection("billentry_sub");
    }

    private DynamicObject getEntryRow(int entryRowIndex) {
        return this.getModel().getEntryRowEntity("billentry", entryRowIndex);
    }

    private DynamicObject getSubEntryRow(int subEntryRowIndex) {
        return this.getModel().getEntryRowEntity("billentry_sub", subEntryRowIndex);
    }

    /**
     * Only expense-item rows are changed; other rows keep the subtype they already have.
     */
    private void initSubType(DynamicObjectCollection entry) {
        for (DynamicObject row : entry) {
            if (ScPoHelper.isExpenseItemLineType(row.getDynamicObject("linetype"))) {
                row.set("subtype", SubType.NOT_INPUT.getValue());
            }
        }
    }

    /**
     * The base unit and the issue unit both start as the material's default unit.
     */
    private void initSubUnit(DynamicObject subMaterial, int subRowIndex) {
        IDataModel model = this.getModel();
        DynamicObject subBaseUnit = ScPoHelper.getDefaultUnit(subMaterial);
        // 发料基本计量单位
        model.setValue("subbaseunit", subBaseUnit, subRowIndex);
        // 发料计量单位
        model.setValue("subunit", subBaseUnit, subRowIndex);
    }

    /**
     * Defaults are applied only when the bill's org passes isInvOrg, and only to fields still
     * empty, so values supplied with the new row are kept.
     */
    private void initSubEntryRow(RowDataEntity[] rowDataEntities) {
        IDataModel model = this.getModel();
        DynamicObject org = (DynamicObject) model.getValue("org");
        if (!this.isInvOrg(org)) {
            // 当前组织非存货核算组织时不设置发料组织、发料货主的默认值
            return;
        }

        // The bill's org serves as the deliver org for new detail rows, so one owner lookup covers
        // them all.
        Long defaultOwner = getDefaultOwnerFromCache((Long) org.getPkValue());
        for (RowDataEntity dataEntity : rowDataEntities) {
            int index = dataEntity.getRowIndex();
            // 发料组织
            if (model.getValue("subdeliverorg", index) == null) {
                // This write raises propertyChanged for subdeliverorg, which also sets the owner
                // from the org's default.
                model.setValue("subdeliverorg", org, index);
            }
            // 发料货主
            if (defaultOwner != null && model.getValue("subowner", index) == null) {
                this.setSubOwner(defaultOwner, index);
            }

            // 计算发料明细行数量
            this.calcSubEntryRow(index);
        }
    }

    /**
     * Works on the row object directly and fills only empty deliver orgs with the bill's org.
     */
    private void initAllSubDeliverOrg(DynamicObject row) {
        DynamicObjectCollection subEntry = row.getDynamicObjectCollection("billentry_sub");
        if (subEntry == null || subEntry.isEmpty()) {
            // 发料明细无数据，无需处理
            return;
        }
        IDataModel model = this.getModel();

        DynamicObject org = (DynamicObject) model.getValue("org");
        if (org == null) {
            return;
        }
        for (DynamicObject subRow : subEntry) {
            if (subRow.getDynamicObject("subdeliverorg") == null) {
                // 发料组织
                subRow.set("subdeliverorg", org);
            }
        }
    }

    /**
     * Owners are set through the model, which needs main-row indexes, while deliver orgs are set
     * on objects by initAllSubDeliverOrg.
     */
    private void initAllSubOwner(int... rowIndexes) {
        IDataModel model = this.getModel();

        DynamicObject org = (DynamicObject) model.getValue("org");
        if (org == null) {
            return;
        }

        for (int rowIndex : rowIndexes) {
            DynamicObjectCollection subEntry = this.getSubEntry(rowIndex);
            if (subEntry == null || subEntry.isEmpty()) {
                // 发料明细无数据，无需处理
                continue;
            }
            // The owner comes from the bill's org, the same for every row; if there is none the
            // whole loop stops.
            Long defaultOwner = getDefaultOwnerFromCache((Long) org.getPkValue());
            if (defaultOwner == null) {
                return;
            }
            for (int i = 0; i < subEntry.size(); i++) {
                // 发料货主
                this.setSubOwner(defaultOwner, i, rowIndex);
            }
        }
    }

    private void initSubOwner(DynamicObject org, int subRowIndex) {
        // 发料组织为空时清空发料货主
        Long defaultOwner = org == null ? null : getDefaultOwnerFromCache((Long) org.getPkValue());
        this.setSubOwner(defaultOwner, subRowIndex);
    }

    /**
     * The owner is written only when canUpdateSubOwner accepts the row's owner type; passing null
     * clears the owner.
     */
    private void setSubOwner(Long defaultOwner, int subRowIndex) {
        String subOwnerType = (String) this.getModel().getValue("subownertype", subRowIndex);
        if (ScPoHelper.canUpdateSubOwner(subOwnerType)) {
            this.getModel().setValue("subowner", defaultOwner, subRowIndex);
        }
    }

    /**
     * Same rule as above, for a detail row addressed inside a given main row.
     */
    private void setSubOwner(Long defaultOwner, int subRowIndex, int rowIndex) {
        String subOwnerType = (String) this.getModel().getValue("subownertype", subRowIndex, rowIndex);
        if (ScPoHelper.canUpdateSubOwner(subOwnerType)) {
            this.getModel().setValue("subowner", defaultOwner, subRowIndex, rowIndex);
        }
    }

    /**
     * Null org counts as false; each org id is checked once per plugin instance, and the result is
     * kept whether true or false.
     */
    private boolean isInvOrg(DynamicObject org) {
        if (org == null) {
            return false;
        }
        Long orgId = (Long) org.getPkValue();
        Boolean isInvOrg = this.isInvOrgCache.get(orgId);
        if (isInvOrg == null) {
            isInvOrg = ScPoHelper.isInvOrg(orgId);
            this.isInvOrgCache.put(orgId, isInvOrg);
        }

        return isInvOrg;
    }

    private boolean isLockSubEntry(int entryRowIndex) {
        return SubType.isNotInput((String) this.getModel().getValue("subtype", entryRowIndex));
    }

    /**
     * Clears both rates when the limit control is off or null; turning it on leaves them as they
     * are.
     */
    private void clearSubRateUpDown(Boolean isControlSubQty, int rowIndex) {
        if (isControlSubQty == null || !isControlSubQty) {
            IDataModel model = this.getModel();

            model.setValue("subrateup", null, rowIndex);
            model.setValue("subratedown", null, rowIndex);
        }
    }

    // endregion

    // region 工具方法

    private void registerBeforeF7SelectListener(String... controlNames) {
        for (String name : controlNames) {
            Optional.ofNullable(this.getControl(name))
                    .ifPresent(control -> ((BasedataEdit) control).addBeforeF7SelectListener(this));
        }
    }

    /**
     * The flag is a plain true/false, not a counter, so a nested stop/start pair turns handling
     * back on for the outer caller too.
     */
    private void stopChange() {
        this.getPageCache().put("stopChange", "true");
    }

    private void startChange() {
        this.getPageCache().put("stopChange", "false");
    }

    private void updateSubDelGroupQty(DynamicObject row, int rowIndex) {
        this.batchUpdateView(ScPoHelper.updateSubDelGroupQty(row), rowIndex);
    }

    /**
     * Example: org 100 with no default owner stores 0L on the first call and returns null; later
     * calls return null from the cache without another lookup.
     */
    private Long getDefaultOwnerFromCache(Long orgId) {
        if (orgId == null) {
            return null;
        }

        // 缓存中以 0 表示该组织没有默认货主
        Long ownerId = this.orgOwnerCache.get(orgId);
        if (ownerId == null) {
            ownerId = OwnerHelper.getDefaultOwner(orgId);
            this.orgOwnerCache.put(orgId, ownerId == null ? 0L : ownerId);
        } else if (ownerId == 0L) {
            ownerId = null;
        }

        return ownerId;
    }

    /**
     * Returns null if the form has no such field, so callers skip the write.
     */
    private Object getDefaultValue(String propertyName) {
        FieldProp prop = (FieldProp) this.getModel().getProperty(propertyName);
        if (prop == null) {
            return null;
        }
        return prop.getDefValue();
    }

    /**
     * 是否为导入创建的单据
     */
    private boolean isImport() {
        // A "billcretype" entry of "1" in the page cache marks the bill as created by import; a
        // missing cache counts as not imported.
        IPageCache pageCache = this.getPageCache();
        return pageCache != null && "1".equals(pageCache.get("billcretype"));
    }

    // endregion

}
