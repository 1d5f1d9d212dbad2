// 平台替身（kd.bos stand-in）：校验器基类。宿主设置单据、实体标识与校验上下文，调用 validate 后读取各单据的信息
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.entity.ExtendedDataEntity;

public abstract class AbstractValidator {
    protected ExtendedDataEntity[] dataEntities;
    protected String entityKey;
    private ValidateContext validateContext;
    private final Map<ExtendedDataEntity, List<String>> messages = new LinkedHashMap<>();

    public abstract void validate();

    public Set<String> preparePropertys() {
        return new HashSet<>();
    }

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public void setDataEntities(ExtendedDataEntity[] dataEntities) {
        this.dataEntities = dataEntities;
    }

    public void setEntityKey(String entityKey) {
        this.entityKey = entityKey;
    }

    public ValidateContext getValidateContext() {
        return validateContext;
    }

    public void setValidateContext(ValidateContext validateContext) {
        this.validateContext = validateContext;
    }

    /**
     * The level argument is dropped here and only the text is kept, whereas the platform records
     * each message with its error level.
     */
    public void addMessage(ExtendedDataEntity data, String message, ErrorLevel level) {
        messages.computeIfAbsent(data, k -> new ArrayList<>()).add(message);
    }

    public void addErrorMessage(ExtendedDataEntity data, String message) {
        addMessage(data, message, ErrorLevel.Error);
    }

    /** 宿主用：某张单据的校验信息 */
    public List<String> getMessages(ExtendedDataEntity data) {
        return messages.getOrDefault(data, List.of());
    }
}
