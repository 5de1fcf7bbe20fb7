// Stand-in for the attendance SDK class kd.sdk.wtc.wtom.OtDutyDateParam.
package kd.sdk.wtc.wtom;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * One by-period OT row whose duty date an extension may change: the bill, the row, its index,
 * the standard duty date computed by the product and the customized one (the standard one
 * until an extension sets another).
 */
public class OtDutyDateParam {
    private final DynamicObject otBillDy;
    private final DynamicObject entryDy;
    private final int entryIndex;
    private final Date standardDutyDate;
    private Date customizedDutyDate;

    public OtDutyDateParam(DynamicObject otBillDy, DynamicObject entryDy, int entryIndex, Date standardDutyDate) {
        this.otBillDy = otBillDy;
        this.entryDy = entryDy;
        this.entryIndex = entryIndex;
        this.standardDutyDate = standardDutyDate;
        this.customizedDutyDate = standardDutyDate;
    }

    public DynamicObject getOtBillDy() {
        return otBillDy;
    }

    public DynamicObject getEntryDy() {
        return entryDy;
    }

    public int getEntryIndex() {
        return entryIndex;
    }

    public Date getStandardDutyDate() {
        return standardDutyDate;
    }

    public Date getCustomizedDutyDate() {
        return customizedDutyDate;
    }

    public void setCustomizedDutyDate(Date customizedDutyDate) {
        this.customizedDutyDate = customizedDutyDate;
    }
}
