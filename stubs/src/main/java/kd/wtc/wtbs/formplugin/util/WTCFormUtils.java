// Stand-in for the attendance base services class kd.wtc.wtbs.formplugin.util.WTCFormUtils.
package kd.wtc.wtbs.formplugin.util;

import kd.bos.form.FieldTip;

/** Helpers of the forms. */
public class WTCFormUtils {
    private WTCFormUtils() {
    }

    /** A message to show under a field. */
    public static FieldTip newFieldTip(String fieldKey, String tip) {
        return new FieldTip(fieldKey, tip);
    }
}
