// Stand-in for the attendance base services enum kd.wtc.wtbs.common.enums.bill.PlanSceneEnum.
package kd.wtc.wtbs.common.enums.bill;

/** The plan scenes of rule look-ups: OTP is the OT plan. */
public enum PlanSceneEnum {
    OTP
}
