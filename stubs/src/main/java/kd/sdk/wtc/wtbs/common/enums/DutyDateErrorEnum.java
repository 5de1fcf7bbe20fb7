// Stand-in for the attendance SDK enum kd.sdk.wtc.wtbs.common.enums.DutyDateErrorEnum.
package kd.sdk.wtc.wtbs.common.enums;

/** Why no duty date could be found for an OT period (the same keys as the bill services use). */
public enum DutyDateErrorEnum {
    NOSHIFT("noshift", "无排班"),
    CROSSSHIFT("crossshift", "加班时段跨越多个班次"),
    INSHIFTOT("inshiftot", "加班时段在班次内");

    private final String key;
    private final String description;

    DutyDateErrorEnum(String key, String description) {
        this.key = key;
        this.description = description;
    }

    public String getKey() {
        return key;
    }

    public String getDescription() {
        return description;
    }

    /** The constant with this key, or null. */
    public static DutyDateErrorEnum getEnumByKey(String key) {
        for (DutyDateErrorEnum value : values()) {
            if (value.key.equals(key)) {
                return value;
            }
        }
        return null;
    }
}
