// Stand-in for the attendance base services enum kd.wtc.wtbs.wtte.common.enums.OutWorkType.
package kd.wtc.wtbs.wtte.common.enums;

/** The kinds of a shift's time segments (a shift detail's type code). */
public enum OutWorkType {
    WORK("work"),
    BREAK("break"),
    OT("ot");

    public final String code;

    OutWorkType(String code) {
        this.code = code;
    }
}
