/*
 * Drives the mobile overtime pages through FormRuntime as a user would. Each test opens a form
 * with one plug-in, sets fields, clicks, answers prompts and runs operations, then checks the
 * model, the page states, the messages shown and the rows stored in MemStore. To act on a form
 * that a plug-in showed, the shown helper reopens the newest matching parameter from
 * FormRuntime.shownForms with the plug-in the test names. The current user is switched with
 * RequestContext between steps to exercise per-user plans, rights and modify locks.
 */
package kd.wtc.wtom.fromplugin.mob.workover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.MobileBillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.MemStore;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.mvc.FormRuntime;
import kd.bos.mvc.FormView;
import kd.bos.orm.query.QFilter;

/** The mobile pages (M1-M9) as a mobile user works them, through the real plug-ins on the sample data. */
public class MobileFormsTest {
    /**
     * Entity that every bill is stored under, whichever mobile form edited it; the other constants
     * are plug-in class names handed to FormRuntime.
     */
    private static final String BILL = "wtom_overtimeapplybill";
    private static final String SELF = ApplyOverTimeSelefPlugin.class.getName();
    private static final String OTHER = ApplyOverTimeOtherPlugin.class.getName();
    private static final String DETAIL = MobOTApplySelefDetailPlugin.class.getName();
    private static final String CHANGE = MobOTChangePlugin.class.getName();
    private static final String CHANGE_DETAIL = MobOTChangeDetailPlugin.class.getName();

    /**
     * Runs before each test, so saves, locks and shown forms from an earlier test do not carry
     * over, and user 1001 is the default applicant.
     */
    @Before
    public void loadSampleData() {
        MemStore.load("../example/data.json");
        FormRuntime.reset();
        user(1001L);
    }

    private static void user(long userId) {
        // Later opens, saves and lock checks run as this user until it is switched again.
        RequestContext.set(userId, String.valueOf(userId), 100L);
    }

    private static FormView open(String formId, String plugin, Long billId) {
        // A null bill id opens a new bill; otherwise the stored bill with that id is opened.
        return FormRuntime.open(formId, Collections.singletonList(plugin), billId);
    }

    /** The latest form shown with this id, opened with its plug-in. */
    private static FormView shown(String formId, String plugin) {
        List<FormShowParameter> forms = FormRuntime.shownForms();
        // Walks from the end, so that when a form id was shown more than once the newest parameter
        // wins. Reopening it with the given plug-in makes its handlers run, and an id that was
        // never shown fails the test.
        for (int i = forms.size() - 1; i >= 0; i--) {
            if (forms.get(i).getFormId().equals(formId)) {
                return FormRuntime.open(forms.get(i), Collections.singletonList(plugin));
            }
        }
        throw new AssertionError("not shown: " + formId);
    }

    /** The bill of the latest form shown with this id. */
    private static Object shownPkId(String formId) {
        List<FormShowParameter> forms = FormRuntime.shownForms();
        for (int i = forms.size() - 1; i >= 0; i--) {
            if (forms.get(i).getFormId().equals(formId)) {
                // The cast assumes a mobile bill parameter, so a form shown with another parameter
                // type raises ClassCastException rather than the AssertionError below.
                return ((MobileBillShowParameter) forms.get(i)).getPkId();
            }
        }
        throw new AssertionError("not shown: " + formId);
    }

    private static boolean said(String text) {
        // Takes the shown lines, so a later call only sees lines shown after this one; tests take
        // them once just before the step under test so that only that step's messages are checked.
        return FormRuntime.takeShown().stream().anyMatch(line -> line.contains(text));
    }

    private static DynamicObjectCollection rows(FormView view, String entry) {
        return view.getModel().getEntryEntity(entry);
    }

    private static ListSelectedRowCollection picked(long id) {
        // Builds the one-row selection a list picker hands back on close, for the given primary
        // key.
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        rows.add(new ListSelectedRow(id, null));
        return rows;
    }

    // ---- M1 self-apply ----

    @Test
    public void selfApplyByPeriodIsSavedAndTheDetailOpens() {
        // The new self-apply page for user 1001 fills the attendance file and person from the
        // user. Setting both ends of row 0 fills its type, a duration of 7200 seconds for 18:30 to
        // 20:30, and the duty date, and it marks the reason as required.
        FormView page = open("wtom_otbillselef_m", SELF, null);
        assertEquals(2001L, ((DynamicObject) page.getModel().getValue("attfile")).getPkValue());
        assertEquals(1001L, ((DynamicObject) page.getModel().getValue("personid")).getPkValue());
        page.set("otstartdate", MemStore.parseDate("2026-12-04 18:30"), 0);
        page.set("otenddate", MemStore.parseDate("2026-12-04 20:30"), 0);
        DynamicObject row = rows(page, "sdentry").get(0);
        assertEquals(5101L, row.getDynamicObject("sdottype").getPkValue());
        assertEquals(7200, row.getInt("intottime"));
        assertEquals(MemStore.parseDate("2026-12-04"), row.getDate("otdutydate"));
        assertEquals(Boolean.TRUE, page.getStates().get("mustinput:otresond"));
        FormRuntime.takeShown();
        // The first save runs with the reason empty and must leave the page open. Only the second
        // save, after the reason is set, stores the bill with status A, shows its detail page and
        // closes the edit page.
        page.operate("save");
        assertFalse(page.isClosed());
        page.set("otresond", "项目上线支持", 0);
        page.operate("save");
        // The detail form's parameter carries the new bill's pk, which is how the saved id is
        // found here.
        Object billId = shownPkId("wtom_overtimeselapply");
        assertEquals("A", MemStore.find(BILL, billId).getString("billstatus"));
        assertTrue(page.isClosed());
    }

    @Test
    public void selfApplyChecksPlanAndSingleRowFields() {
        // User 39301 has no overtime plan, so merely opening the page shows the no-plan message.
        user(39301L);
        open("wtom_otbillselef_m", SELF, null);
        assertTrue(said("不存在加班方案"));
        user(1001L);
        FormView page = open("wtom_otbillselef_m", SELF, null);
        // Saving an untouched new bill is refused with the empty-field message; the id of 0 shows
        // that nothing was stored.
        page.operate("save");
        assertTrue(said("不能为空"));
        assertFalse(page.isClosed());
        assertEquals(0L, page.getModel().getDataEntity().getLong("id"));
    }

    @Test
    public void selfApplyByDurationTakesTheDateAndTypeFromThePickers() {
        FormView page = open("wtom_otbillselef_m", SELF, null);
        // Setting the header apply type to 2 moves input to the duration entry scentry; row -1
        // addresses a header field.
        page.set("otapplytype", "2", -1);
        page.click("flexpanelapdate");
        FormView dates = shown("wtom_overtimedate", OverTimeDatePlugin.class.getName());
        // The calendar returns its chosen dates as a JSON array of date strings. Saving the picker
        // writes the date to row 0 and fills the default type.
        dates.customEvent("customcalendar", "dateChoose", "[\"2026-12-11\"]");
        dates.click("btnsave");
        DynamicObject row = rows(page, "scentry").get(0);
        assertEquals(MemStore.parseDate("2026-12-11"), row.getDate("otdate"));
        assertEquals(5101L, row.getDynamicObject("scottype").getPkValue());
        // 7200 seconds shows as 2h in the total. Submit then shows the submitted page, whose HTML
        // carries the waiting-for-approval text.
        page.set("otdtime", 7200L, 0);
        assertEquals("2h", page.getStates().get("text:totaltime"));
        page.set("otreson", "版本发布", 0);
        page.operate("submit");
        FormView submitted = shown("wtbs_billsubmited", OtbillsubmitedPlugin.class.getName());
        assertTrue(submitted.getStates().get("html:htmlap").toString().contains("已提交，等待审批"));
    }

    @Test
    public void selfApplyRowsAreAddedAndDeleted() {
        // Bill 30027 starts with one period row; the added row 1 spans 18:30 to 20:00, which is
        // 5400 seconds.
        FormView page = open("wtom_otbillselef_m", SELF, 30027L);
        page.click("addentryflex");
        page.set("otstartdate", MemStore.parseDate("2026-12-14 18:30"), 1);
        page.set("otenddate", MemStore.parseDate("2026-12-14 20:00"), 1);
        assertEquals(2, rows(page, "sdentry").size());
        page.clickRow("sdentry", 0);
        // Deleting row 0 needs the Yes answer to the delete prompt. The remaining row is the added
        // one, so the total drops to 5400 seconds, shown as 1h30min.
        page.click("vectorap_seg");
        FormRuntime.answer("vectorap_seg", MessageBoxResult.Yes);
        assertEquals(1, rows(page, "sdentry").size());
        assertEquals(5400, rows(page, "sdentry").get(0).getInt("intottime"));
        assertEquals("1h30min", page.getStates().get("text:totaltime"));
    }

    @Test
    public void totalByPeriodFollowsTheRowJustRecomputed() {
        FormView page = open("wtom_otbillselef_m", SELF, null);
        // The total is summed over all rows after each recompute: 18:00 to 20:15 is 8100 seconds,
        // or 2h15min. Row 1, from 18:00 to 21:30, adds 12600 seconds, giving 20700 seconds, or
        // 5h45min.
        page.set("otstartdate", MemStore.parseDate("2026-12-04 18:00"), 0);
        page.set("otenddate", MemStore.parseDate("2026-12-04 20:15"), 0);
        assertEquals("2h15min", page.getStates().get("text:totaltime"));
        page.click("addentryflex");
        page.set("otstartdate", MemStore.parseDate("2026-12-07 18:00"), 1);
        page.set("otenddate", MemStore.parseDate("2026-12-07 21:30"), 1);
        assertEquals("5h45min", page.getStates().get("text:totaltime"));
        user(1L);
        // The apply-for-others page recomputes its total the same way when only the end of a
        // stored row changes.
        FormView other = open("wtom_otbillother_m", OTHER, 30008L);
        other.set("otenddate", MemStore.parseDate("2026-12-10 21:00"), 0);
        assertEquals("2h30min", other.getStates().get("text:totaltime"));
    }

    @Test
    public void reasonMarkerOfATypeChangeGoesToTheDurationCard() {
        // Clearing the reason and then changing the type on a duration row makes that row's
        // required-reason marker visible. This holds on the self page of bill 30004 and on the
        // others page of bill 30029 opened as user 1.
        FormView page = open("wtom_otbillselef_m", SELF, 30004L);
        page.set("otreson", null, 0);
        page.set("scottype", 5102L, 0);
        assertEquals(Boolean.TRUE, page.getStates().get("visible:scentry[0].isrequiredlong"));
        user(1L);
        FormView other = open("wtom_otbillother_m", OTHER, 30029L);
        other.set("otreson", null, 0);
        other.set("scottype", 5102L, 0);
        assertEquals(Boolean.TRUE, other.getStates().get("visible:scentry[0].isrequiredlong"));
    }

    @Test
    public void billWhoseModifyLockAnotherUserHoldsOpensToViewAndIsNotSaved() {
        // User 1001 starts modifying bill 30027 and opens the edit page, which takes the modify
        // lock. When user 1 then opens the same bill for modify, its edit page comes up in VIEW
        // status.
        open("wtom_overtimeselapply", DETAIL, 30027L).operate("modify");
        shown("wtom_otbillselef_m", SELF);
        user(1L);
        open("wtom_otapplyotherdetail", DETAIL, 30027L).operate("modify");
        FormView page = shown("wtom_otbillselef_m", SELF);
        assertEquals(OperationStatus.VIEW, page.getFormShowParameter().getStatus());
        page.set("otresond", "客户现场支持", 0);
        FormRuntime.takeShown();
        // Saving while the other user holds the lock is refused with a message naming the lock
        // holder, and the stored reason of row 0 keeps its old value.
        page.operate("save");
        assertTrue(said("单据正在被张三修改"));
        assertEquals("项目上线支持", MemStore.find(BILL, 30027L).getDynamicObjectCollection("sdentry").get(0).getString("otresond"));
    }

    // ---- M7 date picker, M8 type picker ----

    @Test
    public void datePickerReturnsTheDatesLeftAndTheRowsFollow() {
        // Bill 30004 already has one date, so the picker opens with one row. Choosing three dates
        // and then clicking row 1 removes that date, leaving two.
        FormView page = open("wtom_otbillselef_m", SELF, 30004L);
        page.click("flexpanelapdate");
        FormView dates = shown("wtom_overtimedate", OverTimeDatePlugin.class.getName());
        assertEquals(1, rows(dates, "dateentity").size());
        dates.customEvent("customcalendar", "dateChoose", "[\"2026-12-10\",\"2026-12-11\",\"2026-12-12\"]");
        dates.clickRow("dateentity", 1);
        assertEquals(2, rows(dates, "dateentity").size());
        // Saving rebuilds scentry with one row per remaining date, in order, and the header text
        // joins those dates with a comma.
        dates.click("btnsave");
        DynamicObjectCollection sc = rows(page, "scentry");
        assertEquals(2, sc.size());
        assertEquals(MemStore.parseDate("2026-12-12"), sc.get(1).getDate("otdate"));
        assertEquals("2026-12-10,2026-12-12", page.getStates().get("text:selectedoverdate"));
    }

    @Test
    public void typePickerSetsTheFocusedRowOrNothingWhenClosed() {
        // Closing the type picker leaves the focused row's type unchanged; clicking picker row 1
        // sets that type on the focused scentry row.
        FormView page = open("wtom_otbillselef_m", SELF, 30004L);
        page.click("cardentryflextype_long");
        FormView types = shown("wtom_overtimetype", OverTimeTypePlugin.class.getName());
        types.click("close");
        assertEquals(5101L, rows(page, "scentry").get(0).getDynamicObject("scottype").getPkValue());
        page.click("cardentryflextype_long");
        shown("wtom_overtimetype", OverTimeTypePlugin.class.getName()).clickRow("entryentity", 1);
        assertEquals(5102L, rows(page, "scentry").get(0).getDynamicObject("scottype").getPkValue());
    }

    // ---- M2 apply for others ----

    @Test
    public void applyForOthersChangingTheOrgClearsTheBill() {
        // As user 1, an org change is confirmed with Yes and completed by closing the org picker
        // with org 100. The person picker then closes with a map of person, file and id.
        user(1L);
        FormView page = open("wtom_otbillother_m", OTHER, null);
        page.f7("org");
        FormRuntime.answer("changeOrg", MessageBoxResult.Yes);
        FormRuntime.closed("orgchange", picked(100L));
        page.click("selectpersonflex");
        Map<String, String> person = new HashMap<>();
        person.put("personid", "1002");
        person.put("attfile", "2002");
        person.put("id", "2002");
        FormRuntime.closed("back_personid", person);
        // 18:30 to 20:00 gives 5400 seconds, so the row is filled before the org changes again.
        page.set("otstartdate", MemStore.parseDate("2026-12-09 18:30"), 0);
        page.set("otenddate", MemStore.parseDate("2026-12-09 20:00"), 0);
        assertEquals(5400, rows(page, "sdentry").get(0).getInt("intottime"));
        // Changing the org to 39301 clears the person and file and leaves sdentry as a single
        // empty row.
        page.f7("org");
        FormRuntime.answer("changeOrg", MessageBoxResult.Yes);
        FormRuntime.closed("orgchange", picked(39301L));
        assertNull(page.getModel().getValue("personid"));
        assertNull(page.getModel().getValue("attfile"));
        assertEquals(1, rows(page, "sdentry").size());
        assertNull(rows(page, "sdentry").get(0).get("otstartdate"));
    }

    // ---- M3 bill detail ----

    @Test
    public void detailButtonsByStatusAndThePagesThatFollow() {
        // A saved bill shows the edit buttons, and modify opens the edit page on the same bill id.
        FormView saved = open("wtom_overtimeselapply", DETAIL, 30004L);
        assertEquals(Boolean.TRUE, saved.getStates().get("visible:buttonflex"));
        saved.operate("modify");
        assertEquals(30004L, shownPkId("wtom_otbillselef_m"));
        // An approved bill shows the change button instead of the edit buttons; paneldown and
        // panelup show and hide the card of row 1.
        FormView approved = open("wtom_overtimeselapply", DETAIL, 30001L);
        assertEquals(Boolean.TRUE, approved.getStates().get("visible:changeflex"));
        assertEquals(Boolean.FALSE, approved.getStates().get("visible:buttonflex"));
        approved.click("paneldown");
        assertEquals(Boolean.TRUE, approved.getStates().get("visible:sdentry[1].sdcardentryflex"));
        approved.click("panelup");
        assertEquals(Boolean.FALSE, approved.getStates().get("visible:sdentry[1].sdcardentryflex"));
        // Change passes the bill id to the next form as a string custom parameter. Bill 30011
        // already has a change, so its change is refused with a message.
        approved.operate("change");
        assertEquals("30001", FormRuntime.shownForms().get(FormRuntime.shownForms().size() - 1).getCustomParam("id"));
        FormRuntime.takeShown();
        open("wtom_overtimeselapply", DETAIL, 30011L).operate("change");
        assertTrue(said("已有变更记录"));
    }

    @Test
    public void detailUnsubmitReopensAndDeleteGoesBack() {
        // Unsubmitting submitted bill 30003 sets status A, closes this page and shows a fresh
        // detail page with the edit buttons. Deleting from there removes the stored bill and
        // closes that page too.
        FormView submitted = open("wtom_overtimeselapply", DETAIL, 30003L);
        submitted.operate("unsubmit");
        assertEquals("A", MemStore.find(BILL, 30003L).getString("billstatus"));
        assertTrue(submitted.isClosed());
        FormView again = shown("wtom_overtimeselapply", DETAIL);
        assertEquals(Boolean.TRUE, again.getStates().get("visible:buttonflex"));
        again.operate("delete");
        assertNull(MemStore.find(BILL, 30003L));
        assertTrue(again.isClosed());
    }

    // ---- M4 change, M5 change detail, M6 history ----

    @Test
    public void changeIsBuiltFromTheOriginalAndItsFileVersionRenewed() {
        // As user 1002, a change of bill 30301 opens a change bill linked by parent and flagged
        // ischange, with the duration of row 0 reset to 0.
        user(1002L);
        open("wtom_overtimeselapply", DETAIL, 30301L).operate("change");
        FormView change = shown("wtom_otselfbillchange_m", CHANGE);
        DynamicObject bill = change.getModel().getDataEntity();
        assertEquals(30301L, bill.getLong("parent"));
        assertTrue(bill.getBoolean("ischange"));
        assertEquals(0, bill.getDynamicObjectCollection("scentry").get(0).getInt("otdtime"));
        // Opening also shows the attendance-version confirmation, and afterwards the file version
        // field holds 2002.
        assertTrue(said("CONFIRM_TYPE_ATT_VERSION"));
        assertEquals(2002L, bill.getDynamicObject("attfilebasef7").getPkValue());
        // Saving shows the change detail page; the stored change has a zero leave time and 0h as
        // its text.
        change.operate("save");
        Object changeId = shownPkId("wtom_otselfbillchange_md");
        DynamicObject stored = MemStore.find(BILL, changeId);
        assertEquals(0, stored.getBigDecimal("vatime").signum());
        assertEquals("0h", stored.getString("vatimetext"));
    }

    @Test
    public void changeEditHoldsTheLockUntilSubmit() {
        // As user 1, the change of bill 30005 is saved and then reopened for modify from its
        // detail page. While that edit page is open, exactly one bos_datalock row exists for the
        // change id.
        user(1L);
        open("wtom_otapplyotherdetail", DETAIL, 30005L).operate("change");
        shown("wtom_otbillchange_m", CHANGE).operate("save");
        FormView detail = shown("wtom_otbillchange_md", CHANGE_DETAIL);
        detail.operate("modify");
        FormView edit = shown("wtom_otbillchange_m", CHANGE);
        Object changeId = edit.getModel().getDataEntity().getPkValue();
        assertEquals(1, MemStore.query("bos_datalock", new QFilter("objectid", "=", changeId.toString())).size());
        // Submit releases the lock, leaving no lock rows, and stores status B with user 1 as
        // submitter and a submit date.
        edit.operate("submit");
        assertTrue(MemStore.table("bos_datalock").isEmpty());
        DynamicObject stored = MemStore.find(BILL, changeId);
        assertEquals("B", stored.getString("billstatus"));
        assertEquals(1L, stored.getDynamicObject("submitter").getPkValue());
        assertNotNull(stored.getDate("submitdate"));
    }

    @Test
    public void changeByUserWithoutRightOnTheFileIsTold() {
        // The change page is shown for user 1 but reopened as user 1001, and that reopen produces
        // the no-right confirmation.
        user(1L);
        open("wtom_otapplyotherdetail", DETAIL, 30005L).operate("change");
        user(1001L);
        FormRuntime.takeShown();
        shown("wtom_otbillchange_m", CHANGE);
        assertTrue(said("CONFIRM_TYPE_ATT_RIGHT"));
    }

    @Test
    public void changeDetailButtonsByStatusAndHistory() {
        user(1002L);
        // A change in approval shows unsubmit but not the edit buttons. Its history has two rows,
        // listing the change first and the original last.
        FormView inApproval = open("wtom_otselfbillchange_md", CHANGE_DETAIL, 30304L);
        assertEquals(Boolean.FALSE, inApproval.getStates().get("visible:buttonflex"));
        assertEquals(Boolean.TRUE, inApproval.getStates().get("visible:unsubmitbuttonflex"));
        inApproval.click("historyflex");
        DynamicObjectCollection history = rows(shown("wtom_otmobhis", MobOTHisPlugin.class.getName()), "entryentity");
        assertEquals(2, history.size());
        assertEquals("【第1次变更】", history.get(0).getString("changenum"));
        assertEquals("【原单】", history.get(1).getString("changenum"));
        // Unsubmit reopens the detail with the edit buttons, and delete removes change 30304.
        inApproval.operate("unsubmit");
        FormView saved = shown("wtom_otselfbillchange_md", CHANGE_DETAIL);
        assertEquals(Boolean.TRUE, saved.getStates().get("visible:buttonflex"));
        saved.operate("delete");
        assertNull(MemStore.find(BILL, 30304L));
        // For user 1001, approved change 30012 shows neither button block.
        user(1001L);
        FormView approved = open("wtom_otselfbillchange_md", CHANGE_DETAIL, 30012L);
        assertEquals(Boolean.FALSE, approved.getStates().get("visible:buttonflex"));
        assertEquals(Boolean.FALSE, approved.getStates().get("visible:unsubmitbuttonflex"));
    }

    @Test
    public void historyOfANewChangeShowsTheOriginalOnly() {
        // A change that is not yet saved has no earlier changes, so its history shows one row, the
        // original, with a non-empty total time.
        user(1002L);
        open("wtom_overtimeselapply", DETAIL, 30301L).operate("change");
        shown("wtom_otselfbillchange_m", CHANGE).click("historyflex");
        DynamicObjectCollection history = rows(shown("wtom_otmobhis", MobOTHisPlugin.class.getName()), "entryentity");
        assertEquals(1, history.size());
        assertEquals("李四的加班单", history.get(0).getString("changetitle"));
        assertFalse(history.get(0).getString("totaltime").isEmpty());
    }
}
