/*
 * Tests four parts against the sample data: the duty-date engine OTApplyBillOperator, the
 * OTBillVerifyAllHelper checks, the OTApplyValidateAndUpdateHelper steps that fill new bills, and
 * the TimeBucketRespectCheck and EnoughTimeCheck checks. Bills come from the in-memory store
 * through the base class. Engines are built here from those bills, and checkers through verifier.
 * Each check result is reduced to a bill id -> row index -> messages string, so one assertEquals
 * fixes which bills and rows fail and with what text. One test registers a duty-date SDK hook, and
 * the base class unregisters it after each test.
 */
package kd.wtc.wtom.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.MemStore;
import kd.bos.exception.KDBizException;
import kd.sdk.wtc.wtom.OnMatchOtDutyDateEvent;
import kd.sdk.wtc.wtom.OtDutyDateParam;
import kd.sdk.wtc.wtom.business.OtDutyDateExtPlugin;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;
import kd.wtc.wtbs.business.model.worktimebucket.OtTimeBucketResult;
import kd.wtc.wtbs.business.web.billservice.shift.BillShiftService;
import kd.wtc.wtbs.common.enums.bill.ApplyBillDutyDateErrorEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyInitInfo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyServiceEntryInitInfo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillInfoContext;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtom.business.check.EnoughTimeCheck;
import kd.wtc.wtom.business.check.TimeBucketRespectCheck;
import kd.wtc.wtom.business.unifybill.operatecore.OTApplyBillOperator;
import kd.wtc.wtom.common.constants.OtApplyTypeEnum;
import kd.wtc.wtom.common.model.otapply.AttFileDutyDateShift;
import kd.wtc.wtom.common.model.otapply.OTBillServiceResult;

/** One test per job: B3 the duty-date engine, B1 validation, B2 derived data, B5 the older checks. */
public class OtBillJobsTest extends OtBillTestBase {

    /** The engine over bills, fed as the bills' result service feeds it. */
    static OTApplyBillOperator operator(DynamicObject... bills) {
        // Builds one init info per bill. By-period bills (otapplytype "1") read sdentry with their
        // start and end dates and sdottype. By-duration bills read scentry, using otdate for both
        // ends, with scottype.
        List<UnifyBillApplyInitInfo> infos = new ArrayList<>();
        for (DynamicObject bill : bills) {
            boolean byPeriod = "1".equals(bill.getString("otapplytype"));
            DynamicObjectCollection entry = bill.getDynamicObjectCollection(byPeriod ? "sdentry" : "scentry");
            List<UnifyBillApplyServiceEntryInitInfo> rows = new ArrayList<>();
            for (int i = 0; i < entry.size(); i++) {
                DynamicObject row = entry.get(i);
                // Each row passes its entry id and its position, and the position is the row index
                // that the engine lookups below take.
                rows.add(new UnifyBillApplyServiceEntryInitInfo(row.getLong("id"), i,
                        row.getDate(byPeriod ? "otstartdate" : "otdate"), row.getDate(byPeriod ? "otenddate" : "otdate"),
                        row.getLong(byPeriod ? "sdottype.id" : "scottype.id")));
            }
            UnifyBillApplyInitInfo info = new UnifyBillApplyInitInfo(bill.getLong("id"), bill.getLong("attfile.id"), rows);
            OTBillServiceResult kind = new OTBillServiceResult();
            // The apply type goes in the bill-level expand info: OT_SD for by period and OT_SC for
            // by duration.
            kind.setOtApplyTypeEnum(byPeriod ? OtApplyTypeEnum.OT_SD : OtApplyTypeEnum.OT_SC);
            info.setExpandInfo(kind);
            infos.add(info);
        }
        // The engine gets both the context built here and the bill objects themselves.
        return new OTApplyBillOperator(new UnifyBillInfoContext(infos, attr()), Arrays.asList(bills));
    }

    @Test
    public void dutyDateEngineMatchesDateShiftRuleAndBaseSet() {
        // A copy of 30027 under id 40001 with one row from 01:00 to 03:00 on 12-12; with no hook
        // the engine gives it duty date 12-12.
        DynamicObject nightRow = withRows(30027, 40001, "2026-12-12 01:00~2026-12-12 03:00");
        DynamicObject[] samples = bills(30027, 30024, 30023);
        OTApplyBillOperator op = operator(samples[0], samples[1], samples[2], nightRow);
        Date dec11 = at("2026-12-11");
        // Row 0 of 30027 maps to the one duty date 12-11. The lookups after it are keyed by that
        // date and return the sample shift, rule row, base set, a minimum of 30 and the reason
        // flag.
        assertEquals(Arrays.asList(dec11), op.getDutyDate(30027, 0).item1);
        assertEquals(7001L, (long) op.getShift(30027, 0).get(dec11).getId());
        assertEquals(4101L, op.getRuleCalDy(30027, 0).get(dec11).getLong("id"));
        assertEquals(6001L, op.getBaseSetDy(30027, 0).get(dec11).getLong("id"));
        assertEquals(30, (int) op.getMinOTTime(30027, 0).get(dec11).item2);
        assertTrue(op.getNeedReason(30027, 0).get(dec11));
        assertTrue(op.getInShiftOtResult(30027, 0));
        // no roster on 12-20; by duration the OT date is the duty date, on a rest day the rest-day rule row
        assertTrue(op.getDutyDate(30024, 0).item1.isEmpty());
        // When no duty date is found, item2 gives the reason, here NOSHIFT.
        assertEquals(ApplyBillDutyDateErrorEnum.NOSHIFT, op.getDutyDate(30024, 0).item2);
        // Row 1 of 30023, dated 12-06, takes rule row 4102 where 30027's workday row took 4101.
        assertEquals(4102L, op.getRuleCalDy(30023, 1).get(at("2026-12-06")).getLong("id"));
        assertEquals(Arrays.asList(at("2026-12-12")), op.getDutyDate(40001, 0).item1);

        // the SDK hook moves the night row to the day before; a date it may not take is refused
        int[] daysBack = {1};
        // The hook reads daysBack when it is called, so changing the array element later changes
        // the result without registering again.
        WTCPluginProxyFactory.register(DUTY_DATE_HOOK, new OtDutyDateExtPlugin() {
            @Override
            public void onMatchOtDutyDate(OnMatchOtDutyDateEvent event) {
                for (OtDutyDateParam param : event.getOtDutyDateParams()) {
                    // Custom date = standard date minus daysBack days, e.g. 12-12 - 1 = 12-11.
                    param.setCustomizedDutyDate(WTCDateUtils.addDays(param.getStandardDutyDate(), -daysBack[0]));
                }
            }
        });
        // A new engine is built so that it goes through the hook registered above.
        assertEquals(Arrays.asList(at("2026-12-11")), operator(nightRow).getDutyDate(40001, 0).item1);
        daysBack[0] = 3;
        try {
            // With daysBack 3 the hook asks for 12-09, and the engine refuses it with a
            // KDBizException.
            operator(nightRow).getDutyDate(40001, 0);
            // Runs only if nothing was thrown; AssertionError is not a KDBizException, so it
            // escapes the catch and fails the test.
            throw new AssertionError("a duty date 3 days off was taken");
        } catch (KDBizException e) {
            assertEquals("不允许返回该自定义加班日期。", e.getMessage());
        }
    }

    @Test
    public void validationPassesTheCleanBillAndNamesEachBadRow() {
        // Seven sample bills go through each check in turn; CHECK_ALL is empty, so no bill is
        // marked as not to check.
        OTBillVerifyAllHelper v = verifier(bills(30021, 30022, 30023, 30024, 30025, 30026, 30027));
        // 30024 has no roster on 12-20 and fails both shift-based checks and the date-range check;
        // each expected string lists failing bills only, sorted by id.
        assertEquals("{30024={0=[第1行：2026-12-20无排班，请联系考勤管理员。]}}", failures(v.checkBeforeDutyDate(true, CHECK_ALL)));
        assertEquals("{30024={0=[第1行：无排班，请联系考勤管理员。]}}", failures(v.checkBeforeBaseInfo(CHECK_ALL)));
        assertEquals("{30025={0=[第1行：加班时长不能少于30分钟。]}}", failures(v.checkAfterBaseInfo(CHECK_ALL)));
        assertEquals("{30024={0=[第1行：加班类型不在适用的日期范围内。]}}", failures(v.checkDateRange(CHECK_ALL)));
        // Row keys count from 0 while the messages number rows from 1, as 30023's second row
        // shows.
        assertEquals("{30023={1=[第2行：没有足够的可用加班时段。]}, 30026={0=[第1行：没有足够的可用加班时段。]}}",
                failures(v.checkAllTimeBucket(true, CHECK_ALL)));
        // 30021 and 30022 share 19:30 to 20:30 on 12-01, and each message names the other bill's
        // number.
        assertEquals("{30021={0=[第1行：与加班单OT-V1-OVERLAP-B的时段2026-12-01 19:30至2026-12-01 20:30重复。]}, "
                + "30022={0=[第1行：与加班单OT-V1-OVERLAP-A的时段2026-12-01 19:30至2026-12-01 20:30重复。]}, "
                + "30023={0=[第1行：2026-12-06的加班时长合计超过24小时。], 1=[第2行：2026-12-06的加班时长合计超过24小时。]}}",
                failures(v.checkAllTime(true, CHECK_ALL)));
        // With the sample base set, no bill fails the attachment check.
        assertEquals("{}", failures(v.checkAttachmentFile()));
        // a failing second row is named as such next to other bills; a required attachment: 30027 has one
        DynamicObject twoRows = withRows(30027, 40001, "2026-12-11 18:30~2026-12-11 20:30", "2026-12-20 18:30~2026-12-20 20:30");
        assertEquals("{40001={1=[第2行：加班类型不在适用的日期范围内。]}}",
                failures(verifier(twoRows, bills(30021)[0]).checkDateRange(CHECK_ALL)));
        DynamicObject baseSet = MemStore.find("wtp_otbaseset", 6001L);
        // Once base set 6001 requires an attachment, 30021 fails and 30027, which has one, passes;
        // key -1 comes with a message that has no row prefix.
        baseSet.set("isattachmentrequired", true);
        MemStore.save("wtp_otbaseset", baseSet);
        assertEquals("{30021={-1=[请上传附件。]}}", failures(verifier(bills(30021, 30027)).checkAttachmentFile()));
    }

    @Test
    public void shiftCheckNamesAPeriodInsideTheShift() {
        // Row 2 of 30030 falls inside the shift's working time on 12-22, so no duty date can be
        // set.
        DynamicObject inShift = bills(30030)[0];
        assertEquals("{30030={1=[第2行：2026-12-22无法确定加班日期：申请时段在班次工作时间内。]}}",
                failures(verifier(inShift).checkBeforeBaseInfo(CHECK_ALL)));
        // With billstyle "1" the message loses its row prefix but keeps the row key 1.
        inShift.set("billstyle", "1");
        assertEquals("{30030={1=[2026-12-22无法确定加班日期：申请时段在班次工作时间内。]}}",
                failures(verifier(inShift).checkBeforeBaseInfo(CHECK_ALL)));
    }

    @Test
    public void derivedDataFillsNewBills() {
        DynamicObject[] bills = bills(30028, 30029);
        // Same order as the validator: ids and whole-minute times first, then duty info,
        // compensation and buckets.
        OTApplyValidateAndUpdateHelper.initId(bills);
        OTApplyValidateAndUpdateHelper.updateTimeToZeroSec(bills);
        OTBillVerifyAllHelper helper = verifier(bills);
        OTApplyValidateAndUpdateHelper.updateDutyInfo(bills, helper, CHECK_ALL);
        assertEquals("{}", failures(OTApplyValidateAndUpdateHelper.updateCompensate(bills, helper, true, CHECK_ALL)));
        OTApplyValidateAndUpdateHelper.updateOtBucket(bills, helper, CHECK_ALL, true);

        DynamicObject sd = bills[0].getDynamicObjectCollection("sdentry").get(0);
        // initId gave the new row a non-zero id.
        assertTrue(sd.getLong("id") != 0L);
        assertEquals(at("2026-12-14 18:30"), sd.getDate("otstartdate"));
        assertEquals(at("2026-12-14"), sd.getDate("otdutydate"));
        // 9000 s = 2 h 30 min, which ottime holds as text.
        assertEquals(9000, sd.getInt("intottime"));
        assertEquals("2h 30min", sd.getString("ottime"));
        assertEquals(5201L, sd.getLong("compentyped.id"));
        // The bill's start and end dates both take its only row's duty date.
        assertEquals(at("2026-12-14"), bills[0].getDate("startdate"));
        assertEquals(at("2026-12-14"), bills[0].getDate("enddate"));
        // by duration: after the submitted 30007 (18:00-19:00) the free time starts at 19:00
        DynamicObject sc = bills[1].getDynamicObjectCollection("scentry").get(0);
        assertEquals(at("2026-12-11"), sc.getDate("dutydate"));
        assertEquals(5201L, sc.getLong("compentype.id"));
        // Two hours from the free start at 19:00 end at 21:00.
        assertEquals(at("2026-12-11 19:00"), sc.getDate("otdstarttime"));
        assertEquals(at("2026-12-11 21:00"), sc.getDate("otdendtime"));
    }

    @Test
    public void olderChecksFindOverlapsAndFreeTime() {
        // Each bill id maps to the numbers of the bills it overlaps; the TreeMap sorts the ids so
        // the string is stable.
        Map<Long, ?> respect = TimeBucketRespectCheck.getRespectBill(OTApplyBillInitData.of(Arrays.asList(bills(30021, 30022, 30027))));
        assertEquals("{30021=[OT-V1-OVERLAP-B], 30022=[OT-V1-OVERLAP-A], 30027=[]}", new java.util.TreeMap<>(respect).toString());

        // File 2002's shifts from 12-08 to 12-13 are wrapped with the roster date as duty date;
        // dutyShift is not set.
        List<AttFileDutyDateShift> days = new BillShiftService().queryDutyShifts(2002L, at("2026-12-08"), at("2026-12-13"))
                .stream().map(day -> {
                    AttFileDutyDateShift shift = new AttFileDutyDateShift();
                    shift.setAttFileBoId(2002L);
                    shift.setDutyDate(day.item1.getRosterDate());
                    shift.setShift(day.item2);
                    return shift;
                }).collect(Collectors.toList());
        // 54000 s = 15 h on 12-10.
        DynamicObject fits = withRows(30026, 40002, "2026-12-10/54000");
        List<OtTimeBucketResult> results = EnoughTimeCheck.getOtTimeBucketResult(OTApplyBillInitData.of(Arrays.asList(bills(30026)[0], fits)), days);
        // Results follow input order: 30026 finds no free bucket, so its start time stays null.
        assertEquals("没有足够的可用加班时段。", results.get(0).getResultMsg());
        assertNull(results.get(0).getOtTimeBucket().getStartTime());
        // 12-10 18:00 to 12-11 09:00 holds 15 h
        assertEquals("2026-12-10T18:00", results.get(1).getOtTimeBucket().getStartTime().toString());
        assertEquals("2026-12-11T09:00", results.get(1).getOtTimeBucket().getEndTime().toString());
    }
}
