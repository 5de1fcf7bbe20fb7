// Stand-in for the attendance SDK class kd.sdk.wtc.wtom.OnMatchOtDutyDateEvent.
package kd.sdk.wtc.wtom;

import java.util.List;

/** The event handed to OtDutyDateExtPlugin: the rows whose duty date an extension may change. */
public class OnMatchOtDutyDateEvent {
    private List<OtDutyDateParam> otDutyDateParams;

    public List<OtDutyDateParam> getOtDutyDateParams() {
        return otDutyDateParams;
    }

    public void setOtDutyDateParams(List<OtDutyDateParam> otDutyDateParams) {
        this.otDutyDateParams = otDutyDateParams;
    }
}
