// 平台替身（kd.bos stand-in）：一行源数据引入前的事件：可取消，取消信息按物料明细行与发料明细行记录
package kd.bos.entity.datamodel.events;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BeforeImportDataEventArgs extends ImportDataEventArgs {
    private static final long serialVersionUID = 1L;
    private boolean cancel;
    private boolean fireAfterImportData = true;
    private final Map<String, List<String>> cancelMessages = new LinkedHashMap<>();

    public BeforeImportDataEventArgs(Object model, Map<String, Object> sourceData) {
        super(model, sourceData);
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public boolean isFireAfterImportData() {
        return fireAfterImportData;
    }

    public void setFireAfterImportData(boolean fireAfterImportData) {
        this.fireAfterImportData = fireAfterImportData;
    }

    public void addCancelMessage(int entryRow, int subEntryRow, String message) {
        cancelMessages.computeIfAbsent(entryRow + "," + subEntryRow, k -> new ArrayList<>()).add(message);
    }

    /** 宿主用：取消信息，键为 "物料明细行,发料明细行"，值为该行依次记下的信息 */
    public Map<String, List<String>> getCancelMessages() {
        return cancelMessages;
    }
}
