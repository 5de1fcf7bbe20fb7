// Stand-in for the attendance base services enum kd.wtc.wtbs.common.enums.bill.BillAdvanceAfterFieldEnum.
package kd.wtc.wtbs.common.enums.bill;

/** The fields that describe one advance/after limit in a base set: control switch, number, unit. */
public enum BillAdvanceAfterFieldEnum {
    CTRL,
    OFFSET,
    UNIT
}
