// Stand-in for the attendance base services class kd.wtc.wtbs.wtabm.common.entity.VaValidateTimeRspModel.
package kd.wtc.wtbs.wtabm.common.entity;

import java.math.BigDecimal;
import java.util.Date;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;

/** A vacation period of a person as the vacation module reports it: bill, period, duty shift and length in seconds. */
public class VaValidateTimeRspModel {
    private long billId;
    private String billNo;
    private Date startDate;
    private Date endDate;
    private DutyShift dutyShift;
    private BigDecimal vaTimeSec;

    public long getBillId() {
        return billId;
    }

    public void setBillId(long billId) {
        this.billId = billId;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public DutyShift getDutyShift() {
        return dutyShift;
    }

    public void setDutyShift(DutyShift dutyShift) {
        this.dutyShift = dutyShift;
    }

    public BigDecimal getVaTimeSec() {
        return vaTimeSec;
    }

}
