// Stand-in for the Kingdee Cosmic platform class kd.bos.util.CollectionUtils.
package kd.bos.util;

import java.util.Collection;
import java.util.Map;

/** Null-safe emptiness checks, as kd.bos.orm.util.CollectionUtils gives them. */
public class CollectionUtils {
    private CollectionUtils() {
    }

    public static boolean isEmpty(Collection<?> items) {
        return kd.bos.orm.util.CollectionUtils.isEmpty(items);
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return kd.bos.orm.util.CollectionUtils.isEmpty(map);
    }

    public static boolean isNotEmpty(Collection<?> items) {
        return kd.bos.orm.util.CollectionUtils.isNotEmpty(items);
    }

    public static boolean isNotEmpty(Map<?, ?> map) {
        return kd.bos.orm.util.CollectionUtils.isNotEmpty(map);
    }
}
