// Stand-in for the attendance base services class kd.wtc.wtbs.common.model.evaluation.ShiftDetail.
package kd.wtc.wtbs.common.model.evaluation;

import java.util.Date;

import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/**
 * One time segment of a shift (a shiftentry row): its kind (OutWorkType code), start and end as minutes of the
 * day plus a day offset (0 = the roster day, 1 = the next day). Absolute times follow the check date, which is
 * kept by the shift for all its segments.
 */
public class ShiftDetail {
    private final transient Shift shift;
    private final String workType;
    private final int startMinute;
    private final int startDay;
    private final int endMinute;
    private final int endDay;

    public ShiftDetail(Shift shift, String workType, int startMinute, int startDay, int endMinute, int endDay) {
        this.shift = shift;
        this.workType = workType;
        this.startMinute = startMinute;
        this.startDay = startDay;
        this.endMinute = endMinute;
        this.endDay = endDay;
    }

    public String getWorkType() {
        return workType;
    }

    public int getStartDay() {
        return startDay;
    }

    public int getEndDay() {
        return endDay;
    }

    /** Sets the roster date the absolute times are computed for (for every segment of the shift). */
    public void setCheckDate(Date checkDate) {
        shift.setCheckDate(checkDate);
    }

    public Date getAbsoluteShiftStartDate() {
        return absolute(startDay, startMinute);
    }

    public Date getAbsoluteShiftEndDate() {
        return absolute(endDay, endMinute);
    }

    private Date absolute(int day, int minute) {
        Date checkDate = shift.getCheckDate();
        if (checkDate == null) {
            return null;
        }
        return HRDateTimeUtils.addMinute(HRDateTimeUtils.addDay(WTCDateUtils.getDayStart(checkDate), day), minute);
    }
}
