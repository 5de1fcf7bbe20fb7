// Stand-in for the Kingdee Cosmic platform class kd.bos.login.utils.DateUtils.
package kd.bos.login.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
    private DateUtils() {
    }

    /** The date as text in the pattern given as first argument (default yyyy-MM-dd HH:mm:ss); null gives "". */
    public static String formatDate(Date date, Object... args) {
        if (date == null) {
            return "";
        }
        String pattern = args != null && args.length > 0 && args[0] != null ? args[0].toString() : "yyyy-MM-dd HH:mm:ss";
        return new SimpleDateFormat(pattern).format(date);
    }
}
