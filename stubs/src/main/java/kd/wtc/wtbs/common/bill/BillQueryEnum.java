// Stand-in for the attendance base services enum kd.wtc.wtbs.common.bill.BillQueryEnum.
package kd.wtc.wtbs.common.bill;

/** The bill kinds that the unified bill query serves. */
public enum BillQueryEnum {
    OT
}
