// Stand-in for the attendance base services class kd.wtc.wtbs.business.util.WTCDynamicObjectUtils.
package kd.wtc.wtbs.business.util;

import kd.bos.dataentity.entity.DynamicObject;

/** Reads of data objects. */
public final class WTCDynamicObjectUtils {
    private WTCDynamicObjectUtils() {
    }

    /** The id of the base data that the field refers to, or 0 when the object or the reference is empty. */
    public static long getBaseDataId(DynamicObject obj, String field) {
        return obj == null ? 0L : obj.getLong(field + ".id");
    }
}
