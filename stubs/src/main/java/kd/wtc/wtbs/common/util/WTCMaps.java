// Stand-in for the attendance base services class kd.wtc.wtbs.common.util.WTCMaps.
package kd.wtc.wtbs.common.util;

import java.util.Map;

public final class WTCMaps {
    private WTCMaps() {
    }

    public static boolean isNotEmpty(Map<?, ?> map) {
        return map != null && !map.isEmpty();
    }
}
