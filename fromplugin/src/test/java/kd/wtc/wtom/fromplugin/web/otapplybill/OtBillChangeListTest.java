/*
 * Tests the overtime bill list plug-ins on sample data: which rows the list shows, export, the
 * OT-date search and its range limit, the checks made before a change, the change history list,
 * and locking and submitting change bills. Before each test, setUp reloads the sample file and
 * sets the admin context. The helpers open a list, drain the lines it prints, select rows, run
 * operations and open the form the runtime last showed. Most tests drain the printed lines before
 * an action, so that shown() returns only the tips and results that action produced.
 */
package kd.wtc.wtom.fromplugin.web.otapplybill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.MemStore;
import kd.bos.form.FormShowParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.FormRuntime;
import kd.bos.mvc.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;

/**
 * The OT bill lists, change bills and their history (W6-W9) on the sample chains 30201 <- 30202 and
 * 30211 <- 30212 <- 30213 (30213 lacks its original id).
 */
public class OtBillChangeListTest {
    static final String BILL = "wtom_overtimeapplybill";
    /**
     * Plug-in class names are built by putting this prefix, with its trailing dot, before a simple
     * name, so "OtApplyBillList" becomes a full class name in this package.
     */
    private static final String PKG = "kd.wtc.wtom.fromplugin.web.otapplybill.";

    @Before
    public void setUp() {
        // Reloaded before each test so that each test starts from the sample file, whatever
        // earlier tests submitted, locked or stored.
        MemStore.load("../example/data.json");
        FormRuntime.reset();
        // User 1 "admin" in org 100; the tests that act for someone else call set again with user
        // 1001.
        RequestContext.set(1L, "admin", 100L);
    }

    static List<String> plugins(String... names) {
        return Arrays.stream(names).map(n -> PKG + n).collect(Collectors.toList());
    }

    static ListView list(String billFormId, String... plugins) {
        ListView view = FormRuntime.openList(billFormId, plugins(plugins));
        // Drains the lines printed while the list opened, so later shown() calls see only what the
        // test's own actions print.
        FormRuntime.takeShown();
        return view;
    }

    static List<Long> ids(Iterable<DynamicObject> rows) {
        // Keeps the rows' order, because several assertions compare ordered lists of ids.
        List<Long> ids = new ArrayList<>();
        rows.forEach(row -> ids.add(row.getLong("id")));
        return ids;
    }

    /** The lines shown since the last call, without the list's rows. */
    static List<String> shown() {
        // Drops the list's per-row and option dump lines, leaving tips and operation results to
        // compare.
        return FormRuntime.takeShown().stream().filter(l -> !l.contains("] row id=") && !l.contains("] option ")).collect(Collectors.toList());
    }

    static FormShowParameter lastShownForm() {
        List<FormShowParameter> forms = FormRuntime.shownForms();
        // Throws if no form has been shown yet, since get(-1) on an empty list fails.
        return forms.get(forms.size() - 1);
    }

    /** The user searches the list by OT date from one day to another, as the filter panel makes it. */
    static void searchOtDate(ListView view, String from, String to) {
        // The common filter map carries field, compare and values just as the filter panel sends
        // them, and the QFilter below carries the same range as dates.
        Map<String, List<Object>> common = new HashMap<>();
        common.put("FieldName", new ArrayList<>(Collections.singletonList("entryotdate")));
        common.put("Compare", new ArrayList<>(Collections.singletonList("BETWEEN")));
        common.put("Value", new ArrayList<>(Arrays.asList(from, to)));
        Calendar after = Calendar.getInstance();
        after.setTime(MemStore.parseDate(to));
        // The upper bound is midnight after the last day, taken exclusively, so bills at any time
        // on that day match; for example, "2026-11-20" gives < 2026-11-21 00:00.
        after.add(Calendar.DATE, 1);
        QFilter filter = new QFilter("entryotdate", ">=", MemStore.parseDate(from))
                .and(new QFilter("entryotdate", "<", after.getTime()));
        view.search(new HashMap<>(), common, new ArrayList<>(Collections.singletonList(filter)));
    }

    /** Selects a bill in the list, runs "change" and opens the change bill shown, with the change plug-ins. */
    static FormView change(ListView view, long billId, String... plugins) {
        view.select(billId);
        view.operate("change");
        // open returns null when the form's opening is cancelled, which the locked-bill test
        // relies on.
        return FormRuntime.open(lastShownForm(), plugins(plugins));
    }

    @Test
    public void w7ListShowsLatestVersionsAndExportsWholeChainsOfTheSearch() {
        ListView view = list(BILL, "OtApplyBillList");
        List<Long> shownIds = ids(view.getRows());
        assertTrue(shownIds.containsAll(Arrays.asList(30202L, 30213L, 30231L)));
        // Only the latest version of each chain is listed: 30202 but not 30201, and 30213 but not
        // 30211 or 30212.
        assertFalse(shownIds.contains(30201L) || shownIds.contains(30211L) || shownIds.contains(30212L));
        assertEquals("展开", view.getRows().get(shownIds.indexOf(30213L)).getString("barcode"));
        // A row whose chain has changes shows the expand label in barcode, and an unchanged bill
        // shows an empty barcode.
        assertEquals("", view.getRows().get(shownIds.indexOf(30231L)).getString("barcode"));

        searchOtDate(view, "2026-11-17", "2026-11-20");
        assertEquals(Arrays.asList(30213L, 30232L, 30231L, 30221L), ids(view.getRows()));
        DynamicObject[] exported = view.export("billno,changenum");
        // Export expands each latest row into its whole chain, newest first, so 30213 is followed
        // by 30212 and 30211 before the other search rows.
        assertEquals(Arrays.asList(30213L, 30212L, 30211L, 30232L, 30231L, 30221L), ids(Arrays.asList(exported)));
        assertEquals(Arrays.asList("第2次变更", "第1次变更", "原单"), Arrays.asList(exported[0].getString("changenum"),
                exported[1].getString("changenum"), exported[2].getString("changenum")));
        // Checked after the export: the stored 30213 carries its chain head 30211 as originalid.
        assertEquals(30211L, MemStore.find(BILL, 30213L).getLong("originalid"));
    }

    @Test
    public void otDateFilterTakesBillsSpanningTheDayAndRefusesTooWideRanges() {
        ListView view = list(BILL, "OtApplyBillList");
        searchOtDate(view, "2026-11-20", "2026-11-20");
        // A one-day search finds 30231, a bill whose OT spans that day.
        assertEquals(Collections.singletonList(30231L), ids(view.getRows()));
        // Drains the search's output so that shown() below holds only the second search's tip.
        FormRuntime.takeShown();
        searchOtDate(view, "2025-11-01", "2026-11-30");
        assertEquals(Collections.singletonList("[bos_list] tip: 查询的日期范围不能超过366天。"), shown());
        // A refused search leaves the rows of the previous search in place.
        assertEquals(Collections.singletonList(30231L), ids(view.getRows()));
    }

    @Test
    public void secondSearchTakesItsOwnDates() {
        ListView view = list(BILL, "OtApplyBillList");
        searchOtDate(view, "2026-11-25", "2026-11-25");
        searchOtDate(view, "2026-11-30", "2026-11-30");
        // Only 30301 matches 2026-11-30, so the first search's 2026-11-25 range is not reused.
        assertEquals(Collections.singletonList(30301L), ids(view.getRows()));
    }

    @Test
    public void searchOfExactly366DaysIsTakenAndOf367Refused() {
        ListView view = list(BILL, "OtApplyBillList");
        // From 2025-11-27 to 2026-11-27 is 365 days apart, or 366 days counting both ends, and is
        // accepted with no tip.
        searchOtDate(view, "2025-11-27", "2026-11-27");
        assertEquals(Collections.emptyList(), shown());
        List<Long> found = ids(view.getRows());
        assertTrue(found.contains(30231L) && !found.contains(30301L));
        // Starting one day earlier gives 367 days counted inclusively, so the search is refused
        // and the rows stay as found.
        searchOtDate(view, "2025-11-26", "2026-11-27");
        assertEquals(Collections.singletonList("[bos_list] tip: 查询的日期范围不能超过366天。"), shown());
        assertEquals(found, ids(view.getRows()));
    }

    @Test
    public void w7ChangeOpensTheChangeBillOnlyForAnApprovedUnchangedBill() {
        ListView view = list(BILL, "OtApplyBillList");
        view.select(30231L);
        view.operate("change");
        BillShowParameter changeBill = (BillShowParameter) lastShownForm();
        assertEquals("wtom_otbillchange", changeBill.getFormId());
        // The change bill form receives the selected bill's id as "parent" inside the
        // ot_change_data custom parameter.
        assertEquals(30231L, ((Map<?, ?>) changeBill.getCustomParam("ot_change_data")).get("parent"));
        // Counting the shown forms here lets the last assertion prove that the two refused changes
        // open no form.
        int forms = FormRuntime.shownForms().size();
        FormRuntime.takeShown();
        view.select(30003L);
        view.operate("change");
        view.select(30213L);
        view.operate("change");
        // 30003 is not approved and 30213 is already a change bill; each gets its tip, yet the
        // operation itself still reports success.
        assertEquals(Arrays.asList("[bos_list] tip: 只允许变更审批通过的单据。", "[bos_list] operation change: success",
                "[bos_list] tip: 当前变更单不允许多次变更，请勿多次操作。", "[bos_list] operation change: success"), shown());
        assertEquals(forms, FormRuntime.shownForms().size());
    }

    @Test
    public void w7BarCodeOpensTheHistoryAndW9RowsReadOriginalAndChanges() {
        ListView view = list(BILL, "OtApplyBillList");
        // Clicks the barcode cell on 30213's row, which opens a list over the change bill form.
        view.hyperLinkClick("barcode", ids(view.getRows()).indexOf(30213L));
        ListShowParameter history = (ListShowParameter) lastShownForm();
        assertEquals("wtom_otbillchange", history.getBillFormId());
        assertEquals("加班变更历史", history.getCaption());

        ListView his = (ListView) FormRuntime.open(history, plugins("OtApplyBillChangeList"));
        his.refresh();
        // The history holds the whole chain, newest first, and its inputdevicetype column labels
        // each row as a change number or the original.
        assertEquals(Arrays.asList(30213L, 30212L, 30211L), ids(his.getRows()));
        assertEquals(Arrays.asList("第2次变更", "第1次变更", "原单信息"), his.getRows().stream()
                .map(r -> r.getString("inputdevicetype")).collect(Collectors.toList()));
        // Row 2, the original, opens the OT bill form, while row 1, change 1, opens the change
        // bill form on 30212.
        his.hyperLinkClick("billno", 2);
        assertEquals(BILL, lastShownForm().getFormId());
        his.hyperLinkClick("billno", 1);
        assertEquals("wtom_otbillchange", lastShownForm().getFormId());
        assertEquals(30212L, ((BillShowParameter) lastShownForm()).getPkId());

        // change 1 is not the latest version: "change" on it says so
        FormView older = FormRuntime.open(lastShownForm(), plugins("OtApplyBillChangeEdit"));
        FormRuntime.takeShown();
        older.operate("change");
        assertEquals("[wtom_otbillchange] tip: 该加班单已有变更记录，请对最新的加班单发起变更。", shown().get(0));
    }

    @Test
    public void w8ListOperationsGoToTheBillsFormAndChangeIsPreChecked() {
        ListView view = list(BILL, "OtApplyBillList", "OtApplyBillOtherList");
        view.select(30004L, 30029L);
        // Each selected bill is submitted in its own form, named per line, and a single success
        // message follows.
        view.operate("submit");
        List<String> lines = shown();
        assertEquals(Arrays.asList("[bos_list] operation submit in wtom_otbillself: OT-S1-SAVED-SC",
                "[bos_list] operation submit in wtom_overtimeapplybill: OT-B2-NEW-SC", "[bos_list] success: 提交成功。"),
                lines.subList(0, 3));
        assertEquals("B", MemStore.find(BILL, 30004L).getString("billstatus"));

        List<String> tips = new ArrayList<>();
        // Four cases, each checked by its first tip: two bills selected, a bill not approved, a
        // change bill, and a bill whose date falls in a frozen period.
        for (Long[] selection : new Long[][]{{30231L, 30005L}, {30003L}, {30213L}, {30221L}}) {
            view.select((Object[]) selection);
            view.operate("change");
            tips.add(shown().get(0));
        }
        assertEquals(Arrays.asList("[bos_list] tip: 请选择一条单据变更。", "[bos_list] tip: 只允许变更审批通过的单据。",
                "[bos_list] tip: 当前变更单不允许多次变更，请勿多次操作。",
                "[bos_list] tip: 该提单日期已冻结，在2026-11-18至2026-11-18无法变更加班单。"), tips);
        // Neither the submit nor any of the refused changes shows a form.
        assertTrue(FormRuntime.shownForms().isEmpty());
    }

    @Test
    public void listSubmitRunsTheOperationOnEachBill() {
        ListView view = list(BILL, "OtApplyBillList");
        view.select(30027L, 30025L, 30001L);
        view.operate("submit");
        // The two failing bills are reported together in one message, and their failures do not
        // stop 30027 from being submitted.
        assertTrue(shown().contains("[bos_list] operation submit: failed, OT-S1-APPROVED-SD：单据状态（C）不能执行此操作：submit。"
                + " OT-V4-TOOSHORT：第1行：加班时长不能少于30分钟。"));
        assertEquals("B", MemStore.find(BILL, 30027L).getString("billstatus"));
        assertEquals("A", MemStore.find(BILL, 30025L).getString("billstatus"));
        assertEquals("C", MemStore.find(BILL, 30001L).getString("billstatus"));
    }

    @Test
    public void w8ForOthersListRefusesChangingOnesOwnBill() {
        // As user 1001, 30002 counts as their own bill, which the for-others list refuses to
        // change.
        RequestContext.set(1001L, "zhangsan", 100L);
        ListView view = list(BILL, "OtApplyBillList", "OtApplyBillOtherList");
        view.select(30002L);
        view.operate("change");
        assertEquals(Arrays.asList("[bos_list] tip: 不可在为他人申请页面变更本人申请的单据。",
                "[bos_list] operation change: cancelled"), shown());
    }

    @Test
    public void w6ChangeBillLocksCopiesRowsAndReleasesTheLockOnClose() {
        ListView view = list(BILL, "OtApplyBillList", "OtApplyBillOtherList");
        FormView bill = change(view, 30231L, "OtApplyBillChangeEdit");
        // Opening the change bill locks the parent, and the lock row holds the parent id as text.
        DynamicObject lock = MemStore.query("bos_datalock").get(0);
        assertEquals("30231", lock.getString("objectid"));
        DynamicObject data = bill.getModel().getDataEntity();
        // The copied sdentry rows have intottime 0.
        assertEquals(Arrays.asList(0, 0), data.getDynamicObjectCollection("sdentry").stream()
                .map(r -> r.getInt("intottime")).collect(Collectors.toList()));
        assertEquals(1002L, data.getLong("personid.id"));
        assertTrue(data.getBoolean("ischange"));
        // The change form also shows a history list whose filter matches the parent bill 30231.
        ListShowParameter history = (ListShowParameter) lastShownForm();
        assertEquals("wtbs_rimlesslist", history.getFormId());
        assertTrue(history.getListFilterParameter().getFilter().test(MemStore.find(BILL, 30231L)));
        assertTrue(String.valueOf(bill.getStates().get("text:richtexteditorap")).contains("工作日加班"));
        // One attachment is linked to the change bill's own primary key, not the parent's.
        assertEquals(1, MemStore.query("bos_attachment", new QFilter("finterid", "=", data.getPkValue().toString())).size());

        bill.operate("submit");
        DynamicObject stored = MemStore.find(BILL, data.getPkValue());
        assertEquals("B", stored.getString("billstatus"));
        assertEquals(1L, stored.getLong("submitter.id"));
        assertNotNull(stored.getDate("submitdate"));
        // Submitting stores the change bill under its own id with status B, the current user as
        // submitter, a submit date and the parent id.
        assertEquals(30231L, stored.getLong("parent"));

        FormRuntime.takeShown();
        // The close callback releases the lock, and the list then includes the new version.
        FormRuntime.closed("ot_change_close_callback", null);
        assertTrue(MemStore.query("bos_datalock").isEmpty());
        assertTrue(ids(view.getRows()).contains(stored.getLong("id")));
    }

    @Test
    public void w6SecondChangeOfALockedBillIsRefused() {
        change(list(BILL, "OtApplyBillList"), 30231L, "OtApplyBillChangeEdit");
        FormRuntime.takeShown();
        // While the first change form holds the lock, a second change cannot open its form and
        // open returns null.
        assertNull(change(list(BILL, "OtApplyBillList"), 30231L, "OtApplyBillChangeEdit"));
        assertTrue(shown().contains("[wtom_otbillchange] open cancelled: 单据正在被HR管理员操作，请稍后再试。"));
        // The refused attempt takes no lock of its own, so exactly one lock row remains.
        assertEquals(1, MemStore.query("bos_datalock").size());
    }

    @Test
    public void w6SelfBillChangesInTheSelfChangeForm() {
        RequestContext.set(1001L, "zhangsan", 100L);
        // The self-service list's change opens the self change form, with both edit plug-ins
        // attached.
        FormView bill = change(list("wtom_otbillself", "OtApplyBillList"), 30232L, "OtApplyBillChangeEdit",
                "OtApplySelfBillChangeEdit");
        assertEquals("wtom_otselfbillchange", bill.getEntityId());
        assertEquals("0", bill.getModel().getDataEntity().getString("applytyperadio"));
        assertEquals(0, bill.getModel().getDataEntity().getDynamicObjectCollection("scentry").get(0).getInt("otdtime"));
        bill.operate("submit");
        // The submitter is the current user 1001, not the admin.
        assertEquals(1001L, MemStore.find(BILL, bill.getModel().getDataEntity().getPkValue()).getLong("submitter.id"));
    }
}
