// Stand-in for the attendance base services class kd.wtc.wtbs.common.util.WTCDateUtils.
package kd.wtc.wtbs.common.util;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;

import kd.hr.hbp.common.util.HRDateTimeUtils;

/** Date helpers in the default time zone; a null date gives null (or false). */
public final class WTCDateUtils {
    private WTCDateUtils() {
    }

    public static Date addDays(Date date, int days) {
        return HRDateTimeUtils.addDay(date, days);
    }

    /** 00:00 of the day. */
    public static Date getDayStart(Date date) {
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static Date getDayStartTime(Date date) {
        return getDayStart(date);
    }

    public static Date getZeroDate(Date date) {
        return getDayStart(date);
    }

    public static Date getDayBegin(Date date) {
        return getDayStart(date);
    }

    /** 00:00 of today. */
    public static Date getDayBegin() {
        return getDayStart(new Date());
    }

    /** The end of the day as 24:00, that is 00:00 of the next day. */
    public static Date getDayEnd(Date date) {
        return addDays(getDayStart(date), 1);
    }

    /** The last instant of the day, 23:59:59.999. */
    public static Date getDayLastDate(Date date) {
        Date end = getDayEnd(date);
        return end == null ? null : new Date(end.getTime() - 1L);
    }

    /** The time with its seconds and milliseconds set to zero (the start of its minute). */
    public static Date getDayStartSec(Date date) {
        return date == null ? null : new Date(Math.floorDiv(date.getTime(), 60000L) * 60000L);
    }

    /** The latest date the system knows, 2999-12-31. */
    public static Date getMaxEndDate() {
        return toDate(LocalDate.of(2999, 12, 31));
    }

    /** The earliest date the system knows, 1900-01-01. */
    public static Date getMinEndDate() {
        return toDate(LocalDate.of(1900, 1, 1));
    }

    public static String date2Str(Date date, String pattern) {
        return HRDateTimeUtils.format(date, pattern);
    }

    /** Whether two times fall on the same day. */
    public static boolean compareDateWithDayTime(Date one, Date other) {
        return one != null && other != null && getDayStart(one).equals(getDayStart(other));
    }

    /** Whether the date's day lies between the days of start and end, both included. */
    public static boolean betweenDay(Date date, Date start, Date end) {
        if (date == null || start == null || end == null) {
            return false;
        }
        Date day = getDayStart(date);
        return !day.before(getDayStart(start)) && !day.after(getDayStart(end));
    }

    /** Whether the time lies strictly between start and end. */
    public static boolean betweenDayNotEquals(Date time, Date start, Date end) {
        return time != null && start != null && end != null && time.after(start) && time.before(end);
    }

    /** Whether the time lies between start and end, both included. */
    public static boolean betweenTimeEquals(Date time, Date start, Date end) {
        return time != null && start != null && end != null && !time.before(start) && !time.after(end);
    }

    /** Whether the date lies between start and end, both included. */
    public static boolean betweenDate(LocalDate date, LocalDate start, LocalDate end) {
        return date != null && start != null && end != null && !date.isBefore(start) && !date.isAfter(end);
    }

    /** Each day from the day of start to the day of end, both included, as 00:00. */
    public static List<Date> getDateRange(Date start, Date end) {
        List<Date> result = new ArrayList<>();
        if (start == null || end == null) {
            return result;
        }
        Date last = getDayStart(end);
        for (Date day = getDayStart(start); !day.after(last); day = addDays(day, 1)) {
            result.add(day);
        }
        return result;
    }

    /** Each day from the day of start to the day of end, both included. */
    public static LinkedHashSet<LocalDate> getLocalDateRange(Date start, Date end) {
        LinkedHashSet<LocalDate> result = new LinkedHashSet<>();
        for (Date day : getDateRange(start, end)) {
            result.add(toLocalDate(day));
        }
        return result;
    }

    public static LocalDate toLocalDate(Date date) {
        return date == null ? null : toLocalDateTime(date).toLocalDate();
    }

    public static LocalDateTime toLocalDateTime(Date date) {
        return date == null ? null : LocalDateTime.ofInstant(Instant.ofEpochMilli(date.getTime()), ZoneId.systemDefault());
    }

    public static Date toDate(LocalDate date) {
        return date == null ? null : Date.from(date.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    public static Date toDate(LocalDateTime dateTime) {
        return HRDateTimeUtils.localDateTime2Date(dateTime);
    }
}
