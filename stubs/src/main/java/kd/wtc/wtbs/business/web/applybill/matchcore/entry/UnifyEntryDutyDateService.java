// Stand-in for the attendance base services class kd.wtc.wtbs.business.web.applybill.matchcore.entry.UnifyEntryDutyDateService.
package kd.wtc.wtbs.business.web.applybill.matchcore.entry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.Tuple;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.business.web.billservice.dutyDate.BillOptionalDutyDateService;
import kd.wtc.wtbs.common.enums.bill.ApplyBillDutyDateErrorEnum;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillDutyInfoResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntryResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillResult;
import kd.wtc.wtbs.common.model.billservice.BillOptionDutyDateReq;
import kd.wtc.wtbs.common.model.billservice.BillOptionDutyDateResp;

/**
 * The duty dates of each row (a bill kind may redefine the rules): by default the duty date of the row's period
 * among the roster days around it. The result is the row's duty dates and, without one, the reason.
 */
public class UnifyEntryDutyDateService extends AbstractUnifyEntryService<Tuple<List<Date>, ApplyBillDutyDateErrorEnum>> {

    public UnifyEntryDutyDateService(WtcAbstractUnityBillOperator operator) {
        super(operator);
    }

    @Override
    protected void matchProcess() {
        BillOptionalDutyDateService service = new BillOptionalDutyDateService();
        for (UnifyBillResult bill : getBillInfoContext().getBillResult()) {
            for (UnifyBillEntryResult entry : bill.getEntryResultList()) {
                BillOptionDutyDateReq req = new BillOptionDutyDateReq();
                req.setShiftInfo(entry.getDutyShiftRange());
                req.setStartTime(entry.getDutyDateQueryStartTime());
                req.setEndTime(entry.getDutyDateQueryEndTime());
                BillOptionDutyDateResp resp = service.getDutyDate(req);
                entry.setHaveCorrectDuty(resp.isCorrectMatch());
                entry.setBillDutyDateErrorEnum(resp.getErrorEnum());
                entry.setDutyInfos(resp.isCorrectMatch() ? new ArrayList<>(Collections.singletonList(
                        new UnifyBillDutyInfoResult(resp.getDutyDate()))) : new ArrayList<>());
            }
        }
    }

    @Override
    protected UnifyCallChainEnum defineUnifyCallChainEnum() {
        return UnifyCallChainEnum.matchDutyDate;
    }

    @Override
    protected Tuple<List<Date>, ApplyBillDutyDateErrorEnum> getResult(long billId, int entryIndex) {
        List<Date> dates = new ArrayList<>();
        ApplyBillDutyDateErrorEnum error = null;
        for (UnifyBillResult bill : getBillInfoContext().getBillResult()) {
            if (bill.getBillId() != billId) {
                continue;
            }
            for (UnifyBillEntryResult entry : bill.getEntryResultList()) {
                if (entryIndex != -1 && entry.getEntryIndex() != entryIndex) {
                    continue;
                }
                entry.getDutyInfos().forEach(d -> dates.add(d.getDutyDate()));
                error = error == null ? entry.getBillDutyDateErrorEnum() : error;
            }
        }
        return new Tuple<>(dates, error);
    }
}
