// 供应链公共模块替代实现（kd.mpscmm replacement）：变更模型服务基类，变更模型从中读取各分录的标识与按钮
package kd.mpscmm.msbd.changemodel.business.service;

import java.util.Map;

public abstract class XBillChangeService {
    /** 键为分录标识，值为该分录的工具栏、增删改按钮、变更类型与源行字段 */
    public abstract Map<String, Map<String, String>> getXBillEntryAndOp();
}
