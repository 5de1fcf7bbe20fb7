// Stand-in for the attendance base services class kd.wtc.wtbs.business.web.applybill.matchcore.entry.UnifyEntryShiftRangeService.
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

/** The roster days (with shifts) around each row: from 3 days before its start day to 3 days after its end day. */
public class UnifyEntryShiftRangeService extends AbstractUnifyEntryService<List<Tuple<DutyShift, Shift>>> {
    /** Days of roster taken on each side of a row. */
    public static final int RANGE_DAYS = 3;

    public UnifyEntryShiftRangeService(WtcAbstractUnityBillOperator operator) {
        super(operator);
    }

    @Override
    protected void matchProcess() {
        BillShiftService shiftService = new BillShiftService();
        for (UnifyBillResult bill : getBillInfoContext().getBillResult()) {
            for (UnifyBillEntryResult entry : bill.getEntryResultList()) {
                Date start = entry.getDutyDateQueryStartTime();
                Date end = entry.getDutyDateQueryEndTime();
                if (start == null || end == null) {
                    continue;
                }
                entry.setDutyShiftRange(shiftService.queryDutyShifts(bill.getAttFileBoId(),
                        WTCDateUtils.addDays(WTCDateUtils.getDayStartTime(start), -RANGE_DAYS),
                        WTCDateUtils.addDays(WTCDateUtils.getDayStartTime(end), RANGE_DAYS)));
            }
        }
    }

    @Override
    protected UnifyCallChainEnum defineUnifyCallChainEnum() {
        return UnifyCallChainEnum.matchDutyShiftsRange;
    }

    @Override
    protected List<Tuple<DutyShift, Shift>> getResult(long billId, int entryIndex) {
        UnifyBillEntryResult entry = UnifyBillCommonHelper.matchEntryInfo(billId, entryIndex, getBillInfoContext().getBillResult());
        return entry == null ? new ArrayList<>() : entry.getDutyShiftRange();
    }
}
