// 平台替身（kd.bos stand-in）：校验信息级别
package kd.bos.entity.validate;

public enum ErrorLevel {
    Error
}
