// Stand-in for the attendance base services enum kd.wtc.wtbs.common.enums.CustomControlInteractEnum.
package kd.wtc.wtbs.common.enums;

/** The events exchanged with the mobile calendar control. */
public enum CustomControlInteractEnum {
    INIT("init"),
    DATE_DATA("dateData"),
    DATE_CHOOSE("dateChoose");

    private final String event;

    CustomControlInteractEnum(String event) {
        this.event = event;
    }

    public String getEvent() {
        return event;
    }
}
