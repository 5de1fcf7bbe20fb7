// Stand-in for the attendance base services class kd.wtc.wtbs.business.web.applybill.matchcore.entry.UnifyEntryDutyAuthService.
package kd.wtc.wtbs.business.web.applybill.matchcore.entry;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillDutyInfoResult;

/** Per duty date, whether the file has a version valid then and the user has the right on the file. */
public class UnifyEntryDutyAuthService extends AbstractUnifyEntryService<Map<Date, Boolean>> {

    public UnifyEntryDutyAuthService(WtcAbstractUnityBillOperator operator) {
        super(operator);
    }

    @Override
    protected void matchProcess() {
        Map<Long, Boolean> auth = new HashMap<>();
        forEachDutyInfo((bill, dutyInfo) -> dutyInfo.setDutyAuth(dutyInfo.getAttFileVersion() != null
                && auth.computeIfAbsent(bill.getAttFileBoId(), boId -> getOperator().haveAttFileAuth(boId))));
    }

    @Override
    protected UnifyCallChainEnum defineUnifyCallChainEnum() {
        return UnifyCallChainEnum.matchDutyAuth;
    }

    @Override
    protected Map<Date, Boolean> getResult(long billId, int entryIndex) {
        return byDutyDate(billId, entryIndex, UnifyBillDutyInfoResult::getDutyAuth);
    }
}
