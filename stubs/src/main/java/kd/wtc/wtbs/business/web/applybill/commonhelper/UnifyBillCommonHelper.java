// Stand-in for the attendance base services class kd.wtc.wtbs.business.web.applybill.commonhelper.UnifyBillCommonHelper.
package kd.wtc.wtbs.business.web.applybill.commonhelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.MemStore;
import kd.wtc.wtbs.business.web.billservice.attfile.BillAttFileService;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillDutyInfoResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntryResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillResult;

/** Finding rows and duty dates in the engine's results, and dated versions of history data (boid, bsed, bsled). */
public class UnifyBillCommonHelper {

    /** The duty-date infos of the rows with this attendance file, start and end (and type, when given). */
    public static List<UnifyBillDutyInfoResult> matchOneBillDutyDateInfo(long attFileBoId, Date start, Date end, Long typeId,
                                                                         List<UnifyBillResult> billResults) {
        List<UnifyBillDutyInfoResult> result = new ArrayList<>();
        for (UnifyBillResult bill : billResults) {
            if (bill.getAttFileBoId() != attFileBoId) {
                continue;
            }
            for (UnifyBillEntryResult entry : bill.getEntryResultList()) {
                if (sameRow(entry, start, end) && (typeId == null || Objects.equals(typeId, entry.getTypeId()))) {
                    result.addAll(entry.getDutyInfos());
                }
            }
        }
        return result;
    }

    /** The duty-date infos of a row of a bill; entry index -1 means every row of the bill. */
    public static List<UnifyBillDutyInfoResult> matchDutyInfoByBillIdAndIndex(long billId, int entryIndex, List<UnifyBillResult> billResults) {
        List<UnifyBillDutyInfoResult> result = new ArrayList<>();
        for (UnifyBillResult bill : billResults) {
            if (bill.getBillId() != billId) {
                continue;
            }
            for (UnifyBillEntryResult entry : bill.getEntryResultList()) {
                if (entryIndex == -1 || entry.getEntryIndex() == entryIndex) {
                    result.addAll(entry.getDutyInfos());
                }
            }
        }
        return result;
    }

    /** The row with this attendance file, start and end, or null. */
    public static UnifyBillEntryResult matchEntryInfo(long attFileBoId, Date start, Date end, List<UnifyBillResult> billResults) {
        for (UnifyBillResult bill : billResults) {
            if (bill.getAttFileBoId() != attFileBoId) {
                continue;
            }
            for (UnifyBillEntryResult entry : bill.getEntryResultList()) {
                if (sameRow(entry, start, end)) {
                    return entry;
                }
            }
        }
        return null;
    }

    /** The row of a bill with this index (-1: its first row), or null. */
    public static UnifyBillEntryResult matchEntryInfo(long billId, int entryIndex, List<UnifyBillResult> billResults) {
        for (UnifyBillResult bill : billResults) {
            if (bill.getBillId() != billId) {
                continue;
            }
            for (UnifyBillEntryResult entry : bill.getEntryResultList()) {
                if (entryIndex == -1 || entry.getEntryIndex() == entryIndex) {
                    return entry;
                }
            }
        }
        return null;
    }

    /** Whether the row's query start and end are these times. */
    public static boolean sameRow(UnifyBillEntryResult entry, Date start, Date end) {
        return sameTime(entry.getDutyDateQueryStartTime(), start) && sameTime(entry.getDutyDateQueryEndTime(), end);
    }

    private static boolean sameTime(Date one, Date other) {
        return one == null ? other == null : other != null && one.getTime() == other.getTime();
    }

    /** The records of a history entity with these boids that are valid at some time from min to max. */
    public static DynamicObject[] getAllSeqHisDys(String entity, Date min, Date max, Set<Long> boIds) {
        List<DynamicObject> result = new ArrayList<>();
        if (boIds == null || boIds.isEmpty()) {
            return new DynamicObject[0];
        }
        for (DynamicObject row : MemStore.query(entity)) {
            Date start = row.getDate("bsed");
            Date end = row.getDate("bsled");
            if (boIds.contains(boIdOf(row)) && (start == null || max == null || !start.after(max))
                    && (end == null || min == null || !end.before(min))) {
                result.add(row);
            }
        }
        return result.toArray(new DynamicObject[0]);
    }

    /** Among the records, the one of this boid valid on the date, or null. */
    public static DynamicObject getSeqHisDyByDate(Long boId, Date date, List<DynamicObject> hisDys) {
        if (boId == null || date == null || hisDys == null) {
            return null;
        }
        for (DynamicObject row : hisDys) {
            if (boId == boIdOf(row) && BillAttFileService.isValidOn(row, date)) {
                return row;
            }
        }
        return null;
    }

    /** The boid of a history record (its own id when it has no boid). */
    private static long boIdOf(DynamicObject row) {
        long boId = row.getLong("boid");
        return boId == 0L ? (Long) row.getPkValue() : boId;
    }
}
