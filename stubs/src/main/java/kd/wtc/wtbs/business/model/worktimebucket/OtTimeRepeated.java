// Stand-in for the attendance base services class kd.wtc.wtbs.business.model.worktimebucket.OtTimeRepeated.
package kd.wtc.wtbs.business.model.worktimebucket;

import java.util.Date;

/** An overlap found for a bill row: the kind and number of the other bill, and the overlapping period. */
public class OtTimeRepeated {
    private BillBucketEnum otRepeatedEnum;
    private long billId;
    private Integer entryIndex;
    private String billNo;
    private Date repeatedStartTime;
    private Date repeatedEndTime;

    public BillBucketEnum getOtRepeatedEnum() {
        return otRepeatedEnum;
    }

    public void setOtRepeatedEnum(BillBucketEnum otRepeatedEnum) {
        this.otRepeatedEnum = otRepeatedEnum;
    }

    public long getBillId() {
        return billId;
    }

    public void setBillId(long billId) {
        this.billId = billId;
    }

    public Integer getEntryIndex() {
        return entryIndex;
    }

    public void setEntryIndex(Integer entryIndex) {
        this.entryIndex = entryIndex;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public Date getRepeatedStartTime() {
        return repeatedStartTime;
    }

    public void setRepeatedStartTime(Date repeatedStartTime) {
        this.repeatedStartTime = repeatedStartTime;
    }

    public Date getRepeatedEndTime() {
        return repeatedEndTime;
    }

    public void setRepeatedEndTime(Date repeatedEndTime) {
        this.repeatedEndTime = repeatedEndTime;
    }
}
