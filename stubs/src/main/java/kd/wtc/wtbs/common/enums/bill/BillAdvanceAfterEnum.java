// Stand-in for the attendance base services enum kd.wtc.wtbs.common.enums.bill.BillAdvanceAfterEnum.
package kd.wtc.wtbs.common.enums.bill;

/** The advance/after limits of a base set: MAX_ADVANCE is the farthest date a bill may be applied ahead. */
public enum BillAdvanceAfterEnum {
    MAX_ADVANCE
}
