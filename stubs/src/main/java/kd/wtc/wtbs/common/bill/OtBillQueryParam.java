// Stand-in for the attendance base services class kd.wtc.wtbs.common.bill.OtBillQueryParam.
package kd.wtc.wtbs.common.bill;

import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * What an OT bill query asks for: the attendance files (business ids), the duty-date range
 * (both ends included) and the bill statuses; a condition left empty does not filter.
 */
public class OtBillQueryParam {
    private Set<Long> attFileBoIds;
    private Date startDate;
    private Date endDate;
    private List<String> billStatus;

    public Set<Long> getAttFileBoIds() {
        return attFileBoIds;
    }

    public void setAttFileBoIds(Set<Long> attFileBoIds) {
        this.attFileBoIds = attFileBoIds;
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

    public List<String> getBillStatus() {
        return billStatus;
    }

    public void setBillStatus(List<String> billStatus) {
        this.billStatus = billStatus;
    }
}
