/*
 * Result record of a 24-hour check for one person and duty date, holding a pass flag plus overtime
 * and leave seconds as BigDecimal values. The flag is false until setCheckResult is called, and
 * the other fields stay null until set, so readers must handle nulls.
 */
package kd.wtc.wtom.common.model.otapply;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 24小时校验结果：人员、归属日、是否通过，以及加班与休假时长（秒）
 */
public class OverTwentyFourVo {

    private boolean checkResult;

    private Date dutyDate;

    private Long personId;

    private BigDecimal otSec;

    private BigDecimal vaSec;

    public boolean isCheckResult() {
        return checkResult;
    }

    public void setCheckResult(boolean checkResult) {
        this.checkResult = checkResult;
    }

    public Date getDutyDate() {
        return dutyDate;
    }

    public void setDutyDate(Date dutyDate) {
        this.dutyDate = dutyDate;
    }

    public Long getPersonId() {
        return personId;
    }

    public void setPersonId(Long personId) {
        this.personId = personId;
    }

    public BigDecimal getOtSec() {
        return otSec;
    }

    public void setOtSec(BigDecimal otSec) {
        this.otSec = otSec;
    }

    public BigDecimal getVaSec() {
        return vaSec;
    }

    public void setVaSec(BigDecimal vaSec) {
        this.vaSec = vaSec;
    }
}
