// Stand-in for the attendance base services enum kd.wtc.wtbs.common.enums.bill.BaseSetUnitTypeEnum.
package kd.wtc.wtbs.common.enums.bill;

/** The units of a base set's time limits. */
public enum BaseSetUnitTypeEnum {
    DAY("day"),
    WEEKDAY("weekday"),
    MONTH("month"),
    PERIOD("period");

    private final String code;

    BaseSetUnitTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
