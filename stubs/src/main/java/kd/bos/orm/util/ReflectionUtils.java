// Stand-in for the Kingdee Cosmic platform class kd.bos.orm.util.ReflectionUtils.
package kd.bos.orm.util;

import java.lang.reflect.Field;

public class ReflectionUtils {
    private ReflectionUtils() {
    }

    /** Lets the caller read and write the field even when it is not public. */
    public static void makeAccessible(Field field) {
        if (!field.isAccessible()) {
            field.setAccessible(true);
        }
    }
}
