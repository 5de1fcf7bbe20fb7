// Stand-in for the attendance base services class kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillAdvanceAfterInfo.
package kd.wtc.wtbs.common.model.bill.unifybill;

/**
 * The advance / after check of one duty date: the limits that apply (null when not controlled) and whether
 * applying today passes them (null when not controlled).
 */
public class UnifyBillAdvanceAfterInfo {
    private Long personId;
    private UnifyAdvanceAndAfterDetail advanceInfo;
    private UnifyAdvanceAndAfterDetail afterInfo;
    private Boolean passAdvance;
    private Boolean passAfter;

    public Long getPersonId() {
        return personId;
    }

    public void setPersonId(Long personId) {
        this.personId = personId;
    }

    public UnifyAdvanceAndAfterDetail getAdvanceInfo() {
        return advanceInfo;
    }

    public void setAdvanceInfo(UnifyAdvanceAndAfterDetail advanceInfo) {
        this.advanceInfo = advanceInfo;
    }

    public UnifyAdvanceAndAfterDetail getAfterInfo() {
        return afterInfo;
    }

    public void setAfterInfo(UnifyAdvanceAndAfterDetail afterInfo) {
        this.afterInfo = afterInfo;
    }

    public Boolean isPassAdvance() {
        return passAdvance;
    }

    public void setPassAdvance(Boolean passAdvance) {
        this.passAdvance = passAdvance;
    }

    public Boolean isPassAfter() {
        return passAfter;
    }

    public void setPassAfter(Boolean passAfter) {
        this.passAfter = passAfter;
    }
}
