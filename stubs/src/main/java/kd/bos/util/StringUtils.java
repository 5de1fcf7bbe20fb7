// Stand-in for the Kingdee Cosmic platform class kd.bos.util.StringUtils.
package kd.bos.util;

/** Null-safe text checks, as kd.bos.dataentity.utils.StringUtils gives them. */
public class StringUtils {
    private StringUtils() {
    }

    public static boolean isNotEmpty(String text) {
        return kd.bos.dataentity.utils.StringUtils.isNotEmpty(text);
    }
}
