// 平台替身（kd.bos stand-in）：一行源数据引入后的事件
package kd.bos.entity.datamodel.events;

import java.util.EventObject;
import java.util.Map;

public class ImportDataEventArgs extends EventObject {
    private static final long serialVersionUID = 1L;
    private final transient Map<String, Object> sourceData;

    public ImportDataEventArgs(Object model, Map<String, Object> sourceData) {
        super(model);
        this.sourceData = sourceData;
    }

    public Map<String, Object> getSourceData() {
        return sourceData;
    }
}
