/*
 * Plain holder for one person's bill duration on one belong date, kept as a BigDecimal of seconds
 * together with the bill type. Every field starts null and is filled only through its setter, so
 * anything reading a getter must allow for null.
 */
package kd.wtc.wtom.common.model.otapply;

import java.math.BigDecimal;
import java.util.Date;

import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;

/**
 * 人员某归属日的单据时长（秒），用于24小时校验
 */
public class OverTwentyFour {

    private Long personId;

    private Date belongDate;

    private BigDecimal duration;

    private BillTypeEnum billTypeEnum;

    public Long getPersonId() {
        return personId;
    }

    public void setPersonId(Long personId) {
        this.personId = personId;
    }

    public Date getBelongDate() {
        return belongDate;
    }

    public void setBelongDate(Date belongDate) {
        this.belongDate = belongDate;
    }

    public BigDecimal getDuration() {
        return duration;
    }

    public void setDuration(BigDecimal duration) {
        this.duration = duration;
    }

    public void setBillTypeEnum(BillTypeEnum billTypeEnum) {
        this.billTypeEnum = billTypeEnum;
    }
}
