/*
 * Tests OverTimeApplyBillServiceImpl's queries on the sample data: effective OT rows per
 * attendance file, the earliest start and latest end per person and duty date, whether files or
 * people have OT bills, and how the caller's org rights and the bill statuses narrow the results.
 * The base class reloads the data as the administrator before each test.
 */
package kd.wtc.wtom.mservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.wtc.wtbs.business.model.EffectiveEntityVo;
import kd.wtc.wtbs.business.model.PersonHasBillVo;
import kd.wtc.wtbs.wtom.common.rpc.OtDutyDateStartEndTime;

/**
 * 对外加班单接口（S1-S5）在样例数据上的结果
 */
public class OverTimeApplyBillServiceImplTest extends OtServiceTestBase {

    /**
     * JUnit builds a new test instance for each test, so each test gets its own service.
     */
    private final OverTimeApplyBillServiceImpl service = new OverTimeApplyBillServiceImpl();

    @Test
    public void effectiveRowsOfApprovedBillsSortedWithFormId() {
        List<EffectiveEntityVo> rows = service.getOverTimeApplyBill(2001L, date("2026-12-01"), date("2026-12-14"));
        // Bill 30001 appears twice, once for each of its effective entry rows.
        assertEquals(Arrays.asList(30011L, 30001L, 30001L, 30002L),
                rows.stream().map(EffectiveEntityVo::getId).collect(Collectors.toList()));
        assertEquals(date("2026-12-05 09:00"), rows.get(2).getStartDate());
        // Each row carries the form id of the bill it came from, either the self-service form or
        // the OT bill form.
        assertEquals("wtom_otbillself", rows.get(1).getFormId());
        assertEquals("wtom_overtimeapplybill", rows.get(3).getFormId());
        // childType holds the OT type's name.
        assertEquals("工作日加班", rows.get(3).getChildType());
    }

    @Test
    public void cancelledBillsDatesOutsideAndOrgsWithoutRightAreLeftOut() {
        List<EffectiveEntityVo> rows = service.getOverTimeApplyBill(2002L, date("2026-12-01"), date("2026-12-14"));
        // For file 2002 the rows of 30005 come before and after 30006, so ordering is by row, not
        // grouped by bill.
        assertEquals(Arrays.asList(30005L, 30006L, 30005L),
                rows.stream().map(EffectiveEntityVo::getId).collect(Collectors.toList()));
        assertTrue(service.getOverTimeApplyBill(2001L, date("2026-12-20"), date("2026-12-31")).isEmpty());
        RequestContext.set(1001L, "zhangsan", 100L);
        // As user 1001 the same query that found rows as admin returns nothing, since that user
        // lacks the right on the bills' org.
        assertTrue(service.getOverTimeApplyBill(2001L, date("2026-12-01"), date("2026-12-14")).isEmpty());
    }

    @Test
    public void earliestStartAndLatestEndPerPersonAndDutyDate() {
        Map<Long, Map<Date, OtDutyDateStartEndTime>> times = service.queryDutyDateMaxAndMinTime(
                new HashSet<>(Arrays.asList(1001L, 1002L)), date("2026-12-01"), date("2026-12-14"));
        OtDutyDateStartEndTime dec5 = times.get(1001L).get(date("2026-12-05"));
        assertEquals(date("2026-12-05 09:00"), dec5.getStartTime());
        assertEquals(date("2026-12-05 12:00"), dec5.getEndTime());
        // The map is keyed first by person and then by duty date; for 2026-12-05 the earliest
        // start is 09:00 and the latest end 12:00.
        assertEquals(date("2026-12-08 20:00"), times.get(1001L).get(date("2026-12-08")).getEndTime());
        assertNull("a submitted bill is not counted", times.get(1001L).get(date("2026-12-09")));
        assertNull("a change bill is not counted", times.get(1001L).get(date("2026-12-01")));
        // An empty set of people gives an empty map.
        assertTrue(service.queryDutyDateMaxAndMinTime(Collections.emptySet(), date("2026-12-01"), date("2026-12-14")).isEmpty());
    }

    @Test
    public void hasOtBillCountsApprovedAndValidAlsoInApproval() {
        Map<Long, Boolean> approved = service.hasOtBill(Arrays.asList(2001L, 2002L), date("2026-12-13"));
        // On 2026-12-13 neither file has an approved bill, though file 2002 does have a valid one.
        assertFalse(approved.get(2001L));
        assertFalse(approved.get(2002L));
        assertTrue(service.hasOtBill(Arrays.asList(2001L, 2002L), date("2026-12-11")).get(2002L));
        Map<Long, Boolean> valid = service.hasValidOtBill(Arrays.asList(2001L, 2002L), date("2026-12-13"));
        assertFalse(valid.get(2001L));
        // hasValidOtBill also counts bills still in approval, which is why file 2002 is true here.
        assertTrue(valid.get(2002L));
        assertTrue(service.hasOtBill(Collections.emptyList(), date("2026-12-01")).isEmpty());
    }

    @Test
    public void personHasOtBillOnlyForPeopleWithABillInTheirRange() {
        PersonHasBillVo noDates = vo(4L, 1002L, "2026-12-11");
        noDates.setStartDate(null);
        noDates.setEndDate(null);
        // The keys of the result are the vo ids, not the person ids.
        Map<Long, Boolean> result = service.personHasOtBill(Arrays.asList(
                vo(1L, 1001L, "2026-12-09"), vo(2L, 1002L, "2026-12-13"), vo(3L, 1002L, "2026-12-11"), noDates));
        assertTrue(result.get(1L));
        // A vo with no matching bill, or with null dates, is absent from the map rather than
        // mapped to false.
        assertNull(result.get(2L));
        assertTrue(result.get(3L));
        assertNull(result.get(4L));
    }

    private static PersonHasBillVo vo(long id, long personId, String day) {
        PersonHasBillVo vo = new PersonHasBillVo();
        vo.setId(id);
        vo.setAttPersonId(personId);
        vo.setStartDate(date(day));
        vo.setEndDate(date(day));
        return vo;
    }
}
