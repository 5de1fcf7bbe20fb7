// Stand-in for the attendance base services class kd.wtc.wtbs.common.model.billservice.BillDutyDatePlanInfo.
package kd.wtc.wtbs.common.model.billservice;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

/** A plan look-up: attendance file (boid) and date in, the plan assigned on that date out. */
public class BillDutyDatePlanInfo {
    private final Long attFileBoId;
    private final Date queryDate;
    private DynamicObject planDy;

    public BillDutyDatePlanInfo(Long attFileBoId, Date queryDate) {
        this.attFileBoId = attFileBoId;
        this.queryDate = queryDate;
    }

    public Long getAttFileBoId() {
        return attFileBoId;
    }

    public Date getQueryDate() {
        return queryDate;
    }

    public DynamicObject getPlanDy() {
        return planDy;
    }

    public void setPlanDy(DynamicObject planDy) {
        this.planDy = planDy;
    }
}
