// 平台替身（kd.bos stand-in）：日志接口
package kd.bos.logging;

/**
 * This stub's Log has only info and error, while the platform's Log also offers other levels such
 * as debug and warn.
 */
public interface Log {
    void info(String message);

    void error(String message);

    void error(Throwable e);
}
