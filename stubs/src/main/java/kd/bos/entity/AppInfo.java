// 平台替身（kd.bos stand-in）：应用信息
package kd.bos.entity;

public class AppInfo {
    private final String cloudId;

    public AppInfo(String cloudId) {
        this.cloudId = cloudId;
    }

    public String getCloudId() {
        return cloudId;
    }
}
