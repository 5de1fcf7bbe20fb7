// Stand-in for the Kingdee Cosmic platform class kd.bos.entity.filter.CompareTypeEnum.
package kd.bos.entity.filter;

/** The compare types of a filter panel's condition; a condition names one by its name. */
public enum CompareTypeEnum {
    EQUAL, NOTEQUAL, GREATER, LESS,
    TODAY, YESTERDAY, TOMORROW,
    THISWEEK, LASTWEEK, NEXTWEEK,
    THISMONTH, LASTMONTH, NEXTMONTH, LASTONEMONTH, LASTTHREEMONTH, FUTUREONEMONTH, FUTURETHREEMONTH,
    THISQUARTER, LASTQUARTER, NEXTQUARTER,
    THISYEAR, LASTYEAR, NEXTYEAR,
    BETWEEN;

    /** The compare type a condition names, or null when it names none. */
    public static CompareTypeEnum createCompareTypeEnum(String compare) {
        for (CompareTypeEnum type : values()) {
            if (type.name().equalsIgnoreCase(compare)) {
                return type;
            }
        }
        return null;
    }
}
