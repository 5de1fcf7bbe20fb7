// Stand-in for the attendance base services class kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyServiceEntryInitInfo.
package kd.wtc.wtbs.common.model.bill.unifybill;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

/** One bill entry row handed to the engine: its index, start and end time and type. */
public class UnifyBillApplyServiceEntryInitInfo {
    private final long entryId;
    private final int entryIndex;
    private final Date startTime;
    private final Date endTime;
    private final Long typeId;
    private String entryKey;
    private DynamicObject billEntryDy;

    public UnifyBillApplyServiceEntryInitInfo(long entryId, int entryIndex, Date startTime, Date endTime, Long typeId) {
        this.entryId = entryId;
        this.entryIndex = entryIndex;
        this.startTime = startTime;
        this.endTime = endTime;
        this.typeId = typeId;
    }

    public long getEntryId() {
        return entryId;
    }

    public int getEntryIndex() {
        return entryIndex;
    }

    public Date getStartTime() {
        return startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public Long getTypeId() {
        return typeId;
    }

    public String getEntryKey() {
        return entryKey;
    }

    public void setEntryKey(String entryKey) {
        this.entryKey = entryKey;
    }

    public DynamicObject getBillEntryDy() {
        return billEntryDy;
    }

    public void setBillEntryDy(DynamicObject billEntryDy) {
        this.billEntryDy = billEntryDy;
    }
}
