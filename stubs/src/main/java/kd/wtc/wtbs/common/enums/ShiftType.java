// Stand-in for the attendance base services enum kd.wtc.wtbs.common.enums.ShiftType.
package kd.wtc.wtbs.common.enums;

/** Shift kinds (a shift's "shifttype"): PARFLEXSHIFT is the half-flexible shift. */
public enum ShiftType {
    PARFLEXSHIFT("parflex");

    private final String code;

    ShiftType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
