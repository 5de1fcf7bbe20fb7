// Stand-in for the attendance base services enum kd.wtc.wtbs.common.components.TypeSelCusStyleEnum.
package kd.wtc.wtbs.common.components;

/** The styles of the mobile type picker page, each sent as an event name. */
public enum TypeSelCusStyleEnum {
    OT("ottype");

    private final String event;

    TypeSelCusStyleEnum(String event) {
        this.event = event;
    }

    public String getEvent() {
        return event;
    }
}
