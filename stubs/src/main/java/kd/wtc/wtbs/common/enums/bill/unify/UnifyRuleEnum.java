// Stand-in for the attendance base services class kd.wtc.wtbs.common.enums.bill.unify.UnifyRuleEnum.
package kd.wtc.wtbs.common.enums.bill.unify;

/** A rule entity and its calculation entry. */
public enum UnifyRuleEnum {
    OT("wtp_otrule", "overworkcalentry", UnifyRuleCalEntryEnum.OT);

    private final String ruleEntity;
    private final String calEntry;
    private final UnifyRuleCalEntryEnum unifyRuleCalEntryEnum;

    UnifyRuleEnum(String ruleEntity, String calEntry, UnifyRuleCalEntryEnum unifyRuleCalEntryEnum) {
        this.ruleEntity = ruleEntity;
        this.calEntry = calEntry;
        this.unifyRuleCalEntryEnum = unifyRuleCalEntryEnum;
    }

    public String getRuleEntity() {
        return ruleEntity;
    }

    public String getCalEntry() {
        return calEntry;
    }

    public UnifyRuleCalEntryEnum getUnifyRuleCalEntryEnum() {
        return unifyRuleCalEntryEnum;
    }
}
