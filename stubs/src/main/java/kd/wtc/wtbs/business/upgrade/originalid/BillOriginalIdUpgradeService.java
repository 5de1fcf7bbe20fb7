// Stand-in for the attendance base services class kd.wtc.wtbs.business.upgrade.originalid.BillOriginalIdUpgradeService.
package kd.wtc.wtbs.business.upgrade.originalid;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** Fills the original bill id ("originalid") of bills that lack it, from their parent chain. */
public class BillOriginalIdUpgradeService {

    /** Gives every bill of the entity without an original id the id of the root of its parent chain; returns how many. */
    public int upgrade(String entityNumber) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entityNumber);
        Map<Long, DynamicObject> byId = new HashMap<>();
        for (DynamicObject bill : helper.query("id,parent,ischange,originalid", new QFilter[0])) {
            byId.put(bill.getLong("id"), bill);
        }
        List<DynamicObject> updated = new ArrayList<>();
        for (DynamicObject bill : byId.values()) {
            if (bill.getLong("originalid") == 0L) {
                bill.set("originalid", rootId(bill, byId));
                updated.add(bill);
            }
        }
        helper.update(updated.toArray(new DynamicObject[0]));
        return updated.size();
    }

    /** The first bill of the chain: a change bill's parent, its parent... up to a bill that is not a change. */
    private static long rootId(DynamicObject bill, Map<Long, DynamicObject> byId) {
        DynamicObject current = bill;
        while (current.getBoolean("ischange")) {
            if (current.getLong("originalid") != 0L) {
                return current.getLong("originalid");
            }
            DynamicObject parent = byId.get(current.getLong("parent"));
            if (parent == null) {
                break;
            }
            current = parent;
        }
        return current.getLong("id");
    }
}
