// Stand-in for the attendance SDK class kd.sdk.wtc.wtom.business.common.OtRuleCalInfo.
package kd.sdk.wtc.wtom.business.common;

import kd.bos.dataentity.entity.DynamicObject;

/** One rule term (calculation entry row) of an OT rule, with the OT base set it names. */
public class OtRuleCalInfo {
    private DynamicObject ruleEntryCalDy;
    private DynamicObject baseSetDy;

    public DynamicObject getRuleEntryCalDy() {
        return ruleEntryCalDy;
    }

    public void setRuleEntryCalDy(DynamicObject ruleEntryCalDy) {
        this.ruleEntryCalDy = ruleEntryCalDy;
    }

    public DynamicObject getBaseSetDy() {
        return baseSetDy;
    }

    public void setBaseSetDy(DynamicObject baseSetDy) {
        this.baseSetDy = baseSetDy;
    }
}
