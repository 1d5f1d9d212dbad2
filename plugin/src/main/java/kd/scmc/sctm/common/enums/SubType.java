/*
 * Enumerates the two feed types of an order line, each with its stored code, a Chinese display
 * name and a resource id used to load the localized name.
 */
package kd.scmc.sctm.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 投料方式
 */
public enum SubType {
    /**
     * 不投料
     */
    NOT_INPUT("0", "不投料", "SubType_0"),
    /**
     * 手工录入
     */
    INPUT("1", "手工录入", "SubType_1");

    private final String value;
    private final String name;
    private final String resourceId;

    SubType(String value, String name, String resourceId) {
        this.value = value;
        this.name = name;
        this.resourceId = resourceId;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return ResManager.loadKDString(name, resourceId, "scmc-sctm");
    }

    public static boolean isNotInput(String value) {
        // Comparing from the constant side means a null value simply returns false.
        return NOT_INPUT.value.equals(value);
    }
}
