/*
 * Tests the single rules under the checks. It builds bills with chosen rows through withRows and
 * changes base set 6001 or the roster in the store. It covers overlap within a bill and against
 * stored bills, the 24-hour limits, minimum time in minutes and in hours, limits in advance and
 * after measured from today, free time buckets, and the merging of continuous periods. The base
 * class loads the sample data before each test, and the changed records are saved back to the
 * in-memory store.
 */
package kd.wtc.wtom.business;

import static org.junit.Assert.assertEquals;

import java.time.LocalDate;
import java.util.Arrays;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.MemStore;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.business.model.worktimebucket.OtTimeBucket;
import kd.wtc.wtbs.common.util.Tuples;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/** The rules the checks rest on: overlap, 24 hours, minimum time, advance/after limits, time buckets. */
public class OtBillRulesTest extends OtBillTestBase {

    @Test
    public void overlap() {
        // Row 2 starts at 20:00, inside row 1's 18:30 to 20:30, so both rows are named.
        DynamicObject twoRows = withRows(30027, 40001, "2026-12-11 18:30~2026-12-11 20:30", "2026-12-11 20:00~2026-12-11 21:00");
        assertEquals("{40001={0=[第1行：与本单其他行的时段重复。], 1=[第2行：与本单其他行的时段重复。]}}",
                failures(verifier(twoRows).checkBeforeDutyDate(true, CHECK_ALL)));
        // a saved bill against the submitted one in the store; the submitted one does not see a bill only saved
        assertEquals("{30022={0=[第1行：与加班单OT-V1-OVERLAP-A的时段2026-12-01 19:30至2026-12-01 20:30重复。]}}",
                failures(verifier(bills(30022)).checkAllTime(false, CHECK_ALL)));
        assertEquals("{}", failures(verifier(bills(30021)).checkAllTime(false, CHECK_ALL)));
        // periods that only touch do not overlap
        DynamicObject touching = withRows(30022, 40002, "2026-12-01 20:30~2026-12-01 21:30");
        assertEquals("{}", failures(verifier(bills(30021)[0], touching).checkAllTime(true, CHECK_ALL)));
    }

    @Test
    public void twentyFourHours() {
        // Two rows of 43200 s = 12 h make exactly 24 h on 12-06 and pass; only a total above 24 h
        // fails.
        assertEquals("{}", failures(verifier(withRows(30023, 40001, "2026-12-06/43200", "2026-12-06/43200"))
                .checkAllTime(true, CHECK_ALL)));
        // 43200 + 43260 = 86460 s, 60 s over 24 h, and both rows are named.
        assertEquals("{40002={0=[第1行：2026-12-06的加班时长合计超过24小时。], 1=[第2行：2026-12-06的加班时长合计超过24小时。]}}",
                failures(verifier(withRows(30023, 40002, "2026-12-06/43200", "2026-12-06/43260")).checkAllTime(true, CHECK_ALL)));
        // the approved 2 h of 30002 on 12-08 count
        assertEquals("{40003={0=[第1行：当天已申请加班2小时，最多还可申请22小时。]}}",
                failures(verifier(withRows(30023, 40003, "2026-12-08/82800")).checkAllTime(true, CHECK_ALL)));
        // 12-11 18:30 to 12-12 19:00 spans 24 h 30 min, and the pre-duty-date check already
        // rejects it.
        assertEquals("{40004={0=[第1行：开始时间与结束时间的间隔不能超过24小时。]}}",
                failures(verifier(withRows(30027, 40004, "2026-12-11 18:30~2026-12-12 19:00")).checkBeforeDutyDate(true, CHECK_ALL)));
    }

    @Test
    public void minimumTime() {
        // Row 1 is exactly 30 minutes and passes; row 2, 19:00 to 19:29, is 29 minutes.
        DynamicObject byPeriod = withRows(30027, 40001, "2026-12-11 18:30~2026-12-11 19:00", "2026-12-11 19:00~2026-12-11 19:29");
        // 1200 s = 20 minutes.
        DynamicObject byDuration = withRows(30026, 40002, "2026-12-09/1200");
        assertEquals("{40001={1=[第2行：加班时长不能少于30分钟。]}, 40002={0=[第1行：加班时长不能少于30分钟。]}}",
                failures(verifier(byPeriod, byDuration).checkAfterBaseInfo(CHECK_ALL)));
        // a minimum in hours
        DynamicObject baseSet = MemStore.find("wtp_otbaseset", 6001L);
        // With calunit "B" the minimum of 3 counts in hours, and the message says hours.
        baseSet.set("calunit", "B");
        baseSet.set("minottime", 3);
        MemStore.save("wtp_otbaseset", baseSet);
        // The 3-hour copy passes while 30021 fails.
        DynamicObject threeHours = withRows(30022, 40003, "2026-12-01 19:30~2026-12-01 22:30");
        assertEquals("{30021={0=[第1行：加班时长不能少于3小时。]}}",
                failures(verifier(bills(30021)[0], threeHours).checkAfterBaseInfo(CHECK_ALL)));
    }

    /** A day-shift workday for file 2001 on this day, unless the roster has the day. */
    private static void rosterDay(LocalDate day) {
        java.util.Date date = WTCDateUtils.toDate(day);
        // A roster is added only when the day has none, so a day from the sample data keeps its
        // own shift.
        if (MemStore.query("wts_roster", new QFilter("attfile.id", "=", 2001L), new QFilter("rosterdate", "=", date)).isEmpty()) {
            DynamicObject roster = MemStore.newObject("wts_roster");
            roster.set("attfile", 2001L);
            roster.set("rosterdate", date);
            roster.set("shift", 7001L);
            roster.set("datetype", 7101L);
            MemStore.save("wts_roster", roster);
        }
    }

    /** A by-period bill of person 1001 on the day this many days from today. */
    private static DynamicObject billOnDay(long id, int daysFromToday) {
        // Days count from today, so each bill keeps the same distance from the day the test runs.
        LocalDate day = LocalDate.now().plusDays(daysFromToday);
        rosterDay(day);
        // A period from 18:30 to 20:30 on that day.
        return withRows(30027, id, day + " 18:30~" + day + " 20:30");
    }

    @Test
    public void advanceAndAfterLimits() {
        DynamicObject baseSet = MemStore.find("wtp_otbaseset", 6001L);
        // Limits: at least 3 natural days ahead, at most 2 natural days after, and at most 1 month
        // ahead.
        baseSet.set("isadvancecrl", true);
        baseSet.set("advanceunit", "day");
        baseSet.set("advancenum", 3);
        baseSet.set("isaftercrl", true);
        baseSet.set("afterunit", "day");
        baseSet.set("afternum", 2);
        baseSet.set("ismaxadvancecrl", true);
        baseSet.set("maxadvanceunit", "month");
        baseSet.set("maxadvancenum", 1);
        MemStore.save("wtp_otbaseset", baseSet);
        // +1 (less than 3 ahead), -5 (more than 2 after) and +40 (more than a month ahead) fail;
        // +5 and -1 are inside the limits.
        OTBillVerifyAllHelper v = verifier(billOnDay(40001, 1), billOnDay(40002, 5), billOnDay(40003, -5),
                billOnDay(40004, -1), billOnDay(40005, 40));
        assertEquals("{40001={0=[第1行：需提前3个自然日申请。]}, 40003={0=[第1行：只能在加班后2个自然日内补提。]}, "
                + "40005={0=[第1行：最多只能提前1个月申请。]}}", failures(v.checkAfterBaseInfo(CHECK_ALL)));
    }

    @Test
    public void timeBuckets() {
        // 10:00 to 12:00 lies in the day shift's working time, which the message quotes.
        assertEquals("{40001={0=[第1行：加班时段与班次工作时间重叠：2026-12-11 10:00-12:00。]}}",
                failures(verifier(withRows(30027, 40001, "2026-12-11 10:00~2026-12-11 12:00")).checkBeforeDutyDate(true, CHECK_ALL)));
        // a workday leaves 18:00 to 09:00 the next day: 15 h fit, 16 h do not
        DynamicObject fits = withRows(30026, 40002, "2026-12-09/54000");
        OTBillVerifyAllHelper v = verifier(fits);
        assertEquals("{}", failures(v.checkAllTimeBucket(true, CHECK_ALL)));
        // For row 0 the check result's data holds the bucket given to it.
        OtTimeBucket bucket = (OtTimeBucket) v.getEntryOtBucket(fits, 0, true).getData();
        assertEquals("2026-12-09T18:00~2026-12-10T09:00", bucket.getStartTime() + "~" + bucket.getEndTime());
        // a rest day leaves 09:00 to 09:00 the next day; the second row follows the first
        DynamicObject restDay = withRows(30023, 40003, "2026-12-06/43200", "2026-12-06/43200");
        // On 12-06 the free time starts at 09:00, and row 1 takes 12 h to 21:00, so row 2's bucket
        // starts at 21:00.
        bucket = (OtTimeBucket) verifier(restDay).getEntryOtBucket(restDay, 1, true).getData();
        assertEquals("2026-12-06T21:00~2026-12-07T09:00", bucket.getStartTime() + "~" + bucket.getEndTime());
        // a saved period bill of the same person covering all the free time leaves none
        MemStore.save(BILL, withRows(30005, 40004, "2026-12-09 17:00~2026-12-10 10:00"));
        assertEquals("{40002={0=[第1行：没有足够的可用加班时段。]}}", failures(verifier(fits).checkAllTimeBucket(true, CHECK_ALL)));
    }

    @Test
    public void continuousPeriodsMergeWhateverTheirOrder() {
        String day = "2026-12-11 ";
        StringBuilder merged = new StringBuilder();
        // The input comes out of order: 11-13, 09-11, 08-10.
        OTApplyUtil.mergeAndSplitContinuousTime(Arrays.asList(new Tuples.Tuple2<>(at(day + "11:00"), at(day + "13:00")),
                new Tuples.Tuple2<>(at(day + "09:00"), at(day + "11:00")), new Tuples.Tuple2<>(at(day + "08:00"), at(day + "10:00"))))
                .forEach(t -> merged.append(WTCDateUtils.toLocalDateTime(t.item1)).append('~').append(WTCDateUtils.toLocalDateTime(t.item2)).append(' '));
        // 09:00-11:00 and 11:00-13:00 meet end to start and join into 09:00-13:00, while
        // 08:00-10:00, which overlaps rather than meets, stays separate.
        assertEquals("2026-12-11T08:00~2026-12-11T10:00 2026-12-11T09:00~2026-12-11T13:00 ", merged.toString());
    }

    @Test
    public void timeBucketFailuresOfSavedRowsNameTheRow() {
        // 30031: a row on 12-20 (no roster), a row of 0 seconds
        assertEquals("{30031={0=[加班日期没有排班。], 1=[加班日期和加班时长不能为空。]}}",
                failures(verifier(bills(30031)).checkAllTimeBucket(true, CHECK_ALL)));
    }
}
