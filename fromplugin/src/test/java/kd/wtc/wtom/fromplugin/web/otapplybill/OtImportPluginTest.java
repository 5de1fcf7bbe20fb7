/*
 * Tests OT bill import through OtImportPlugin: bills go in as JSON objects, together with the
 * sheet row each bill starts on and the labels of the otapplytype combo. The tests check that each
 * bill keeps only the entries its apply type uses, that HH:mm durations are stored as seconds, and
 * that one bad row rejects its whole bill, with each row named in the log.
 */
package kd.wtc.wtom.fromplugin.web.otapplybill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.MemStore;
import kd.bos.entity.api.ApiResult;
import kd.bos.mvc.FormRuntime;
import kd.bos.orm.query.QFilter;

/** Import of OT bills (W10): the entry type the bill says, HH:mm durations in seconds. */
public class OtImportPluginTest {
    private static final String BILL = "wtom_overtimeapplybill";
    /**
     * The import carries the combo's label and the store keeps its code, so "按时长" is stored as "2"
     * and "按时段" as "1".
     */
    private static final Map<String, Map<String, String>> COMBOS = Collections.singletonMap("otapplytype",
            JSON.parseObject("{\"1\":\"按时段\",\"2\":\"按时长\"}", Map.class));

    @Before
    public void setUp() {
        MemStore.load("../example/data.json");
        FormRuntime.reset();
        RequestContext.set(1L, "admin", 100L);
    }

    private static JSONObject bill(String billNo, String type, String sc, String sd) {
        // Every bill uses org 100, person 1002 and attendance file 2002; each entry row carries
        // its own rowNum.
        return JSON.parseObject("{\"billno\":\"" + billNo + "\",\"org\":100,\"personid\":1002,\"attfile\":2002,"
                + "\"otapplytype\":\"" + type + "\",\"scentry\":" + sc + ",\"sdentry\":" + sd + "}");
    }

    private static ApiResult importBills(List<Integer> startRows, JSONObject... bills) {
        return FormRuntime.importBills(BILL, OtImportPlugin.class.getName(), Arrays.asList(bills), startRows, COMBOS);
    }

    private static DynamicObject stored(String billNo) {
        List<DynamicObject> found = MemStore.query(BILL, new QFilter("billno", "=", billNo));
        return found.isEmpty() ? null : found.get(0);
    }

    @Test
    public void w10EachBillKeepsItsEntryTypeAndDurationsBecomeSeconds() {
        String sc = "[{\"rowNum\":0,\"otdate\":\"2026-12-11\",\"scottype\":5101,\"otdtime\":\"02:30\"}]";
        String sd = "[{\"rowNum\":1,\"otstartdate\":\"2026-12-11 18:00\",\"otenddate\":\"2026-12-11 20:00\",\"sdottype\":5101}]";
        // Both bills carry both entry lists; the second bill's rowNums are moved to 3 and 2 so
        // that no row number repeats across the two bills.
        ApiResult result = importBills(Arrays.asList(0, 2), bill("IMP-SC", "按时长", sc, sd),
                bill("IMP-SD", "按时段", sc.replace("\"rowNum\":0", "\"rowNum\":3"), sd.replace("\"rowNum\":1", "\"rowNum\":2")));
        assertTrue(result.getSuccess());
        DynamicObject bySc = stored("IMP-SC");
        assertTrue(bySc.getBoolean("isnewbill"));
        assertEquals("2", bySc.getString("otapplytype"));
        // "02:30" becomes 2 × 3600 + 30 × 60 = 9000 seconds.
        assertEquals(9000, bySc.getDynamicObjectCollection("scentry").get(0).getInt("otdtime"));
        // A by-duration bill drops its period rows, and a by-period bill drops its duration rows.
        assertTrue(bySc.getDynamicObjectCollection("sdentry").isEmpty());
        DynamicObject bySd = stored("IMP-SD");
        assertEquals("1", bySd.getString("otapplytype"));
        assertEquals(1, bySd.getDynamicObjectCollection("sdentry").size());
        assertTrue(bySd.getDynamicObjectCollection("scentry").isEmpty());
    }

    @Test
    public void malformedDurationRefusesItsBillAndNamesTheRow() {
        // "1:75" is refused because its minute part is out of range, while "01:00" on row 4 is
        // well formed.
        String sc = "[{\"rowNum\":4,\"otdate\":\"2026-12-14\",\"scottype\":5101,\"otdtime\":\"01:00\"},"
                + "{\"rowNum\":5,\"otdate\":\"2026-12-14\",\"scottype\":5101,\"otdtime\":\"1:75\"}]";
        importBills(Collections.singletonList(4), bill("IMP-BAD", "按时长", sc, "[]"));
        assertEquals(null, stored("IMP-BAD"));
        List<String> log = FormRuntime.takeShown().stream().filter(l -> l.contains("import row"))
                .collect(Collectors.toList());
        // The log names rowNum 5, but the message to the user shows it as row 6, one higher; row 4
        // fails only because it belongs to the same bill.
        assertEquals(Arrays.asList("[wtom_overtimeapplybill] import row 5: 申请加班时长：1:75格式不正确或不存在",
                "[wtom_overtimeapplybill] import row 5 failed",
                "[wtom_overtimeapplybill] import row 4: 与第6行属于同一加班单，因第6行申请加班时长格式不正确或不存在，该数据入库失败。"), log);
    }
}
