// Stand-in for the attendance base services class kd.wtc.wtbs.business.web.applybill.matchcore.afterrulecal.UnifyARCChangeSetService.
package kd.wtc.wtbs.business.web.applybill.matchcore.afterrulecal;

import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyRuleCalEntryEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillDutyInfoResult;

/** The change set of each duty date: the base set version the calculation row names for change bills, or null. */
public class UnifyARCChangeSetService extends AbstractUnifyARCService<Map<Date, DynamicObject>> {

    public UnifyARCChangeSetService(WtcAbstractUnityBillOperator operator) {
        super(operator);
    }

    @Override
    protected void matchProcess() {
        UnifyRuleCalEntryEnum calEnum = getOperator().getUnifyBillType().getUnifyPlanEnum().getRuleEnum().getUnifyRuleCalEntryEnum();
        forEachDutyInfo((bill, dutyInfo) -> dutyInfo.setMatchChangeSet(
                UnifyARCBaseSetService.versionOf(dutyInfo, calEnum.getChangeSet(), calEnum.getBaseSetEntity())));
    }

    @Override
    protected UnifyCallChainEnum defineUnifyCallChainEnum() {
        return UnifyCallChainEnum.matchChangeSetInfo;
    }

    @Override
    protected Map<Date, DynamicObject> getResult(long billId, int entryIndex) {
        return byDutyDate(billId, entryIndex, UnifyBillDutyInfoResult::getMatchChangeSet);
    }
}
