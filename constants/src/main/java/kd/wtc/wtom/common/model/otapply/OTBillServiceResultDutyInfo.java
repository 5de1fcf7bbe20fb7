/*
 * Per-duty-date extension with the minimum overtime time and its unit, the reason flag and the
 * flexible-shift check result. It is a plain bean whose defaults are a null unit, a 0 minimum,
 * false for the reason flag and TRUE for the check result.
 */
package kd.wtc.wtom.common.model.otapply;

/**
 * 统一单据 - 加班单的归属日级扩展信息
 */
public class OTBillServiceResultDutyInfo {

    /**
     * 最小加班时长单位
     */
    private String minOTUnit;

    /**
     * 最小加班时长
     */
    private int minOTTime;

    /**
     * 是否必须填写加班原因
     */
    private boolean checkNeedReason;

    /**
     * 弹性班后加班校验是否通过，未校验时视为通过
     */
    private Boolean checkFlxOtResult = Boolean.TRUE;

    public String getMinOTUnit() {
        return minOTUnit;
    }

    public void setMinOTUnit(String minOTUnit) {
        this.minOTUnit = minOTUnit;
    }

    public int getMinOTTime() {
        return minOTTime;
    }

    public void setMinOTTime(int minOTTime) {
        this.minOTTime = minOTTime;
    }

    public boolean isCheckNeedReason() {
        return checkNeedReason;
    }

    public void setCheckNeedReason(boolean checkNeedReason) {
        this.checkNeedReason = checkNeedReason;
    }

    public Boolean getCheckFlxOtResult() {
        return checkFlxOtResult;
    }

    public void setCheckFlxOtResult(Boolean checkFlxOtResult) {
        this.checkFlxOtResult = checkFlxOtResult;
    }
}
