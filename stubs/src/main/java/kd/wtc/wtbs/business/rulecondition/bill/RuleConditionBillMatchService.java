// Stand-in for the attendance base services class kd.wtc.wtbs.business.rulecondition.bill.RuleConditionBillMatchService.
package kd.wtc.wtbs.business.rulecondition.bill;

import java.util.ArrayList;
import java.util.List;

import kd.wtc.wtbs.business.rulecondition.RuleConditionRetrieval;
import kd.wtc.wtbs.business.rulecontrol.ConditionValidateService;

/** Judges the date-range conditions collected for bill rows. */
public class RuleConditionBillMatchService {

    /** One retrieval per condition, keyed by the condition's dimension key. */
    public static List<RuleConditionRetrieval> billDateRangeMatch(List<RuleConditionBillDateRangeDto> dateRangeDtos) {
        List<RuleConditionRetrieval> result = new ArrayList<>();
        if (dateRangeDtos == null) {
            return result;
        }
        for (RuleConditionBillDateRangeDto dto : dateRangeDtos) {
            boolean match = ConditionValidateService.validate(dto.getAccessDto() != null ? dto.getAccessDto()
                    : ConditionValidateService.getRuleConditionInfo(dto.getCondition()), dto.getTimeInterval(), dto.getAttFileV());
            result.add(new RuleConditionRetrieval(dto.getDimensionKey(), match));
        }
        return result;
    }
}
