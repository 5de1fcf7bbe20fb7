// Stand-in for the HR base platform class kd.hr.hbp.business.history.util.HistoryEntityUtils.
package kd.hr.hbp.business.history.util;

import kd.bos.dataentity.entity.DynamicObject;

/** Helpers for history (versioned) entities. */
public final class HistoryEntityUtils {
    private HistoryEntityUtils() {
    }

    /** The id held by a reference field of the object, 0 when it holds none. */
    public static Long getDynamicObjectFieldId(DynamicObject dy, String field) {
        Object value = dy == null || field == null ? null : dy.get(field);
        if (value instanceof DynamicObject) {
            return ((Number) ((DynamicObject) value).getPkValue()).longValue();
        }
        return value == null ? 0L : dy.getLong(field);
    }
}
