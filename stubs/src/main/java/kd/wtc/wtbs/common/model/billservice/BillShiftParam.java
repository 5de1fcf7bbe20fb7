// Stand-in for the attendance base services class kd.wtc.wtbs.common.model.billservice.BillShiftParam.
package kd.wtc.wtbs.common.model.billservice;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.util.Tuples;

/** A roster look-up: attendance file (boid) and date range in, the roster days with their shifts out. */
public class BillShiftParam {
    private final Long attFileBoId;
    private final Date startDate;
    private final Date endDate;
    private List<Tuples.Tuple2<DutyShift, Shift>> dutyShiftAndShift = new ArrayList<>();

    public BillShiftParam(Long attFileBoId, Date startDate, Date endDate) {
        this.attFileBoId = attFileBoId;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public Long getAttFileBoId() {
        return attFileBoId;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public List<Tuples.Tuple2<DutyShift, Shift>> getDutyShiftAndShift() {
        return dutyShiftAndShift;
    }

    public void setDutyShiftAndShift(List<Tuples.Tuple2<DutyShift, Shift>> dutyShiftAndShift) {
        this.dutyShiftAndShift = dutyShiftAndShift;
    }
}
