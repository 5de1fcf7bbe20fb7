// Stand-in for the attendance base services enum kd.wtc.wtbs.common.enums.AttFileScheduleEnum.
package kd.wtc.wtbs.common.enums;

/** The plans an attendance file is assigned: OTP is the OT plan. */
public enum AttFileScheduleEnum {
    OTP
}
