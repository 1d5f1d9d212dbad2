// 供应链公共模块替代实现（kd.mpscmm replacement）：按类与模块记录的轨迹日志
package kd.mpscmm.msbd.business.service;

import java.util.logging.Logger;

public class TrackLogService {
    private final Logger logger;

    public TrackLogService(Class<?> clazz, String module) {
        this.logger = Logger.getLogger("tracklog." + module + "." + clazz.getName());
    }

    public void startInfo(String message) {
        logger.info("start: " + message);
    }

    public void endInfo(String message) {
        logger.info("end: " + message);
    }

    public void info(String message) {
        logger.info(message);
    }

    public void warn(String message) {
        logger.warning(message);
    }

    public void error(String message) {
        logger.severe(message);
    }
}
