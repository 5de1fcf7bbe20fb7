// Stand-in for the attendance base services class kd.wtc.wtbs.business.web.applybill.matchcore.entry.UnifyEntryRuleService.
package kd.wtc.wtbs.business.web.applybill.matchcore.entry;

import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.MemStore;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyPlanEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillDutyInfoResult;

/** The rule of the plan of each duty date (null without plan or rule). */
public class UnifyEntryRuleService extends AbstractUnifyEntryService<Map<Date, DynamicObject>> {

    public UnifyEntryRuleService(WtcAbstractUnityBillOperator operator) {
        super(operator);
    }

    @Override
    protected void matchProcess() {
        UnifyPlanEnum planEnum = getOperator().getUnifyBillType().getUnifyPlanEnum();
        forEachDutyInfo((bill, dutyInfo) -> {
            DynamicObject plan = dutyInfo.getMatchPlan();
            long ruleId = plan == null ? 0L : plan.getLong(planEnum.getRuleInPlan() + ".id");
            dutyInfo.setMatchRule(ruleId == 0L ? null : MemStore.find(planEnum.getRuleEnum().getRuleEntity(), ruleId));
        });
    }

    @Override
    protected UnifyCallChainEnum defineUnifyCallChainEnum() {
        return UnifyCallChainEnum.matchRuleInfo;
    }

    @Override
    protected Map<Date, DynamicObject> getResult(long billId, int entryIndex) {
        return byDutyDate(billId, entryIndex, UnifyBillDutyInfoResult::getMatchRule);
    }
}
