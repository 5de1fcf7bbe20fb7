// Stand-in for the attendance base services class kd.wtc.wtbs.business.util.attfilef7.AttFileF7Utils.
package kd.wtc.wtbs.business.util.attfilef7;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.MemStore;

/** Attendance file picker helpers. */
public class AttFileF7Utils {

    /** The boid of each attendance file record (version) id, in the same order; unknown ids are left out. */
    public static List<Long> batchQueryAttFileBoidByVid(List<Long> vids) {
        List<Long> boIds = new ArrayList<>();
        for (Long vid : vids) {
            DynamicObject record = vid == null ? null : MemStore.find("wtp_attfile", vid);
            if (record != null) {
                boIds.add(record.getLong("boid"));
            }
        }
        return boIds;
    }
}
