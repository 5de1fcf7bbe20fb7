// Stand-in for the attendance SDK class kd.sdk.wtc.wtom.business.applytime.OnSetOtApplyTimeQuery.
package kd.sdk.wtc.wtom.business.applytime;

import java.time.LocalDate;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.wtc.wtbs.common.dto.shift.ShiftDto;

/** What an OT apply-time extension sees: a copy of the bill, the row, its index and the shifts by date. */
public class OnSetOtApplyTimeQuery {
    private DynamicObject otBillDy;
    private DynamicObject entryDy;
    private int entryIndex;
    private Map<LocalDate, ShiftDto> shiftDtoMap;

    public DynamicObject getOtBillDy() {
        return otBillDy;
    }

    public void setOtBillDy(DynamicObject otBillDy) {
        this.otBillDy = otBillDy;
    }

    public DynamicObject getEntryDy() {
        return entryDy;
    }

    public void setEntryDy(DynamicObject entryDy) {
        this.entryDy = entryDy;
    }

    public int getEntryIndex() {
        return entryIndex;
    }

    public void setEntryIndex(int entryIndex) {
        this.entryIndex = entryIndex;
    }

    public Map<LocalDate, ShiftDto> getShiftDtoMap() {
        return shiftDtoMap;
    }

    public void setShiftDtoMap(Map<LocalDate, ShiftDto> shiftDtoMap) {
        this.shiftDtoMap = shiftDtoMap;
    }
}
