// Stand-in for the attendance base services enum kd.wtc.wtbs.common.enums.BillSystemParamConfigEnum.
package kd.wtc.wtbs.common.enums;

/** The bills with their own system parameters; each names its field in the system parameter entity. */
public enum BillSystemParamConfigEnum {
    OT("otqueryrange");

    private final String rangeField;

    BillSystemParamConfigEnum(String rangeField) {
        this.rangeField = rangeField;
    }

    /** The field that holds the widest list search range, in days. */
    public String getRangeField() {
        return rangeField;
    }
}
