// Stand-in for the attendance base services class kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntryResult.
package kd.wtc.wtbs.common.model.bill.unifybill;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.Tuple;
import kd.wtc.wtbs.common.enums.bill.ApplyBillDutyDateErrorEnum;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;

/** What the engine matched for one entry row: shifts around it, its duty dates and their infos. */
public class UnifyBillEntryResult {
    private final long entryId;
    private final int entryIndex;
    private final Date dutyDateQueryStartTime;
    private final Date dutyDateQueryEndTime;
    private final Long typeId;
    private List<Tuple<DutyShift, Shift>> dutyShiftRange = new ArrayList<>();
    private List<Date> noShiftDates = new ArrayList<>();
    private List<UnifyBillDutyInfoResult> dutyInfos = new ArrayList<>();
    private boolean haveCorrectDuty;
    private ApplyBillDutyDateErrorEnum billDutyDateErrorEnum;
    private Object expandInfo;

    public UnifyBillEntryResult(long entryId, int entryIndex, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime, Long typeId) {
        this.entryId = entryId;
        this.entryIndex = entryIndex;
        this.dutyDateQueryStartTime = dutyDateQueryStartTime;
        this.dutyDateQueryEndTime = dutyDateQueryEndTime;
        this.typeId = typeId;
    }

    public long getEntryId() {
        return entryId;
    }

    public int getEntryIndex() {
        return entryIndex;
    }

    public Date getDutyDateQueryStartTime() {
        return dutyDateQueryStartTime;
    }

    public Date getDutyDateQueryEndTime() {
        return dutyDateQueryEndTime;
    }

    /** The row's type (e.g. OT type id), or null. */
    public Long getTypeId() {
        return typeId;
    }

    public List<Tuple<DutyShift, Shift>> getDutyShiftRange() {
        return dutyShiftRange;
    }

    public void setDutyShiftRange(List<Tuple<DutyShift, Shift>> dutyShiftRange) {
        this.dutyShiftRange = dutyShiftRange;
    }

    /** The dates of the row's span that have no shift in the roster. */
    public List<Date> getNoShiftDates() {
        return noShiftDates;
    }

    public void setNoShiftDates(List<Date> noShiftDates) {
        this.noShiftDates = noShiftDates;
    }

    public List<UnifyBillDutyInfoResult> getDutyInfos() {
        return dutyInfos;
    }

    public void setDutyInfos(List<UnifyBillDutyInfoResult> dutyInfos) {
        this.dutyInfos = dutyInfos;
    }

    public boolean isHaveCorrectDuty() {
        return haveCorrectDuty;
    }

    public void setHaveCorrectDuty(boolean haveCorrectDuty) {
        this.haveCorrectDuty = haveCorrectDuty;
    }

    public ApplyBillDutyDateErrorEnum getBillDutyDateErrorEnum() {
        return billDutyDateErrorEnum;
    }

    public void setBillDutyDateErrorEnum(ApplyBillDutyDateErrorEnum billDutyDateErrorEnum) {
        this.billDutyDateErrorEnum = billDutyDateErrorEnum;
    }

    public Object getExpandInfo() {
        return expandInfo;
    }

    public void setExpandInfo(Object expandInfo) {
        this.expandInfo = expandInfo;
    }
}
