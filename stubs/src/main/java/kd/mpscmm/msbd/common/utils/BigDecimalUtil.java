// 供应链公共模块替代实现（kd.mpscmm replacement）：BigDecimal 工具，null 视为 0
package kd.mpscmm.msbd.common.utils;

import java.math.BigDecimal;

public class BigDecimalUtil {
    public static final BigDecimal ZERO = BigDecimal.ZERO;
    public static final BigDecimal HUNDRED = BigDecimal.valueOf(100);

    public static BigDecimal getNotNull(BigDecimal value) {
        return value == null ? ZERO : value;
    }

    public static boolean isZero(BigDecimal value) {
        return getNotNull(value).signum() == 0;
    }

    public static boolean isBlank(BigDecimal value) {
        return isZero(value);
    }

    public static boolean largeZero(BigDecimal value) {
        return getNotNull(value).signum() > 0;
    }

    public static boolean largeThan(BigDecimal a, BigDecimal b) {
        return getNotNull(a).compareTo(getNotNull(b)) > 0;
    }

    public static boolean lessThan(BigDecimal a, BigDecimal b) {
        return getNotNull(a).compareTo(getNotNull(b)) < 0;
    }
}
