// 平台替身（kd.bos stand-in）：页面缓存
package kd.bos.form;

public interface IPageCache {
    String get(String key);

    void put(String key, String value);
}
