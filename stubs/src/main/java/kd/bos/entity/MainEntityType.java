// 平台替身（kd.bos stand-in）：实体类型，只有标识与所属应用
package kd.bos.entity;

public class MainEntityType {
    private final String name;
    private final String appId;

    public MainEntityType(String name, String appId) {
        this.name = name;
        this.appId = appId;
    }

    public String getName() {
        return name;
    }

    public String getAppId() {
        return appId;
    }

    @Override
    public String toString() {
        return name;
    }
}
