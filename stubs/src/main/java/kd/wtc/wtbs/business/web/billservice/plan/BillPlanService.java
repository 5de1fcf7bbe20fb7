// Stand-in for the attendance base services class kd.wtc.wtbs.business.web.billservice.plan.BillPlanService.
package kd.wtc.wtbs.business.web.billservice.plan;

import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.MemStore;
import kd.wtc.wtbs.business.web.billservice.attfile.BillAttFileService;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyPlanEnum;
import kd.wtc.wtbs.common.model.billservice.BillDutyDatePlanInfo;

/** Which plan an attendance file is assigned on a date: the plan field of the file version valid that day. */
public class BillPlanService {

    /** Fills each look-up with the plan (a row of planEntity) assigned to its file on its date, or null. */
    public void fillPlanByAttFileAndDate(List<BillDutyDatePlanInfo> planInfos, AttFileScheduleEnum scheduleEnum, String planEntity) {
        UnifyPlanEnum planEnum = planEnumOf(scheduleEnum);
        BillAttFileService attFileService = new BillAttFileService();
        for (BillDutyDatePlanInfo info : planInfos) {
            Long boId = info.getAttFileBoId();
            if (boId == null || info.getQueryDate() == null) {
                continue;
            }
            List<DynamicObject> records = attFileService.getAllAttFileVersion(Collections.singleton(boId)).get(boId);
            if (records == null) {
                continue;
            }
            records.removeIf(r -> r.getBoolean("iscurrentversion"));
            DynamicObject version = attFileService.getAttFileVersionByDate(records, info.getQueryDate());
            long planId = version == null ? 0L : version.getLong(planEnum.getPlanInAttFile() + ".id");
            info.setPlanDy(planId == 0L ? null : MemStore.find(planEntity, planId));
        }
    }

    private static UnifyPlanEnum planEnumOf(AttFileScheduleEnum scheduleEnum) {
        switch (scheduleEnum) {
            case OTP:
            default:
                return UnifyPlanEnum.OT;
        }
    }
}
