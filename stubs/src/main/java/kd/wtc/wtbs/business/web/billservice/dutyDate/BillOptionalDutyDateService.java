// Stand-in for the attendance base services class kd.wtc.wtbs.business.web.billservice.dutyDate.BillOptionalDutyDateService.
package kd.wtc.wtbs.business.web.billservice.dutyDate;

import java.util.Date;

import kd.bos.dataentity.Tuple;
import kd.wtc.wtbs.common.enums.bill.ApplyBillDutyDateErrorEnum;
import kd.wtc.wtbs.common.model.billservice.BillOptionDutyDateReq;
import kd.wtc.wtbs.common.model.billservice.BillOptionDutyDateResp;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.model.evaluation.ShiftDetail;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.wtte.common.enums.OutWorkType;

/**
 * The duty date of a time period: the roster day on which the period starts. There is none when that day has
 * no shift in the roster (NOSHIFT) or when the period reaches into the working time of another day's shift
 * (CROSSSHIFT).
 */
public class BillOptionalDutyDateService {

    public BillOptionDutyDateResp getDutyDate(BillOptionDutyDateReq req) {
        BillOptionDutyDateResp resp = new BillOptionDutyDateResp();
        Date start = req.getStartTime();
        Date end = req.getEndTime();
        if (start == null || end == null) {
            resp.setErrorEnum(ApplyBillDutyDateErrorEnum.NOSHIFT);
            return resp;
        }
        Date day = WTCDateUtils.getDayStartTime(start);
        Tuple<DutyShift, Shift> own = null;
        for (Tuple<DutyShift, Shift> dayShift : req.getShiftInfo()) {
            if (dayShift.item1 != null && dayShift.item1.getRosterDate() != null
                    && dayShift.item1.getRosterDate().getTime() == day.getTime()) {
                own = dayShift;
            }
        }
        if (own == null || own.item2 == null) {
            resp.setErrorEnum(ApplyBillDutyDateErrorEnum.NOSHIFT);
            return resp;
        }
        for (Tuple<DutyShift, Shift> other : req.getShiftInfo()) {
            if (other != own && other.item1 != null && other.item2 != null && !other.item2.isOff()
                    && overlapsWork(other.item1, other.item2, start, end)) {
                resp.setErrorEnum(ApplyBillDutyDateErrorEnum.CROSSSHIFT);
                return resp;
            }
        }
        resp.setCorrectMatch(true);
        resp.setDutyDate(own.item1.getRosterDate());
        return resp;
    }

    /** Whether the period overlaps a working (not break, not OT) segment of the shift on its roster day. */
    private static boolean overlapsWork(DutyShift dutyShift, Shift shift, Date start, Date end) {
        for (ShiftDetail detail : shift.getShiftDetailList()) {
            if (OutWorkType.BREAK.code.equals(detail.getWorkType()) || OutWorkType.OT.code.equals(detail.getWorkType())) {
                continue;
            }
            detail.setCheckDate(dutyShift.getRosterDate());
            Date workStart = detail.getAbsoluteShiftStartDate();
            Date workEnd = detail.getAbsoluteShiftEndDate();
            if (workStart != null && workEnd != null && start.before(workEnd) && end.after(workStart)) {
                return true;
            }
        }
        return false;
    }
}
