// Stand-in for the Kingdee Cosmic platform class kd.bos.org.utils.DynamicObjectUtils.
package kd.bos.org.utils;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.MemStore;

public class DynamicObjectUtils {
    private DynamicObjectUtils() {
    }

    /** Copies every value but the id from one data object into the other; entries are copied row by row. */
    public static void copy(DynamicObject source, DynamicObject target) {
        DynamicObject copy = MemStore.copy(source, target.getDataEntityType());
        for (Map.Entry<String, Object> e : copy.values().entrySet()) {
            if (!"id".equals(e.getKey())) {
                target.values().put(e.getKey(), e.getValue());
            }
        }
    }
}
