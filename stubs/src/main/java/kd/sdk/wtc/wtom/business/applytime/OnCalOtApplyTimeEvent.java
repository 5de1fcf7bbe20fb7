// Stand-in for the attendance SDK class kd.sdk.wtc.wtom.business.applytime.OnCalOtApplyTimeEvent.
package kd.sdk.wtc.wtom.business.applytime;

/** The event handed to OtApplyTimeExtPlugin: the query and the apply time in seconds it may change. */
public class OnCalOtApplyTimeEvent {
    private final OnSetOtApplyTimeQuery query;
    private int applyTimeInSec;

    public OnCalOtApplyTimeEvent(OnSetOtApplyTimeQuery query, int applyTimeInSec) {
        this.query = query;
        this.applyTimeInSec = applyTimeInSec;
    }

    public OnSetOtApplyTimeQuery getQuery() {
        return query;
    }

    public int getApplyTimeInSec() {
        return applyTimeInSec;
    }

    public void setApplyTimeInSec(int applyTimeInSec) {
        this.applyTimeInSec = applyTimeInSec;
    }
}
