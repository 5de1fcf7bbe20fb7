// Stand-in for the attendance SDK class kd.sdk.wtc.wtom.business.common.OtRuleResp.
package kd.sdk.wtc.wtom.business.common;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/** The answer to one OT rule query: the plan, the rule and its matched terms. */
public class OtRuleResp {
    private OtRuleQuery otRuleQuery;
    private DynamicObject planDy;
    private DynamicObject ruleDy;
    private List<OtRuleCalInfo> otRuleCalInfoParams;

    public OtRuleQuery getOtRuleQuery() {
        return otRuleQuery;
    }

    public void setOtRuleQuery(OtRuleQuery otRuleQuery) {
        this.otRuleQuery = otRuleQuery;
    }

    public DynamicObject getPlanDy() {
        return planDy;
    }

    public void setPlanDy(DynamicObject planDy) {
        this.planDy = planDy;
    }

    public DynamicObject getRuleDy() {
        return ruleDy;
    }

    public void setRuleDy(DynamicObject ruleDy) {
        this.ruleDy = ruleDy;
    }

    public List<OtRuleCalInfo> getOtRuleCalInfoParams() {
        return otRuleCalInfoParams;
    }

    public void setOtRuleCalInfoParams(List<OtRuleCalInfo> otRuleCalInfoParams) {
        this.otRuleCalInfoParams = otRuleCalInfoParams;
    }
}
