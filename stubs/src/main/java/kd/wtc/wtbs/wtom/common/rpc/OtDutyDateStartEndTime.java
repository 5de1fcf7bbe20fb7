// Stand-in for the attendance base services class kd.wtc.wtbs.wtom.common.rpc.OtDutyDateStartEndTime.
package kd.wtc.wtbs.wtom.common.rpc;

import java.util.Date;

/** The earliest OT start and latest OT end of one person on one duty date. */
public class OtDutyDateStartEndTime {
    private Date startTime;
    private Date endTime;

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
