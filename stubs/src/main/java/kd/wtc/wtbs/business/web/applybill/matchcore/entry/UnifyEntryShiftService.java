// Stand-in for the attendance base services class kd.wtc.wtbs.business.web.applybill.matchcore.entry.UnifyEntryShiftService.
package kd.wtc.wtbs.business.web.applybill.matchcore.entry;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.Tuple;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.business.web.billservice.shift.BillShiftService;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillDutyInfoResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntryResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillInfoContext;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillResult;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;

/** The shift of each duty date (null when the roster has none). */
public class UnifyEntryShiftService extends AbstractUnifyEntryService<Map<Date, Shift>> {

    public UnifyEntryShiftService(WtcAbstractUnityBillOperator operator) {
        super(operator);
    }

    @Override
    protected void matchProcess() {
        fillShift(getBillInfoContext());
    }

    /** Sets the roster day and shift of every duty date, from the row's roster range or else from the roster. */
    static void fillShift(UnifyBillInfoContext context) {
        BillShiftService shiftService = new BillShiftService();
        for (UnifyBillResult bill : context.getBillResult()) {
            for (UnifyBillEntryResult entry : bill.getEntryResultList()) {
                for (UnifyBillDutyInfoResult dutyInfo : entry.getDutyInfos()) {
                    Date dutyDate = dutyInfo.getDutyDate();
                    Tuple<DutyShift, Shift> day = find(entry.getDutyShiftRange(), dutyDate);
                    if (day == null && dutyDate != null) {
                        day = find(shiftService.queryDutyShifts(bill.getAttFileBoId(), dutyDate, dutyDate), dutyDate);
                    }
                    dutyInfo.setDutyShift(day == null ? null : day.item1);
                    dutyInfo.setShift(day == null ? null : day.item2);
                }
            }
        }
    }

    private static Tuple<DutyShift, Shift> find(List<Tuple<DutyShift, Shift>> days, Date date) {
        if (days == null || date == null) {
            return null;
        }
        for (Tuple<DutyShift, Shift> day : days) {
            if (day.item1 != null && day.item1.getRosterDate() != null && day.item1.getRosterDate().getTime() == date.getTime()) {
                return day;
            }
        }
        return null;
    }

    @Override
    protected UnifyCallChainEnum defineUnifyCallChainEnum() {
        return UnifyCallChainEnum.matchShift;
    }

    @Override
    protected Map<Date, Shift> getResult(long billId, int entryIndex) {
        return byDutyDate(billId, entryIndex, UnifyBillDutyInfoResult::getShift);
    }
}
