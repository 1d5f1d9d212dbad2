// 平台替身（kd.bos stand-in）：按实体标识分组的单据集合
package kd.bos.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExtendedDataEntitySet {
    private final Map<String, List<ExtendedDataEntity>> entities = new HashMap<>();

    /** 宿主用：加入某实体的单据 */
    public void add(String entityKey, ExtendedDataEntity entity) {
        entities.computeIfAbsent(entityKey, k -> new ArrayList<>()).add(entity);
    }

    public ExtendedDataEntity[] FindByEntityKey(String entityKey) {
        return entities.getOrDefault(entityKey, List.of()).toArray(new ExtendedDataEntity[0]);
    }
}
