/*
 * Runs the web overtime bill forms with their handler chains: the self form with its single-row
 * page, and the general form with period rows in sdentry and duration rows in scentry. Each test
 * sets header or row fields, whose change handlers fill types, durations, duty dates and
 * compensation. It then runs save, submit or close and checks model values, page states, messages
 * and MemStore rows. Sample data is reloaded before each test, and any time hook registered with
 * WTCPluginProxyFactory is removed after it.
 */
package kd.wtc.wtom.fromplugin.web.otapplybill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.MemStore;
import kd.bos.form.MessageBoxResult;
import kd.bos.mvc.FormRuntime;
import kd.bos.mvc.FormView;
import kd.sdk.wtc.wtom.business.applytime.OtApplyTimeExtPlugin;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;

/** The web bill forms (W1-W5) as the host runner joins their plug-ins, on the sample data. */
public class OtApplyBillEditTest {
    /**
     * Stored entity, also opened directly as the general bill form.
     */
    private static final String BILL = "wtom_overtimeapplybill";
    private static final String SELF = "wtom_otbillself";
    /**
     * Key under which the duration hook is registered and unregistered.
     */
    private static final String TIME_HOOK = "kd.sdk.wtc.wtom.business.applytime.OtApplyTimeExtPlugin";
    /**
     * Both chains share the period, duration and attachment handlers; the self form starts with
     * OtApplyBillSelfEdit and the general form with OtApplyBillOtherEdit.
     */
    private static final List<String> SELF_PLUGINS = plugins("OtApplyBillSelfEdit", "OtApplySdBillEdit",
            "OtApplyScBillEdit", "OtApplyAttachmentFileBillEdit");
    private static final List<String> OTHER_PLUGINS = plugins("OtApplyBillOtherEdit", "OtApplyScBillEdit",
            "OtApplySdBillEdit", "OtApplyAttachmentFileBillEdit");

    @Before
    public void loadSampleData() {
        MemStore.load("../example/data.json");
        FormRuntime.reset();
        // User 1 is the default; tests that act as the applicant switch to user 1001 themselves.
        RequestContext.set(1L, "admin", 100L);
    }

    @After
    public void removeHooks() {
        // Unregistering after every test keeps a hook registered by one test from changing
        // durations in the next.
        WTCPluginProxyFactory.unregisterAll(TIME_HOOK);
    }

    private static List<String> plugins(String... names) {
        List<String> classes = new ArrayList<>();
        for (String name : names) {
            // Prefixes each simple name with this package, so every handler named must live in
            // that package.
            classes.add(OtApplyBillEditTest.class.getPackage().getName() + "." + name);
        }
        return classes;
    }

    /** A new bill of the form, its header filled for the person (attendance file version, file). */
    private static FormView newBill(String formId, List<String> plugins, long person, long fileVersion, long file) {
        // A null id opens a new bill. The header fields are then set one at a time in this order,
        // each running its change handlers, with -1 marking a header field rather than an entry
        // row.
        FormView view = FormRuntime.open(formId, plugins, null);
        view.set("org", 100L, -1);
        view.set("personid", person, -1);
        view.set("attfilebasef7", fileVersion, -1);
        view.set("attfile", file, -1);
        return view;
    }

    private static FormView newSelfBill() {
        // Switches to user 1001 before opening, so the self form sees the applicant as its own
        // user.
        RequestContext.set(1001L, "1001", 100L);
        return newBill(SELF, SELF_PLUGINS, 1001L, 2001L, 2001L);
    }

    private static FormView singlePage(FormView bill) {
        // The bill caches the id of its single-row page; when no such page exists the lookup
        // yields null, as the single-row style test checks.
        return (FormView) bill.getView(bill.getPageCache().get("CACHE_SINGLE_FLEX_PAGE_ID"));
    }

    private static Object row(FormView view, String entry, int row, String field) {
        Object value = view.getModel().getEntryEntity(entry).get(row).get(field);
        // Reference fields are unwrapped to their pk so assertions compare against plain ids;
        // other values are returned as they are.
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }

    private static Object stored(Object billId, String entry, String field) {
        // Reads row 0 of the stored bill; a bill id missing from MemStore gives a
        // NullPointerException here rather than a test message.
        Object value = MemStore.find(BILL, billId).getDynamicObjectCollection(entry).get(0).get(field);
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }

    private static Object page(FormView view, String field) {
        Object value = view.getModel().getValue(field);
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }

    // ---- W1 self bill, single-row style ----

    @Test
    public void selfBillIsEditedOnTheSingleRowPageAndSavedFromRowZero() {
        // The self form opens in style 1 with a single-row page, hides the period grid and copies
        // the file to the page; a header change of the apply type shows on the page too.
        FormView bill = newSelfBill();
        assertEquals("1", bill.getModel().getValue("billstyle"));
        FormView single = singlePage(bill);
        assertEquals("wtom_singleflex", single.getFormShowParameter().getFormId());
        assertEquals(false, bill.getStates().get("visible:sdentry"));
        assertEquals(2001L, page(single, "attfile"));
        bill.set("otapplytype", "2", -1);
        assertEquals("2", page(single, "otapplytype"));
        bill.set("otapplytype", "1", -1);
        single.set("otstartdate", MemStore.parseDate("2026-12-04 18:30"), -1);
        FormRuntime.takeShown();

        // With only a start time set, save is refused: both empty required fields are named in one
        // tip, the operation is cancelled, the page marks the end field, and pk 0 shows nothing
        // was stored.
        bill.operate("save");
        List<String> shown = FormRuntime.takeShown();
        assertTrue(shown.contains("[wtom_otbillself] tip: 加班类型、结束时间不能为空。"));
        assertTrue(shown.contains("[wtom_otbillself] operation save: cancelled"));
        assertEquals("值不能为空", single.getStates().get("fieldtip:otenddate"));
        assertEquals(0L, bill.getModel().getDataEntity().getPkValue());

        // Setting the end fills compensation 5201 on the page. The second save then stores row 0
        // with status A, the type, 7200 seconds for 18:30 to 20:30, and the duty date.
        single.set("otenddate", MemStore.parseDate("2026-12-04 20:30"), -1);
        assertEquals(5201L, page(single, "compentyped"));
        single.set("otresond", "版本发布", -1);
        bill.operate("save");
        Object id = bill.getModel().getDataEntity().getPkValue();
        assertEquals("A", MemStore.find(BILL, id).getString("billstatus"));
        assertEquals(5101L, stored(id, "sdentry", "sdottype"));
        assertEquals(7200, stored(id, "sdentry", "intottime"));
        assertEquals(MemStore.parseDate("2026-12-04"), stored(id, "sdentry", "otdutydate"));
        assertEquals(5201L, stored(id, "sdentry", "compentyped"));
    }

    @Test
    public void selfBillByDurationWithADateAndNoDurationIsRefused() {
        // By duration, a date alone is not enough: save marks the duration field as required and
        // stores nothing.
        FormView bill = newSelfBill();
        bill.set("otapplytype", "2", -1);
        FormView single = singlePage(bill);
        single.set("otdate", MemStore.parseDate("2026-12-07"), -1);
        bill.operate("save");
        assertEquals("值不能为空", single.getStates().get("fieldtip:otdtime"));
        assertEquals(0L, bill.getModel().getDataEntity().getPkValue());
    }

    @Test
    public void newBillIsSingleRowOnlyForOneselfWhenTheSystemSaysSo() {
        // Opened on the general form, even the self handler leaves billstyle empty.
        FormView others = FormRuntime.open(BILL, plugins("OtApplyBillSelfEdit"), null);
        assertEquals("", others.getModel().getValue("billstyle"));
        // With the system parameter's single-style bill list emptied, the self form is not
        // single-row either, and no page is shown.
        DynamicObject param = MemStore.find("wtbs_billsysparam", 1L);
        param.set("singlestylebills", "");
        MemStore.save("wtbs_billsysparam", param);
        FormView self = FormRuntime.open(SELF, SELF_PLUGINS, null);
        assertEquals("", self.getModel().getValue("billstyle"));
        assertNull(singlePage(self));
        assertTrue(FormRuntime.shownForms().isEmpty());
    }

    @Test
    public void submitCopiesThePageValuesIntoRowZero() {
        FormView bill = newSelfBill();
        FormView single = singlePage(bill);
        // Both times are set normally, then the reason is set on the page inside beginInit and
        // endInit. Row 0 still shows an empty reason afterwards, so only the submit can carry it
        // over.
        single.set("otstartdate", MemStore.parseDate("2026-12-04 18:30"), -1);
        single.set("otenddate", MemStore.parseDate("2026-12-04 20:30"), -1);
        single.getModel().beginInit();
        single.getModel().setValue("otresond", "版本发布");
        single.getModel().endInit();
        assertEquals("", row(bill, "sdentry", 0, "otresond"));
        // the required fields are checked on the page: a type emptied there is refused
        single.getModel().beginInit();
        single.getModel().setValue("sdottype", null);
        single.getModel().endInit();
        FormRuntime.takeShown();
        bill.operate("submit");
        assertTrue(FormRuntime.takeShown().contains("[wtom_otbillself] tip: 加班类型不能为空。"));
        single.getModel().beginInit();
        single.getModel().setValue("sdottype", 5101L);
        single.getModel().endInit();

        // Once the type is back, submit stores status B with the page's reason in row 0 and still
        // only one row.
        bill.operate("submit");
        Object id = bill.getModel().getDataEntity().getPkValue();
        assertEquals("B", MemStore.find(BILL, id).getString("billstatus"));
        assertEquals("版本发布", stored(id, "sdentry", "otresond"));
        assertEquals(1, MemStore.find(BILL, id).getDynamicObjectCollection("sdentry").size());
    }

    @Test
    public void saveWithoutTheSinglePageIsRefused() {
        FormView bill = newSelfBill();
        // Closing the single-row page first makes save fail with the page-expired error.
        singlePage(bill).close();
        FormRuntime.takeShown();
        bill.operate("save");
        assertTrue(FormRuntime.takeShown().contains("[wtom_otbillself] error: 类型页面已失效，请重新打开页面。"));
    }

    @Test
    public void closingAsksOnlyWithUnsavedPageEdits() {
        // An untouched bill closes at once, and so does one that has just been saved.
        FormView bill = newSelfBill();
        bill.close();
        assertTrue(bill.isClosed());

        bill = newSelfBill();
        FormView single = singlePage(bill);
        single.set("otstartdate", MemStore.parseDate("2026-12-04 18:30"), -1);
        single.set("otenddate", MemStore.parseDate("2026-12-04 20:30"), -1);
        single.set("otresond", "版本发布", -1);
        bill.operate("save");
        bill.close();
        assertTrue(bill.isClosed());

        // An unsaved edit on the page makes close ask to continue. No keeps the bill open, and a
        // second close answered Yes closes it.
        bill = newSelfBill();
        singlePage(bill).set("otresond", "版本发布", -1);
        FormRuntime.takeShown();
        bill.close();
        assertFalse(bill.isClosed());
        assertTrue(FormRuntime.takeShown().get(0).contains("confirm continue_close (OKCancel): 检测到您有更改内容"));
        FormRuntime.answer("continue_close", MessageBoxResult.No);
        assertFalse(bill.isClosed());
        bill.close();
        FormRuntime.answer("continue_close", MessageBoxResult.Yes);
        assertTrue(bill.isClosed());
    }

    // ---- W2 bill for others ----

    @Test
    public void otherBillShowsThePanelByAttendanceFile() {
        // A new bill shows panel 12 and hides panel 11, while stored bill 30005 shows the reverse.
        FormView view = FormRuntime.open(BILL, OTHER_PLUGINS, null);
        assertEquals(false, view.getStates().get("visible:flexpanelap11"));
        assertEquals(true, view.getStates().get("visible:flexpanelap12"));
        view = FormRuntime.open(BILL, OTHER_PLUGINS, 30005L);
        assertEquals(true, view.getStates().get("visible:flexpanelap11"));
        assertEquals(false, view.getStates().get("visible:flexpanelap12"));
    }

    // ---- W3 rows by duration ----

    private static FormView durationBill() {
        // General form for person 1001 with apply type 2, so rows are entered by duration.
        FormView view = newBill(BILL, OTHER_PLUGINS, 1001L, 2001L, 2001L);
        view.set("otapplytype", "2", -1);
        return view;
    }

    @Test
    public void otDateFillsTheDurationRowAndDurationRecomputes() {
        FormView view = durationBill();
        // Setting only the date fills the type and a duration of -1, shows no greater-than-zero
        // tip, and adds a type summary to the rich text.
        view.newRow("scentry");
        view.set("otdate", MemStore.parseDate("2026-12-07"), 0);
        assertEquals(5101L, row(view, "scentry", 0, "scottype"));
        assertEquals(-1, row(view, "scentry", 0, "otdtime"));
        assertFalse(FormRuntime.takeShown().contains("[wtom_overtimeapplybill] tip: 第1行：加班时长需大于0。"));
        assertTrue(((String) view.getStates().get("text:richtexteditorap")).contains("工作日加班:"));
        // 7200 seconds sets the duty date, a period from 18:00 to 20:00 and compensation 5201.
        // Changing to 10800 seconds moves only the end, to 21:00, which is 18:00 plus three hours.
        view.set("otdtime", 7200L, 0);
        assertEquals(MemStore.parseDate("2026-12-07"), row(view, "scentry", 0, "dutydate"));
        assertEquals(MemStore.parseDate("2026-12-07 18:00"), row(view, "scentry", 0, "otdstarttime"));
        assertEquals(MemStore.parseDate("2026-12-07 20:00"), row(view, "scentry", 0, "otdendtime"));
        assertEquals(5201L, row(view, "scentry", 0, "compentype"));
        view.set("otdtime", 10800L, 0);
        assertEquals(MemStore.parseDate("2026-12-07 21:00"), row(view, "scentry", 0, "otdendtime"));
    }

    @Test
    public void compensationIsEditableWhenTheRuleLetsTheEmployeeChoose() {
        FormView view = durationBill();
        view.newRow("scentry");
        // 14400 seconds on this date yields type 5102, whose rule leaves compensation editable and
        // empty; switching to 5101 locks it to 1010.
        view.set("otdate", MemStore.parseDate("2026-12-13"), 0);
        view.set("otdtime", 14400L, 0);
        assertEquals(5102L, row(view, "scentry", 0, "scottype"));
        assertEquals(true, view.getStates().get("enable:compentype[0]"));
        assertNull(row(view, "scentry", 0, "compentype"));
        view.set("scottype", 5101L, 0);
        assertEquals(false, view.getStates().get("enable:compentype[0]"));
        assertEquals(1010L, row(view, "scentry", 0, "compentype"));

        // A period row for person 1002 with file version 2102 also gets an editable compensation.
        view = newBill(BILL, OTHER_PLUGINS, 1002L, 2102L, 2002L);
        view.newRow("sdentry");
        view.set("otstartdate", MemStore.parseDate("2026-12-05 10:00"), 0);
        view.set("otenddate", MemStore.parseDate("2026-12-05 14:00"), 0);
        assertEquals(true, view.getStates().get("enable:compentyped[0]"));
    }

    @Test
    public void dateWithoutShiftShowsItsError() {
        FormView view = durationBill();
        view.newRow("scentry");
        // The duration is set before a date that has no shift, so no type is filled. Setting a
        // type then reports the missing shift, numbering row index 0 as row 1, and leaves the duty
        // date empty.
        view.set("otdtime", 3600L, 0);
        view.set("otdate", MemStore.parseDate("2026-12-20"), 0);
        assertNull(row(view, "scentry", 0, "scottype"));
        FormRuntime.takeShown();
        view.set("scottype", 5101L, 0);
        assertTrue(FormRuntime.takeShown().contains("[wtom_overtimeapplybill] tip: 第1行：2026-12-20无排班，请联系考勤管理员。"));
        assertNull(row(view, "scentry", 0, "dutydate"));
    }

    // ---- W4 rows by period ----

    private static FormView periodRow(String start, String end) {
        // Fresh general bill for person 1002 with one period row; start and end are set after the
        // header is filled.
        FormView view = newBill(BILL, OTHER_PLUGINS, 1002L, 2102L, 2002L);
        view.newRow("sdentry");
        view.set("otstartdate", MemStore.parseDate(start), 0);
        view.set("otenddate", MemStore.parseDate(end), 0);
        return view;
    }

    @Test
    public void startAndEndFillThePeriodRow() {
        // 18:00 to 18:45 is 2700 seconds, shown as 45min. Save stores those seconds and sets the
        // header start date to the row's day.
        FormView view = periodRow("2026-12-04 18:00", "2026-12-04 18:45");
        assertEquals(5101L, row(view, "sdentry", 0, "sdottype"));
        assertEquals(2700, row(view, "sdentry", 0, "intottime"));
        assertEquals("45min", row(view, "sdentry", 0, "ottime"));
        assertEquals(MemStore.parseDate("2026-12-04"), row(view, "sdentry", 0, "otdutydate"));
        assertEquals(5201L, row(view, "sdentry", 0, "compentyped"));
        assertTrue(((String) view.getStates().get("text:richtexteditorap")).contains("工作日加班:"));
        view.set("otresond", "版本发布", 0);
        view.operate("save");
        Object id = view.getModel().getDataEntity().getPkValue();
        assertEquals(2700, stored(id, "sdentry", "intottime"));
        assertEquals(MemStore.parseDate("2026-12-04"), MemStore.find(BILL, id).getDate("startdate"));
    }

    @Test
    public void saveRunsTheBillValidatorAndRefusesAFailingBill() {
        // The same row without a reason fails the save validator; the message ends with the row-1
        // reason text, and the bill table keeps its size.
        FormView view = periodRow("2026-12-04 18:00", "2026-12-04 18:45");
        int stored = MemStore.table(BILL).size();
        FormRuntime.takeShown();
        view.operate("save");
        assertTrue(FormRuntime.takeShown().stream().anyMatch(l -> l.startsWith("[wtom_overtimeapplybill] operation save: failed, ")
                && l.endsWith("：第1行：请填写加班原因。")));
        assertEquals(stored, MemStore.table(BILL).size());
    }

    @Test
    public void durationComesFromTheTimeHookWhenOneIsRegistered() {
        // The registered hook replaces the computed duration by returning the period in seconds
        // less 900, so 2700 becomes 1800, shown as 30min.
        WTCPluginProxyFactory.register(TIME_HOOK, new OtApplyTimeExtPlugin() {
            @Override
            public void onSetOtApplyTimeEvent(kd.sdk.wtc.wtom.business.applytime.OnCalOtApplyTimeEvent event) {
                DynamicObject row = event.getQuery().getEntryDy();
                event.setApplyTimeInSec((int) ((row.getDate("otenddate").getTime() - row.getDate("otstartdate").getTime()) / 1000) - 900);
            }
        });
        FormView view = periodRow("2026-12-04 18:00", "2026-12-04 18:45");
        assertEquals(1800, row(view, "sdentry", 0, "intottime"));
        assertEquals("30min", row(view, "sdentry", 0, "ottime"));
    }

    @Test
    public void endBeforeStartShowsItsError() {
        // An end one hour before the start shows the ordering tip and leaves the duty date unset.
        FormView view = periodRow("2026-12-05 10:00", "2026-12-05 09:00");
        assertTrue(FormRuntime.takeShown().contains("[wtom_overtimeapplybill] tip: 第1行：结束时间需晚于开始时间。"));
        assertNull(row(view, "sdentry", 0, "otdutydate"));
    }

    // ---- W5 attachments ----

    @Test
    public void saveAndSubmitHandTheAttachmentsToTheOperation() {
        // Stored bill 30027 has an attachment, so the block stays expanded; submit puts the
        // attachment list, with each file's name and size, into the operation option.
        RequestContext.set(1001L, "1001", 100L);
        FormView view = FormRuntime.open(SELF, SELF_PLUGINS, 30027L);
        assertEquals(false, view.getStates().get("collapse:attachflex"));
        view.operate("submit");
        Map<?, ?> option = (Map<?, ?>) view.getStates().get("option:submit");
        assertTrue(String.valueOf(option.get("wtc_bill_attachment")).contains("\"name\":\"加班审批单.pdf\",\"size\":204800"));
    }

    @Test
    public void attachmentBlockCollapsesOnlyOnASavedBillWithoutAttachments() {
        RequestContext.set(1001L, "1001", 100L);
        // A stored bill without attachments collapses the block, while a new bill keeps it open.
        assertEquals(true, FormRuntime.open(SELF, SELF_PLUGINS, 30004L).getStates().get("collapse:attachflex"));
        assertEquals(false, FormRuntime.open(SELF, SELF_PLUGINS, null).getStates().get("collapse:attachflex"));
    }
}
