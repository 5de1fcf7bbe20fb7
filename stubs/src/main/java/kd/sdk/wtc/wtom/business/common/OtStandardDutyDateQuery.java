// Stand-in for the attendance SDK class kd.sdk.wtc.wtom.business.common.OtStandardDutyDateQuery.
package kd.sdk.wtc.wtom.business.common;

import java.util.Date;

/** Asks for the standard duty date of an OT period of one attendance file (business id). */
public class OtStandardDutyDateQuery {
    private long attFileBoId;
    private Date otStartTime;
    private Date otEndTime;

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public void setAttFileBoId(long attFileBoId) {
        this.attFileBoId = attFileBoId;
    }

    public Date getOtStartTime() {
        return otStartTime;
    }

    public void setOtStartTime(Date otStartTime) {
        this.otStartTime = otStartTime;
    }

    public Date getOtEndTime() {
        return otEndTime;
    }

    public void setOtEndTime(Date otEndTime) {
        this.otEndTime = otEndTime;
    }
}
