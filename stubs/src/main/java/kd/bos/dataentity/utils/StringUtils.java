// 平台替身（kd.bos stand-in）：字符串工具
package kd.bos.dataentity.utils;

public class StringUtils {
    public static boolean isBlank(Object value) {
        return value == null || value.toString().trim().isEmpty();
    }
}
