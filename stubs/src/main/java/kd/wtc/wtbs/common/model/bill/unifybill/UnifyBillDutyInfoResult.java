// Stand-in for the attendance base services class kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillDutyInfoResult.
package kd.wtc.wtbs.common.model.bill.unifybill;

import java.util.Date;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;

/** What the engine matched for one duty date of an entry row. */
public class UnifyBillDutyInfoResult {
    private final Date dutyDate;
    private DutyShift dutyShift;
    private Shift shift;
    private DynamicObject attFileVersion;
    private DynamicObject matchPlan;
    private DynamicObject matchRule;
    private DynamicObject matchRuleCal;
    private DynamicObject matchBaseSet;
    private DynamicObject matchChangeSet;
    private Tuple<Date, Date> frozenInfo;
    private Boolean notSuspend;
    private Boolean dutyAuth;
    private UnifyBillAdvanceAfterInfo advanceAfterInfo;
    private Object expandInfo;

    public UnifyBillDutyInfoResult(Date dutyDate) {
        this.dutyDate = dutyDate;
    }

    public Date getDutyDate() {
        return dutyDate;
    }

    public DutyShift getDutyShift() {
        return dutyShift;
    }

    public void setDutyShift(DutyShift dutyShift) {
        this.dutyShift = dutyShift;
    }

    public Shift getShift() {
        return shift;
    }

    public void setShift(Shift shift) {
        this.shift = shift;
    }

    public DynamicObject getAttFileVersion() {
        return attFileVersion;
    }

    public void setAttFileVersion(DynamicObject attFileVersion) {
        this.attFileVersion = attFileVersion;
    }

    public DynamicObject getMatchPlan() {
        return matchPlan;
    }

    public void setMatchPlan(DynamicObject matchPlan) {
        this.matchPlan = matchPlan;
    }

    public DynamicObject getMatchRule() {
        return matchRule;
    }

    public void setMatchRule(DynamicObject matchRule) {
        this.matchRule = matchRule;
    }

    public DynamicObject getMatchRuleCal() {
        return matchRuleCal;
    }

    public void setMatchRuleCal(DynamicObject matchRuleCal) {
        this.matchRuleCal = matchRuleCal;
    }

    public DynamicObject getMatchBaseSet() {
        return matchBaseSet;
    }

    public void setMatchBaseSet(DynamicObject matchBaseSet) {
        this.matchBaseSet = matchBaseSet;
    }

    public DynamicObject getMatchChangeSet() {
        return matchChangeSet;
    }

    public void setMatchChangeSet(DynamicObject matchChangeSet) {
        this.matchChangeSet = matchChangeSet;
    }

    /** The frozen period (start, end) the date lies in; both null when it is not frozen. */
    public Tuple<Date, Date> getFrozenInfo() {
        return frozenInfo;
    }

    public void setFrozenInfo(Tuple<Date, Date> frozenInfo) {
        this.frozenInfo = frozenInfo;
    }

    /** True when the attendance file is not suspended on the date. */
    public Boolean getNotSuspend() {
        return notSuspend;
    }

    public void setNotSuspend(Boolean notSuspend) {
        this.notSuspend = notSuspend;
    }

    public Boolean getDutyAuth() {
        return dutyAuth;
    }

    public void setDutyAuth(Boolean dutyAuth) {
        this.dutyAuth = dutyAuth;
    }

    public UnifyBillAdvanceAfterInfo getAdvanceAfterInfo() {
        return advanceAfterInfo;
    }

    public void setAdvanceAfterInfo(UnifyBillAdvanceAfterInfo advanceAfterInfo) {
        this.advanceAfterInfo = advanceAfterInfo;
    }

    public Object getExpandInfo() {
        return expandInfo;
    }

    public void setExpandInfo(Object expandInfo) {
        this.expandInfo = expandInfo;
    }
}
