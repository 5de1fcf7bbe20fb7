// Stand-in for the attendance base services class kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum.
package kd.wtc.wtbs.common.enums.bill.unify;

/** The bill kinds of the unify-bill engine, each with the plan that governs it. */
public enum UnifyBillEnum {
    OT(UnifyPlanEnum.OT);

    private final UnifyPlanEnum unifyPlanEnum;

    UnifyBillEnum(UnifyPlanEnum unifyPlanEnum) {
        this.unifyPlanEnum = unifyPlanEnum;
    }

    public UnifyPlanEnum getUnifyPlanEnum() {
        return unifyPlanEnum;
    }
}
