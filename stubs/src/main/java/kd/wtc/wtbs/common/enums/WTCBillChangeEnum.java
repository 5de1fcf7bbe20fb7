// Stand-in for the attendance base services enum kd.wtc.wtbs.common.enums.WTCBillChangeEnum.
package kd.wtc.wtbs.common.enums;

/** The bills that have change versions. */
public enum WTCBillChangeEnum {
    OTAPPLY
}
