// Stand-in for the attendance base services class kd.wtc.wtbs.business.rulecondition.bill.RuleConditionBillDateRangeDto.
package kd.wtc.wtbs.business.rulecondition.bill;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.model.TimeInterval;

/** One date-range condition to judge for a bill row: the condition, the roster day and period, the file version. */
public class RuleConditionBillDateRangeDto {
    private String condition;
    private Map<String, List<String>> accessDto;
    private TimeInterval timeInterval;
    private Date dutyDate;
    private DynamicObject billDy;
    private String entryKey;
    private int index;
    private String dimensionKey;
    private String billBusType;
    private DynamicObject attFileV;

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    /** The parsed condition (ConditionValidateService.getRuleConditionInfo). */
    public Map<String, List<String>> getAccessDto() {
        return accessDto;
    }

    public void setAccessDto(Map<String, List<String>> accessDto) {
        this.accessDto = accessDto;
    }

    public TimeInterval getTimeInterval() {
        return timeInterval;
    }

    public void setTimeInterval(TimeInterval timeInterval) {
        this.timeInterval = timeInterval;
    }

    public Date getDutyDate() {
        return dutyDate;
    }

    public void setDutyDate(Date dutyDate) {
        this.dutyDate = dutyDate;
    }

    public DynamicObject getBillDy() {
        return billDy;
    }

    public void setBillDy(DynamicObject billDy) {
        this.billDy = billDy;
    }

    public String getEntryKey() {
        return entryKey;
    }

    public void setEntryKey(String entryKey) {
        this.entryKey = entryKey;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getDimensionKey() {
        return dimensionKey;
    }

    public void setDimensionKey(String dimensionKey) {
        this.dimensionKey = dimensionKey;
    }

    public String getBillBusType() {
        return billBusType;
    }

    public void setBillBusType(String billBusType) {
        this.billBusType = billBusType;
    }

    public DynamicObject getAttFileV() {
        return attFileV;
    }

    public void setAttFileV(DynamicObject attFileV) {
        this.attFileV = attFileV;
    }
}
