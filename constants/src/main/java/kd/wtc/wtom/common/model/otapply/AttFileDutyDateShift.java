/*
 * Holds one attendance file's roster for one duty date: the file's BOID, the date, the roster
 * entry and its shift. It is a plain bean with no checks on its values; the tests fill it from
 * roster query results and set only file, date and shift.
 */
package kd.wtc.wtom.common.model.otapply;

import java.util.Date;

import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;

/**
 * 考勤档案某个归属日的排班信息：档案BOID、归属日、排班班次及班次
 */
public class AttFileDutyDateShift {

    private long attFileBoId;

    private Date dutyDate;

    private DutyShift dutyShift;

    private Shift shift;

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public void setAttFileBoId(long attFileBoId) {
        this.attFileBoId = attFileBoId;
    }

    public Date getDutyDate() {
        return dutyDate;
    }

    public void setDutyDate(Date dutyDate) {
        this.dutyDate = dutyDate;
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
}
