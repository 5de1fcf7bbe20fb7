// Stand-in for the attendance base services class kd.wtc.wtbs.common.util.WTCSymbolMultiLanguageUtil.
package kd.wtc.wtbs.common.util;

/** Punctuation of the current language (Chinese here). */
public final class WTCSymbolMultiLanguageUtil {
    private WTCSymbolMultiLanguageUtil() {
    }

    /** The list separator: a full-width comma. */
    public static String getCommonSymbol() {
        return "，";
    }

    /** The enumeration separator (dun comma). */
    public static String getCaesuraSymbol() {
        return "、";
    }
}
