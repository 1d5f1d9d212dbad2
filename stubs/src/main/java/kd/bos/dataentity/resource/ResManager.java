// 平台替身（kd.bos stand-in）：多语言资源，返回中文原文
package kd.bos.dataentity.resource;

public class ResManager {
    /**
     * Returns text unchanged, whereas the platform looks it up by resource id for the current
     * language.
     */
    public static String loadKDString(String text, String resourceId, String project, Object... args) {
        return text;
    }
}
