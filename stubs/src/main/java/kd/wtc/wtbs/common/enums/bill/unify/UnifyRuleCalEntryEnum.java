// Stand-in for the attendance base services class kd.wtc.wtbs.common.enums.bill.unify.UnifyRuleCalEntryEnum.
package kd.wtc.wtbs.common.enums.bill.unify;

/** The fields of a rule's calculation entry row: bill type, policy, base set and its entity, change set. */
public enum UnifyRuleCalEntryEnum {
    OT("ottype", "otsystem", "otbaseset", "wtp_otbaseset", "otchangeset");

    private final String type;
    private final String attPolicy;
    private final String baseSet;
    private final String baseSetEntity;
    private final String changeSet;

    UnifyRuleCalEntryEnum(String type, String attPolicy, String baseSet, String baseSetEntity, String changeSet) {
        this.type = type;
        this.attPolicy = attPolicy;
        this.baseSet = baseSet;
        this.baseSetEntity = baseSetEntity;
        this.changeSet = changeSet;
    }

    public String getType() {
        return type;
    }

    public String getAttPolicy() {
        return attPolicy;
    }

    public String getBaseSet() {
        return baseSet;
    }

    public String getBaseSetEntity() {
        return baseSetEntity;
    }

    public String getChangeSet() {
        return changeSet;
    }
}
