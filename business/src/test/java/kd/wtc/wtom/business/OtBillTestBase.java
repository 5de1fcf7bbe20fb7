/*
 * Shared fixtures for the overtime bill tests. Before each test the sample data is loaded into the
 * in-memory store and a request context is set. After each test the duty-date hooks are
 * unregistered, so one test's hook does not reach the next. Helpers fetch bills by id, build
 * checkers with the bill entity's attributes, parse dates, copy a sample bill with new rows, and
 * reduce check results to a sorted string of failures.
 */
package kd.wtc.wtom.business;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Before;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.MemStore;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;
import kd.wtc.wtbs.common.model.bill.BillCheckResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtom.common.model.otapply.OtUnUsedInfo;

/** Loads the sample data and builds bills and checkers as the bill's save and submit operations do. */
public abstract class OtBillTestBase {
    static final String BILL = "wtom_overtimeapplybill";
    static final String DUTY_DATE_HOOK = "kd.sdk.wtc.wtom.business.OtDutyDateExtPlugin";
    /**
     * An empty map: no bill is marked as not to check.
     */
    static final Map<Long, OtUnUsedInfo> CHECK_ALL = Collections.emptyMap();

    @Before
    public void loadSampleData() {
        MemStore.load("../example/data.json");
        RequestContext.set(1L, "admin", 100L);
    }

    @After
    public void removeHooks() {
        WTCPluginProxyFactory.unregisterAll(DUTY_DATE_HOOK);
    }

    static UnifyBillApplyAttr attr() {
        return new UnifyBillApplyAttr("wtam", BILL, "attfilebasef7");
    }

    static DynamicObject[] bills(long... ids) {
        DynamicObject[] bills = new DynamicObject[ids.length];
        for (int i = 0; i < ids.length; i++) {
            bills[i] = MemStore.find(BILL, ids[i]);
        }
        return bills;
    }

    static OTBillVerifyAllHelper verifier(DynamicObject... bills) {
        // Same constructor shape as in the validator, with an empty second list.
        return new OTBillVerifyAllHelper(bills, Collections.emptyList(), attr());
    }

    static Date at(String text) {
        return MemStore.parseDate(text);
    }

    /** The failed bills of a check: bill id -> row index -> messages. */
    static String failures(Map<Long, BillCheckResult> results) {
        // The TreeMap sorts by bill id so the expected strings are stable; passing bills are left
        // out, so a clean run gives "{}".
        Map<Long, Map<Integer, List<String>>> failed = new TreeMap<>();
        results.forEach((id, result) -> {
            if (!result.isVerifyResult()) {
                failed.put(id, result.getFailInfoMap());
            }
        });
        return failed.toString();
    }

    /**
     * A copy of a sample bill under a new id with other rows: by period "start~end" (duty date: the start's day),
     * by duration "date/seconds".
     */
    static DynamicObject withRows(long sampleId, long id, String... rows) {
        // The copy is not saved here; a test saves it when the store must hold it, as timeBuckets
        // does.
        DynamicObject bill = MemStore.find(BILL, sampleId);
        bill.set("id", id);
        bill.set("billno", "OT-" + id);
        boolean byPeriod = "1".equals(bill.getString("otapplytype"));
        DynamicObjectCollection entry = bill.getDynamicObjectCollection(byPeriod ? "sdentry" : "scentry");
        // The first row is the template for all new rows, so the sample bill needs at least one
        // row.
        DynamicObject sample = entry.get(0);
        entry.clear();
        for (String row : rows) {
            DynamicObject copy = MemStore.copy(sample, sample.getDataEntityType());
            // Row id = id * 10 + position, e.g. 40001 gives 400010 and 400011.
            copy.set("id", id * 10 + entry.size());
            String[] parts = row.split(byPeriod ? "~" : "/");
            if (byPeriod) {
                copy.set("otstartdate", at(parts[0]));
                copy.set("otenddate", at(parts[1]));
                // The duty date is the first 10 characters of the start, e.g. "2026-12-11".
                copy.set("otdutydate", at(parts[0].substring(0, 10)));
            } else {
                copy.set("otdate", at(parts[0]));
                copy.set("dutydate", at(parts[0]));
                // Duration in seconds, e.g. 43200 for 12 h.
                copy.set("otdtime", Integer.parseInt(parts[1]));
            }
            entry.add(copy);
        }
        return bill;
    }
}
