// Stand-in for the attendance base services class kd.wtc.wtbs.common.enums.bill.unify.UnifyPlanEnum.
package kd.wtc.wtbs.common.enums.bill.unify;

/** A plan entity, the attendance-file field that assigns it, and the rule it names. */
public enum UnifyPlanEnum {
    OT("wtp_otplan", "otplan", "overworkrule", UnifyRuleEnum.OT);

    private final String planEntity;
    private final String planInAttFile;
    private final String ruleInPlan;
    private final UnifyRuleEnum ruleEnum;

    UnifyPlanEnum(String planEntity, String planInAttFile, String ruleInPlan, UnifyRuleEnum ruleEnum) {
        this.planEntity = planEntity;
        this.planInAttFile = planInAttFile;
        this.ruleInPlan = ruleInPlan;
        this.ruleEnum = ruleEnum;
    }

    public String getPlanEntity() {
        return planEntity;
    }

    /** The field of an attendance file version that holds the plan. */
    public String getPlanInAttFile() {
        return planInAttFile;
    }

    /** The field of the plan that holds the rule. */
    public String getRuleInPlan() {
        return ruleInPlan;
    }

    public UnifyRuleEnum getRuleEnum() {
        return ruleEnum;
    }
}
