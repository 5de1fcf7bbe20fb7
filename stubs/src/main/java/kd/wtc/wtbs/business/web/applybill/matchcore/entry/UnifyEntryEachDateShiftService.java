// Stand-in for the attendance base services class kd.wtc.wtbs.business.web.applybill.matchcore.entry.UnifyEntryEachDateShiftService.
package kd.wtc.wtbs.business.web.applybill.matchcore.entry;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.Tuple;
import kd.wtc.wtbs.business.web.applybill.commonhelper.UnifyBillCommonHelper;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.business.web.billservice.shift.BillShiftService;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntryResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillResult;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/** The dates from each row's start day to its end day that have no shift in the roster. */
public class UnifyEntryEachDateShiftService extends AbstractUnifyEntryService<List<Date>> {

    public UnifyEntryEachDateShiftService(WtcAbstractUnityBillOperator operator) {
        super(operator);
    }

    @Override
    protected void matchProcess() {
        BillShiftService shiftService = new BillShiftService();
        for (UnifyBillResult bill : getBillInfoContext().getBillResult()) {
            for (UnifyBillEntryResult entry : bill.getEntryResultList()) {
                if (entry.getDutyDateQueryStartTime() == null || entry.getDutyDateQueryEndTime() == null) {
                    continue;
                }
                List<Tuple<DutyShift, Shift>> days = shiftService.queryDutyShifts(bill.getAttFileBoId(),
                        entry.getDutyDateQueryStartTime(), entry.getDutyDateQueryEndTime());
                List<Date> noShift = new ArrayList<>();
                for (Date date : WTCDateUtils.getDateRange(WTCDateUtils.getDayStartTime(entry.getDutyDateQueryStartTime()),
                        WTCDateUtils.getDayStartTime(entry.getDutyDateQueryEndTime()))) {
                    boolean hasShift = days.stream().anyMatch(d -> d.item2 != null
                            && d.item1.getRosterDate().getTime() == date.getTime());
                    if (!hasShift) {
                        noShift.add(date);
                    }
                }
                entry.setNoShiftDates(noShift);
            }
        }
    }

    @Override
    protected UnifyCallChainEnum defineUnifyCallChainEnum() {
        return UnifyCallChainEnum.matchEachDateShift;
    }

    @Override
    protected List<Date> getResult(long billId, int entryIndex) {
        UnifyBillEntryResult entry = UnifyBillCommonHelper.matchEntryInfo(billId, entryIndex, getBillInfoContext().getBillResult());
        return entry == null ? new ArrayList<>() : entry.getNoShiftDates();
    }
}
