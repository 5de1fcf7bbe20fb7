// Stand-in for the attendance base services class kd.wtc.wtbs.common.util.WTCStringUtils.
package kd.wtc.wtbs.common.util;

public final class WTCStringUtils {
    private WTCStringUtils() {
    }

    /** "a,b,c": the texts joined by commas (a select list). */
    public static String joinOnComma(String... texts) {
        return String.join(",", texts);
    }

    /** "a.b": the texts joined by dots (a property path). */
    public static String joinOnDot(String... texts) {
        return String.join(".", texts);
    }
}
