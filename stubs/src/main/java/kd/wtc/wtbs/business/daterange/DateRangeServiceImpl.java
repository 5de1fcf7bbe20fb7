// Stand-in for the attendance base services class kd.wtc.wtbs.business.daterange.DateRangeServiceImpl.
package kd.wtc.wtbs.business.daterange;

import kd.wtc.wtbs.business.rulecontrol.ConditionValidateService;
import kd.wtc.wtbs.common.model.TimeInterval;

/** Judges a date-range condition (see {@link ConditionValidateService}) on the roster day of the interval. */
public class DateRangeServiceImpl implements IDateRangeService {

    @Override
    public Boolean isSatisfyDateRange(String type, TimeInterval interval, String condition) {
        return ConditionValidateService.validate(ConditionValidateService.getRuleConditionInfo(condition), interval, null);
    }
}
