// Stand-in for the attendance base services class kd.wtc.wtbs.business.web.billservice.attfile.BillAttFileService.
package kd.wtc.wtbs.business.web.billservice.attfile;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.MemStore;
import kd.bos.orm.query.QFilter;

/**
 * Attendance files (wtp_attfile): every record of a file shares its {@code boid}; the record with
 * {@code iscurrentversion} is the file itself (id = boid), the others are its versions, each valid from
 * {@code bsed} to {@code bsled}.
 */
public class BillAttFileService {
    public static final String ENTITY = "wtp_attfile";

    /** boid -> every record of the file (current record and versions), in start-date order. */
    public Map<Long, List<DynamicObject>> getAllAttFileVersion(Set<Long> attFileBoIds) {
        Map<Long, List<DynamicObject>> result = new HashMap<>();
        if (attFileBoIds == null || attFileBoIds.isEmpty()) {
            return result;
        }
        for (DynamicObject row : MemStore.query(ENTITY, new QFilter("boid", "in", attFileBoIds))) {
            result.computeIfAbsent(row.getLong("boid"), k -> new ArrayList<>()).add(row);
        }
        Comparator<DynamicObject> byStart = Comparator.comparing(v -> v.getDate("bsed"), Comparator.nullsFirst(Comparator.naturalOrder()));
        result.values().forEach(list -> list.sort(byStart));
        return result;
    }

    /** The version valid on the date (bsed <= date <= bsled), or null. */
    public DynamicObject getAttFileVersionByDate(List<DynamicObject> versions, Date date) {
        if (versions == null || date == null) {
            return null;
        }
        for (DynamicObject version : versions) {
            if (isValidOn(version, date)) {
                return version;
            }
        }
        return null;
    }

    /** Whether a dated record (bsed / bsled, open when empty) is valid on the date. */
    public static boolean isValidOn(DynamicObject row, Date date) {
        Date start = row.getDate("bsed");
        Date end = row.getDate("bsled");
        return (start == null || !date.before(start)) && (end == null || !date.after(end));
    }

    /** The current record of the file with this boid, or null. */
    public static DynamicObject getCurrent(long attFileBoId) {
        List<DynamicObject> rows = MemStore.query(ENTITY, new QFilter("boid", "=", attFileBoId),
                new QFilter("iscurrentversion", "=", Boolean.TRUE));
        return rows.isEmpty() ? null : rows.get(0);
    }
}
