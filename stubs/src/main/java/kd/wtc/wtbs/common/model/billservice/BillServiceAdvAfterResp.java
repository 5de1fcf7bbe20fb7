// Stand-in for the attendance base services class kd.wtc.wtbs.common.model.billservice.BillServiceAdvAfterResp.
package kd.wtc.wtbs.common.model.billservice;

/** The result of one advance / after limit of a base set: whether it passes, the limit, the period result. */
public class BillServiceAdvAfterResp {
    private BillServiceBaseNewSetInfo baseSetInfo;
    private boolean passCheck = true;
    private String limitUnit;
    private int limitNum;
    private BillPeriodInfoResp billPeriodInfoResp = new BillPeriodInfoResp();

    public BillServiceBaseNewSetInfo getBaseSetInfo() {
        return baseSetInfo;
    }

    public void setBaseSetInfo(BillServiceBaseNewSetInfo baseSetInfo) {
        this.baseSetInfo = baseSetInfo;
    }

    public boolean isPassCheck() {
        return passCheck;
    }

    public void setPassCheck(boolean passCheck) {
        this.passCheck = passCheck;
    }

    public String getLimitUnit() {
        return limitUnit;
    }

    public void setLimitUnit(String limitUnit) {
        this.limitUnit = limitUnit;
    }

    public int getLimitNum() {
        return limitNum;
    }

    public void setLimitNum(int limitNum) {
        this.limitNum = limitNum;
    }

    public BillPeriodInfoResp getBillPeriodInfoResp() {
        return billPeriodInfoResp;
    }

    public void setBillPeriodInfoResp(BillPeriodInfoResp billPeriodInfoResp) {
        this.billPeriodInfoResp = billPeriodInfoResp;
    }
}
