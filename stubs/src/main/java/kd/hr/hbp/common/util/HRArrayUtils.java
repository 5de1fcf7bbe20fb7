// Stand-in for the HR base platform class kd.hr.hbp.common.util.HRArrayUtils.
package kd.hr.hbp.common.util;

public final class HRArrayUtils {
    private HRArrayUtils() {
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }
}
