// Stand-in for the attendance base services class kd.wtc.wtbs.common.util.WTCCollections.
package kd.wtc.wtbs.common.util;

import java.util.Collection;
import java.util.Map;

/** Null-safe emptiness checks. */
public final class WTCCollections {
    private WTCCollections() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }

    public static boolean isNotEmpty(Map<?, ?> map) {
        return map != null && !map.isEmpty();
    }
}
