// Stand-in for the attendance base services class kd.wtc.wtbs.common.model.billservice.BillPeriodInfoResp.
package kd.wtc.wtbs.common.model.billservice;

/** The result of a limit counted in attendance periods, with the tip shown when it fails. */
public class BillPeriodInfoResp {
    private boolean maxAdvancePeriodCheck = true;
    private String tipInfo = "";

    public boolean isMaxAdvancePeriodCheck() {
        return maxAdvancePeriodCheck;
    }

    public void setMaxAdvancePeriodCheck(boolean maxAdvancePeriodCheck) {
        this.maxAdvancePeriodCheck = maxAdvancePeriodCheck;
    }

    public String getTipInfo() {
        return tipInfo;
    }

    public void setTipInfo(String tipInfo) {
        this.tipInfo = tipInfo;
    }
}
