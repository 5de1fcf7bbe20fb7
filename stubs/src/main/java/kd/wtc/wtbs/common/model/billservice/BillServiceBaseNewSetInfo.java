// Stand-in for the attendance base services class kd.wtc.wtbs.common.model.billservice.BillServiceBaseNewSetInfo.
package kd.wtc.wtbs.common.model.billservice;

import java.time.LocalDate;
import java.util.LinkedHashSet;

import kd.bos.dataentity.entity.DynamicObject;

/** A base set to check for an attendance file and person on some dates. */
public class BillServiceBaseNewSetInfo {
    private DynamicObject baseSetDy;
    private Long attFileBoId;
    private Long personId;
    private LinkedHashSet<LocalDate> checkDates = new LinkedHashSet<>();

    public DynamicObject getBaseSetDy() {
        return baseSetDy;
    }

    public void setBaseSetDy(DynamicObject baseSetDy) {
        this.baseSetDy = baseSetDy;
    }

    public Long getAttFileBoId() {
        return attFileBoId;
    }

    public void setAttFileBoId(Long attFileBoId) {
        this.attFileBoId = attFileBoId;
    }

    public Long getPersonId() {
        return personId;
    }

    public void setPersonId(Long personId) {
        this.personId = personId;
    }

    public LinkedHashSet<LocalDate> getCheckDates() {
        return checkDates;
    }

    public void setCheckDates(LinkedHashSet<LocalDate> checkDates) {
        this.checkDates = checkDates;
    }
}
