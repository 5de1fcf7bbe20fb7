// Stand-in for the HR base platform class kd.hr.hbp.common.util.HRDynamicObjectUtils.
package kd.hr.hbp.common.util;

import java.util.ArrayList;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/** Copies data objects. */
public final class HRDynamicObjectUtils {
    private HRDynamicObjectUtils() {
    }

    /**
     * Copies the fields of {@code source} into {@code target}, entry rows as new rows; the ids
     * (of the object and of its rows) are not copied, so the copy saves as a new object.
     */
    public static void copy(DynamicObject source, DynamicObject target) {
        for (Map.Entry<String, Object> field : new ArrayList<>(source.values().entrySet())) {
            String name = field.getKey();
            Object value = field.getValue();
            if ("id".equals(name)) {
                continue;
            }
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = target.getDynamicObjectCollection(name);
                rows.clear();
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    copy(row, rows.addNew());
                }
            } else {
                target.set(name, value);
            }
        }
    }
}
