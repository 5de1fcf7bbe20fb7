// Stand-in for the attendance base services class kd.wtc.wtbs.business.util.signcard.SignCardHelper.
package kd.wtc.wtbs.business.util.signcard;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.MemStore;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/** Clock-in records (wtpd_signcard: attperson, signpoint). */
public class SignCardHelper {
    public static final String SIGN_CARD = "wtpd_signcard";

    /** Person id -> the person's earliest clock-in on the date's day (persons without one are left out). */
    public static Map<Long, Date> getFirstSignPoint(Set<Long> personIds, Date date) {
        Map<Long, Date> result = new HashMap<>();
        if (personIds == null || personIds.isEmpty() || date == null) {
            return result;
        }
        Date dayStart = WTCDateUtils.getDayStartTime(date);
        Date nextDay = WTCDateUtils.addDays(dayStart, 1);
        for (DynamicObject card : MemStore.query(SIGN_CARD, new QFilter("attperson.id", "in", personIds),
                new QFilter("signpoint", ">=", dayStart), new QFilter("signpoint", "<", nextDay))) {
            Date point = card.getDate("signpoint");
            result.merge(card.getLong("attperson.id"), point, (a, b) -> a.before(b) ? a : b);
        }
        return result;
    }
}
