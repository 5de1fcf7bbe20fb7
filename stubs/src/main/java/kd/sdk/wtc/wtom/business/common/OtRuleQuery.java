// Stand-in for the attendance SDK class kd.sdk.wtc.wtom.business.common.OtRuleQuery.
package kd.sdk.wtc.wtom.business.common;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Asks for the OT plan, rule and rule terms of one attendance file (business id) on one date,
 * optionally for one OT type and for one row of an OT bill.
 */
public class OtRuleQuery {
    private long attFileBoId;
    private Date queryDate;
    private Long otType;
    private DynamicObject otBillDy;
    private int entryIndex;

    public OtRuleQuery() {
    }

    public OtRuleQuery(long attFileBoId, Date queryDate, Long otType) {
        this.attFileBoId = attFileBoId;
        this.queryDate = queryDate;
        this.otType = otType;
    }

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public void setAttFileBoId(long attFileBoId) {
        this.attFileBoId = attFileBoId;
    }

    public Date getQueryDate() {
        return queryDate;
    }

    public void setQueryDate(Date queryDate) {
        this.queryDate = queryDate;
    }

    public Long getOtType() {
        return otType;
    }

    public void setOtType(Long otType) {
        this.otType = otType;
    }

    public DynamicObject getOtBillDy() {
        return otBillDy;
    }

    public void setOtBillDy(DynamicObject otBillDy) {
        this.otBillDy = otBillDy;
    }

    public int getEntryIndex() {
        return entryIndex;
    }

    public void setEntryIndex(int entryIndex) {
        this.entryIndex = entryIndex;
    }
}
