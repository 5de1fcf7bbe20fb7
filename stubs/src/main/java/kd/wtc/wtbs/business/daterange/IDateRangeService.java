// Stand-in for the attendance base services class kd.wtc.wtbs.business.daterange.IDateRangeService.
package kd.wtc.wtbs.business.daterange;

import kd.wtc.wtbs.common.model.TimeInterval;

/** Whether a roster day and period meet a rule's date-range condition. */
public interface IDateRangeService {

    /** @param type "1" a base set's condition, "2" a calculation rule's condition */
    Boolean isSatisfyDateRange(String type, TimeInterval interval, String condition);
}
