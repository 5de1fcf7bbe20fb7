// Stand-in for the attendance base services class kd.wtc.wtbs.common.util.WTCSerializationUtils.
package kd.wtc.wtbs.common.util;

import com.alibaba.fastjson.JSON;

public final class WTCSerializationUtils {
    private WTCSerializationUtils() {
    }

    public static String toJsonString(Object obj) {
        return JSON.toJSONString(obj);
    }
}
