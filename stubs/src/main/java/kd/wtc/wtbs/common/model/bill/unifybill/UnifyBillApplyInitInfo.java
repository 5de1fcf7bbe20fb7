// Stand-in for the attendance base services class kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyInitInfo.
package kd.wtc.wtbs.common.model.bill.unifybill;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/** One bill handed to the engine: id, attendance file (boid), its entry rows and the caller's own info. */
public class UnifyBillApplyInitInfo {
    private final long billId;
    private final Long attFileBoId;
    private final List<UnifyBillApplyServiceEntryInitInfo> entryInitInfoList;
    private DynamicObject billDy;
    private Object expandInfo;

    public UnifyBillApplyInitInfo(long billId, Long attFileBoId, List<UnifyBillApplyServiceEntryInitInfo> entryInitInfoList) {
        this.billId = billId;
        this.attFileBoId = attFileBoId;
        this.entryInitInfoList = entryInitInfoList == null ? new ArrayList<>() : entryInitInfoList;
    }

    public long getBillId() {
        return billId;
    }

    public Long getAttFileBoId() {
        return attFileBoId;
    }

    public List<UnifyBillApplyServiceEntryInitInfo> getEntryInitInfoList() {
        return entryInitInfoList;
    }

    public DynamicObject getBillDy() {
        return billDy;
    }

    public void setBillDy(DynamicObject billDy) {
        this.billDy = billDy;
    }

    public Object getExpandInfo() {
        return expandInfo;
    }

    public void setExpandInfo(Object expandInfo) {
        this.expandInfo = expandInfo;
    }
}
