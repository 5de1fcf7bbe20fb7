// Stand-in for the attendance base services class kd.wtc.wtbs.common.model.billservice.BillDutyDateRuleInfo.
package kd.wtc.wtbs.common.model.billservice;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * A rule look-up: attendance file, date, the plan found and an optional type in; the plan's rule and the
 * calculation entry rows that apply (of that type when one is given) out. The bill and row it is for are
 * given when the rows' conditions must be checked against them.
 */
public class BillDutyDateRuleInfo {
    private final Long attFileBoId;
    private final Date queryDate;
    private final DynamicObject planDy;
    private final Long typeId;
    private DynamicObject billDy;
    private String entryKey;
    private int entryIndex = -1;
    private DynamicObject ruleDy;
    private List<DynamicObject> ruleCalList;

    public BillDutyDateRuleInfo(Long attFileBoId, Date queryDate, DynamicObject planDy, Long typeId) {
        this.attFileBoId = attFileBoId;
        this.queryDate = queryDate;
        this.planDy = planDy;
        this.typeId = typeId;
    }

    public Long getAttFileBoId() {
        return attFileBoId;
    }

    public Date getQueryDate() {
        return queryDate;
    }

    public DynamicObject getPlanDy() {
        return planDy;
    }

    public Long getTypeId() {
        return typeId;
    }

    public DynamicObject getBillDy() {
        return billDy;
    }

    public void setBillDy(DynamicObject billDy) {
        this.billDy = billDy;
    }

    public String getEntryKey() {
        return entryKey;
    }

    public void setEntryKey(String entryKey) {
        this.entryKey = entryKey;
    }

    public int getEntryIndex() {
        return entryIndex;
    }

    public void setEntryIndex(int entryIndex) {
        this.entryIndex = entryIndex;
    }

    public DynamicObject getRuleDy() {
        return ruleDy;
    }

    public void setRuleDy(DynamicObject ruleDy) {
        this.ruleDy = ruleDy;
    }

    public List<DynamicObject> getRuleCalList() {
        return ruleCalList;
    }

    public void setRuleCalList(List<DynamicObject> ruleCalList) {
        this.ruleCalList = ruleCalList;
    }
}
