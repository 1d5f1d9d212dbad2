// 平台替身（kd.bos stand-in）：引入开始事件：数据模型为来源，引入的全部源数据行
package kd.bos.entity.datamodel.events;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

public class InitImportDataEventArgs extends EventObject {
    private static final long serialVersionUID = 1L;
    private final transient List<Map<String, Object>> sourceDataList;

    public InitImportDataEventArgs(Object model, List<Map<String, Object>> sourceDataList) {
        super(model);
        this.sourceDataList = sourceDataList;
    }

    public List<Map<String, Object>> getSourceDataList() {
        return sourceDataList;
    }
}
