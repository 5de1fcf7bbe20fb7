// Stand-in for the attendance base services class kd.wtc.wtbs.business.web.applybill.matchcore.entry.UnifyEntryDutyPlanService.
package kd.wtc.wtbs.business.web.applybill.matchcore.entry;

import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.MemStore;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyPlanEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillDutyInfoResult;

/** The plan assigned on each duty date: the plan field of the file version of that date (null without one). */
public class UnifyEntryDutyPlanService extends AbstractUnifyEntryService<Map<Date, DynamicObject>> {

    public UnifyEntryDutyPlanService(WtcAbstractUnityBillOperator operator) {
        super(operator);
    }

    @Override
    protected void matchProcess() {
        UnifyPlanEnum planEnum = getOperator().getUnifyBillType().getUnifyPlanEnum();
        forEachDutyInfo((bill, dutyInfo) -> {
            DynamicObject version = dutyInfo.getAttFileVersion();
            long planId = version == null ? 0L : version.getLong(planEnum.getPlanInAttFile() + ".id");
            dutyInfo.setMatchPlan(planId == 0L ? null : MemStore.find(planEnum.getPlanEntity(), planId));
        });
    }

    @Override
    protected UnifyCallChainEnum defineUnifyCallChainEnum() {
        return UnifyCallChainEnum.matchPlanInfo;
    }

    @Override
    protected Map<Date, DynamicObject> getResult(long billId, int entryIndex) {
        return byDutyDate(billId, entryIndex, UnifyBillDutyInfoResult::getMatchPlan);
    }
}
