// Stand-in for the attendance base services class kd.wtc.wtbs.business.web.applybill.matchcore.afterrulecal.UnifyARCRuleCalService.
package kd.wtc.wtbs.business.web.applybill.matchcore.afterrulecal;

import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.rulecontrol.ConditionValidateService;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyRuleEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillDutyInfoResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntryResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillResult;

/**
 * The calculation entry row of the rule that applies to each duty date: the first row of the row's type whose
 * limit condition ({@code limitscope}) the file version of the date meets; null for a row without type.
 */
public class UnifyARCRuleCalService extends AbstractUnifyARCService<Map<Date, DynamicObject>> {
    public static final String LIMIT_SCOPE = "limitscope";

    public UnifyARCRuleCalService(WtcAbstractUnityBillOperator operator) {
        super(operator);
    }

    @Override
    protected void matchProcess() {
        UnifyRuleEnum ruleEnum = getOperator().getUnifyBillType().getUnifyPlanEnum().getRuleEnum();
        String typeField = ruleEnum.getUnifyRuleCalEntryEnum().getType();
        for (UnifyBillResult bill : getBillInfoContext().getBillResult()) {
            for (UnifyBillEntryResult entry : bill.getEntryResultList()) {
                for (UnifyBillDutyInfoResult dutyInfo : entry.getDutyInfos()) {
                    DynamicObject match = null;
                    DynamicObject rule = dutyInfo.getMatchRule();
                    Long typeId = entry.getTypeId();
                    if (rule != null && typeId != null && typeId != 0L) {
                        for (DynamicObject cal : rule.getDynamicObjectCollection(ruleEnum.getCalEntry())) {
                            if (cal.getLong(typeField + ".id") == typeId && ConditionValidateService.validate(
                                    ConditionValidateService.getRuleConditionInfo(cal.getString(LIMIT_SCOPE)), null,
                                    dutyInfo.getAttFileVersion())) {
                                match = cal;
                                break;
                            }
                        }
                    }
                    dutyInfo.setMatchRuleCal(match);
                }
            }
        }
    }

    @Override
    protected UnifyCallChainEnum defineUnifyCallChainEnum() {
        return UnifyCallChainEnum.matchRuleCalInfo;
    }

    @Override
    protected Map<Date, DynamicObject> getResult(long billId, int entryIndex) {
        return byDutyDate(billId, entryIndex, UnifyBillDutyInfoResult::getMatchRuleCal);
    }
}
