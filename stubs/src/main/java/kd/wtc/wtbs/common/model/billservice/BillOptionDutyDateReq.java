// Stand-in for the attendance base services class kd.wtc.wtbs.common.model.billservice.BillOptionDutyDateReq.
package kd.wtc.wtbs.common.model.billservice;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.Tuple;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;

/** A duty-date question: a time period and the roster days (with shifts) around it. */
public class BillOptionDutyDateReq {
    private List<Tuple<DutyShift, Shift>> shiftInfo = new ArrayList<>();
    private Date startTime;
    private Date endTime;

    public List<Tuple<DutyShift, Shift>> getShiftInfo() {
        return shiftInfo;
    }

    public void setShiftInfo(List<Tuple<DutyShift, Shift>> shiftInfo) {
        this.shiftInfo = shiftInfo == null ? new ArrayList<>() : shiftInfo;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }
}
