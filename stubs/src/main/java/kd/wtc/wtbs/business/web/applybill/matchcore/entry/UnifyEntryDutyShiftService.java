// Stand-in for the attendance base services class kd.wtc.wtbs.business.web.applybill.matchcore.entry.UnifyEntryDutyShiftService.
package kd.wtc.wtbs.business.web.applybill.matchcore.entry;

import java.util.Date;
import java.util.Map;

import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillDutyInfoResult;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;

/** The roster day (DutyShift) of each duty date; matched in the same step as the shift. */
public class UnifyEntryDutyShiftService extends AbstractUnifyEntryService<Map<Date, DutyShift>> {

    public UnifyEntryDutyShiftService(WtcAbstractUnityBillOperator operator) {
        super(operator);
    }

    @Override
    protected void matchProcess() {
        UnifyEntryShiftService.fillShift(getBillInfoContext());
    }

    @Override
    protected UnifyCallChainEnum defineUnifyCallChainEnum() {
        return UnifyCallChainEnum.matchShift;
    }

    @Override
    protected Map<Date, DutyShift> getResult(long billId, int entryIndex) {
        return byDutyDate(billId, entryIndex, UnifyBillDutyInfoResult::getDutyShift);
    }
}
