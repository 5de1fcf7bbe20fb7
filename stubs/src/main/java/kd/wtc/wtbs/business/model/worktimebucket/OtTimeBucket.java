// Stand-in for the attendance base services class kd.wtc.wtbs.business.model.worktimebucket.OtTimeBucket.
package kd.wtc.wtbs.business.model.worktimebucket;

import java.time.LocalDateTime;

/** A time bucket: the period a bill row (or a shift segment) takes, with the bill, row, person and duty day it belongs to. */
public class OtTimeBucket {
    private LocalDateTime startTime;
    private LocalDateTime endTime;
    private long billId;
    private String billNo;
    private long id;
    private long presonId;
    private LocalDateTime workTime;
    private int checkingIndex;
    private BillBucketEnum billBucketEnum;

    public LocalDateTime getStartTime() {
        return startTime;
    }

    public void setStartTime(LocalDateTime startTime) {
        this.startTime = startTime;
    }

    public LocalDateTime getEndTime() {
        return endTime;
    }

    public void setEndTime(LocalDateTime endTime) {
        this.endTime = endTime;
    }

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

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getPresonId() {
        return presonId;
    }

    public void setPresonId(long presonId) {
        this.presonId = presonId;
    }

    public LocalDateTime getWorkTime() {
        return workTime;
    }

    public void setWorkTime(LocalDateTime workTime) {
        this.workTime = workTime;
    }

    public int getCheckingIndex() {
        return checkingIndex;
    }

    public void setCheckingIndex(int checkingIndex) {
        this.checkingIndex = checkingIndex;
    }

    public BillBucketEnum getBillBucketEnum() {
        return billBucketEnum;
    }

    public void setBillBucketEnum(BillBucketEnum billBucketEnum) {
        this.billBucketEnum = billBucketEnum;
    }
}
