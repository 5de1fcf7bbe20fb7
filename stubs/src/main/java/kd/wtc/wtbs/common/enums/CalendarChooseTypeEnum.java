// Stand-in for the attendance base services enum kd.wtc.wtbs.common.enums.CalendarChooseTypeEnum.
package kd.wtc.wtbs.common.enums;

/** How the mobile date picker chooses: one date, or several separate dates. */
public enum CalendarChooseTypeEnum {
    SINGLE("single"),
    SEPARATE("separate");

    private final String key;

    CalendarChooseTypeEnum(String key) {
        this.key = key;
    }

    /** The constant with this key, or null. */
    public static CalendarChooseTypeEnum getEnumByKey(String key) {
        for (CalendarChooseTypeEnum value : values()) {
            if (value.key.equals(key)) {
                return value;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return key;
    }
}
