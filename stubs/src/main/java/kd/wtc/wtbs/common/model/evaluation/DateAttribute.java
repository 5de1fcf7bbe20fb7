// Stand-in for the attendance base services class kd.wtc.wtbs.common.model.evaluation.DateAttribute.
package kd.wtc.wtbs.common.model.evaluation;

/** The attribute of a roster date: work day, rest day or holiday. */
public enum DateAttribute {
    WORKDAY("1"),
    RESTDAY("2"),
    HOLIDAY("3");

    private final String code;

    DateAttribute(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /** The attribute with this code, or null. */
    public static DateAttribute of(String code) {
        for (DateAttribute value : values()) {
            if (value.code.equals(code)) {
                return value;
            }
        }
        return null;
    }
}
