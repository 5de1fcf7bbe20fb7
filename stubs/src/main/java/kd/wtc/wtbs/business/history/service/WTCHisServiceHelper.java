// Stand-in for the attendance base services class kd.wtc.wtbs.business.history.service.WTCHisServiceHelper.
package kd.wtc.wtbs.business.history.service;

import java.util.Date;

import kd.bos.db.MemStore;
import kd.bos.orm.query.QFilter;

/**
 * The bounds of versioned (history) data such as attendance file versions: a version runs from its
 * start to its end date, the current one up to the latest end date; valid data is enabled and audited.
 */
public final class WTCHisServiceHelper {
    private static final String MIN_END_DATE = "1900-01-01";
    private static final String MAX_END_DATE = "2999-12-31";

    private WTCHisServiceHelper() {
    }

    /** Valid data: enabled ("enable" = "1") and audited ("status" = "C"). */
    public static QFilter statusValidQFilter() {
        return new QFilter("enable", "=", "1").and(new QFilter("status", "=", "C"));
    }

    /** The earliest date a version can end on (before every real date). */
    public static Date getMinEndDate() {
        return MemStore.parseDate(MIN_END_DATE);
    }

    /** The end date of an open (current) version (after every real date). */
    public static Date getMaxEndDate() {
        return MemStore.parseDate(MAX_END_DATE);
    }
}
