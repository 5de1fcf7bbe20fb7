// Stand-in for the attendance base services class kd.wtc.wtbs.business.web.applybill.matchcore.afterrulecal.UnifyARCBaseSetService.
package kd.wtc.wtbs.business.web.applybill.matchcore.afterrulecal;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.web.applybill.commonhelper.UnifyBillCommonHelper;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyRuleCalEntryEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillDutyInfoResult;

/** The base set of each duty date: the version, valid that day, of the base set named by the calculation row. */
public class UnifyARCBaseSetService extends AbstractUnifyARCService<Map<Date, DynamicObject>> {

    public UnifyARCBaseSetService(WtcAbstractUnityBillOperator operator) {
        super(operator);
    }

    @Override
    protected void matchProcess() {
        UnifyRuleCalEntryEnum calEnum = getOperator().getUnifyBillType().getUnifyPlanEnum().getRuleEnum().getUnifyRuleCalEntryEnum();
        forEachDutyInfo((bill, dutyInfo) -> dutyInfo.setMatchBaseSet(
                versionOf(dutyInfo, calEnum.getBaseSet(), calEnum.getBaseSetEntity())));
    }

    /** The version valid on the duty date of the base set that the calculation row's field names, or null. */
    static DynamicObject versionOf(UnifyBillDutyInfoResult dutyInfo, String field, String entity) {
        DynamicObject cal = dutyInfo.getMatchRuleCal();
        long boId = cal == null ? 0L : cal.getLong(field + ".id");
        if (boId == 0L) {
            return null;
        }
        DynamicObject[] versions = UnifyBillCommonHelper.getAllSeqHisDys(entity, dutyInfo.getDutyDate(),
                dutyInfo.getDutyDate(), Collections.singleton(boId));
        return UnifyBillCommonHelper.getSeqHisDyByDate(boId, dutyInfo.getDutyDate(), Arrays.asList(versions));
    }

    @Override
    protected UnifyCallChainEnum defineUnifyCallChainEnum() {
        return UnifyCallChainEnum.matchBaseSetInfo;
    }

    @Override
    protected Map<Date, DynamicObject> getResult(long billId, int entryIndex) {
        return byDutyDate(billId, entryIndex, UnifyBillDutyInfoResult::getMatchBaseSet);
    }
}
