// Stand-in for the attendance base services class kd.wtc.wtbs.business.util.ApplyUtil.
package kd.wtc.wtbs.business.util;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.web.billservice.attfile.BillAttFileService;
import kd.wtc.wtbs.business.web.billservice.shift.BillShiftService;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyPlanEnum;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.DutyShiftResponse;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.model.evaluation.ShiftDetail;
import kd.wtc.wtbs.common.util.Tuples;

/** Look-ups of the apply bills: the roster and shifts of attendance files, and the latest rule of a file. */
public final class ApplyUtil {
    private ApplyUtil() {
    }

    /** The roster days (with their shifts) of the attendance files (business ids) from the start's day to the end's day. */
    public static DutyShiftResponse getShift(List<Long> attFileBoIds, Date start, Date end) {
        return new BillShiftService().queryDutyShiftResponse(attFileBoIds, start, end);
    }

    /** The segments of the shift on the roster day: (work type, absolute start, absolute end). */
    public static List<Tuples.Tuple3<String, Date, Date>> getShiftDetailAbsoluteTime(DutyShift dutyShift, Shift shift) {
        List<Tuples.Tuple3<String, Date, Date>> segments = new ArrayList<>();
        if (dutyShift == null || shift == null) {
            return segments;
        }
        for (ShiftDetail detail : shift.getShiftDetailList()) {
            detail.setCheckDate(dutyShift.getRosterDate());
            segments.add(new Tuples.Tuple3<>(detail.getWorkType(), detail.getAbsoluteShiftStartDate(),
                    detail.getAbsoluteShiftEndDate()));
        }
        return segments;
    }

    /**
     * The calculation rows of the rule that the attendance file's current record assigns through its
     * plan, by the type (e.g. OT type id) each row is for; empty when the file, plan or rule is missing.
     */
    public static Map<Long, DynamicObject> getLatestTypeAndRuleCalDy(long attFileBoId, UnifyBillEnum billEnum) {
        Map<Long, DynamicObject> result = new LinkedHashMap<>();
        UnifyPlanEnum planEnum = billEnum.getUnifyPlanEnum();
        DynamicObject file = BillAttFileService.getCurrent(attFileBoId);
        DynamicObject plan = file == null ? null : file.getDynamicObject(planEnum.getPlanInAttFile());
        DynamicObject rule = plan == null ? null : plan.getDynamicObject(planEnum.getRuleInPlan());
        if (rule == null) {
            return result;
        }
        String typeField = planEnum.getRuleEnum().getUnifyRuleCalEntryEnum().getType();
        for (DynamicObject cal : rule.getDynamicObjectCollection(planEnum.getRuleEnum().getCalEntry())) {
            long typeId = cal.getLong(typeField + ".id");
            if (typeId != 0L) {
                result.putIfAbsent(typeId, cal);
            }
        }
        return result;
    }
}
