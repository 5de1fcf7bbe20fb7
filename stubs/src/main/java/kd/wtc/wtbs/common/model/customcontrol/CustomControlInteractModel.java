// Stand-in for the attendance base services class kd.wtc.wtbs.common.model.customcontrol.CustomControlInteractModel.
package kd.wtc.wtbs.common.model.customcontrol;

/** One message to a custom control: the event, its arguments and when it was sent. */
public class CustomControlInteractModel {
    private String event;
    private Object args;
    private long timestamp;

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public Object getArgs() {
        return args;
    }

    public void setArgs(Object args) {
        this.args = args;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
