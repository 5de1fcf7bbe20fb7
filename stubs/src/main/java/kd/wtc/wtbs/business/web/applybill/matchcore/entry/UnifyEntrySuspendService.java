// Stand-in for the attendance base services class kd.wtc.wtbs.business.web.applybill.matchcore.entry.UnifyEntrySuspendService.
package kd.wtc.wtbs.business.web.applybill.matchcore.entry;

import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillDutyInfoResult;

/** Per duty date, true when the attendance file is not suspended then (its version's attstatus is not "2"). */
public class UnifyEntrySuspendService extends AbstractUnifyEntryService<Map<Date, Boolean>> {
    public static final String SUSPENDED = "2";

    public UnifyEntrySuspendService(WtcAbstractUnityBillOperator operator) {
        super(operator);
    }

    @Override
    protected void matchProcess() {
        forEachDutyInfo((bill, dutyInfo) -> {
            DynamicObject version = dutyInfo.getAttFileVersion();
            dutyInfo.setNotSuspend(version == null || !SUSPENDED.equals(version.getString("attstatus")));
        });
    }

    @Override
    protected UnifyCallChainEnum defineUnifyCallChainEnum() {
        return UnifyCallChainEnum.matchSuspendInfo;
    }

    @Override
    protected Map<Date, Boolean> getResult(long billId, int entryIndex) {
        return byDutyDate(billId, entryIndex, UnifyBillDutyInfoResult::getNotSuspend);
    }
}
