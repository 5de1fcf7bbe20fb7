/*
 * Tests OtBillService's default query and discard, and OTSdkServiceImpl's duty-date and OT-rule
 * lookups, on the sample data loaded by the base class as the administrator.
 */
package kd.wtc.wtom.mservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.MemStore;
import kd.sdk.wtc.wtom.business.common.OtRuleQuery;
import kd.sdk.wtc.wtom.business.common.OtRuleResp;
import kd.sdk.wtc.wtom.business.common.OtStandardDutyDateQuery;
import kd.sdk.wtc.wtom.business.common.OtStandardDutyDateResp;
import kd.sdk.wtc.wtbs.common.enums.DutyDateErrorEnum;
import kd.wtc.wtbs.common.bill.OtBillQueryParam;

/**
 * 加班单据服务（S6、S7）与 SDK 服务（S8、S9）
 */
public class OtBillServiceTest extends OtServiceTestBase {

    @Test
    public void defaultQuerySelectsAndDiscardedBillsDropOut() {
        OtBillService service = new OtBillService();
        OtBillQueryParam param = new OtBillQueryParam();
        param.setAttFileBoIds(new HashSet<>(Collections.singletonList(2001L)));
        param.setStartDate(date("2026-12-09"));
        param.setEndDate(date("2026-12-10"));
        param.setBillStatus(Arrays.asList("A", "B"));
        // Attendance file 2001, from 2026-12-09 to 2026-12-10, with status A or B, selects 30003
        // and 30004 in that order.
        assertEquals(Arrays.asList(30003L, 30004L), ids(service.defaultQuery(param)));
        service.discardBill(Arrays.asList(30003L, 30004L));
        // Discarded bills no longer match the same query.
        assertEquals(Collections.emptyList(), ids(service.defaultQuery(param)));
        // Bill 30002 was not in the discard list and keeps status C.
        assertEquals("C", MemStore.find("wtom_overtimeapplybill", 30002L).getString("billstatus"));
    }

    private static List<Long> ids(List<DynamicObject> bills) {
        return bills.stream().map(b -> b.getLong("id")).collect(Collectors.toList());
    }

    @Test
    public void standardDutyDateOrNoShift() {
        List<OtStandardDutyDateResp> resps = new OTSdkServiceImpl().fillOTDutyDateInfo(Arrays.asList(
                query("2026-12-03 18:30", "2026-12-03 20:30"), query("2026-12-20 18:30", "2026-12-20 20:30")));
        assertEquals(date("2026-12-03"), resps.get(0).getDutyDate());
        assertNull(resps.get(0).getErrorEnum());
        assertNull(resps.get(1).getDutyDate());
        // With no shift, the duty date is null and the error is NOSHIFT, not an exception.
        assertEquals(DutyDateErrorEnum.NOSHIFT, resps.get(1).getErrorEnum());
    }

    private static OtStandardDutyDateQuery query(String start, String end) {
        OtStandardDutyDateQuery query = new OtStandardDutyDateQuery();
        query.setAttFileBoId(2001L);
        query.setOtStartTime(date(start));
        query.setOtEndTime(date(end));
        return query;
    }

    @Test
    public void planRuleAndBaseSetPerDateAndType() {
        List<OtRuleResp> resps = new OTSdkServiceImpl().fillOTRuleInfo(Arrays.asList(
                new OtRuleQuery(2001L, date("2026-12-03"), 5101L), new OtRuleQuery(2002L, date("2026-12-12"), 5102L)));
        assertEquals(3001L, resps.get(0).getPlanDy().getLong("id"));
        assertEquals(4101L, resps.get(0).getOtRuleCalInfoParams().get(0).getRuleEntryCalDy().getLong("id"));
        assertEquals(6001L, resps.get(0).getOtRuleCalInfoParams().get(0).getBaseSetDy().getLong("id"));
        // File 2002 on 2026-12-12 with type 5102 gets rule entry 4102 instead of 4101.
        assertEquals(4102L, resps.get(1).getOtRuleCalInfoParams().get(0).getRuleEntryCalDy().getLong("id"));
        // An empty query list gives an empty response list.
        assertEquals(Collections.emptyList(), new OTSdkServiceImpl().fillOTRuleInfo(Collections.emptyList()));
    }
}
