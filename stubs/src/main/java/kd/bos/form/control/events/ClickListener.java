// Stand-in for the Kingdee Cosmic platform interface kd.bos.form.control.events.ClickListener.
package kd.bos.form.control.events;

import java.util.EventObject;

/** Told when a control is clicked; the event's source is the control. */
public interface ClickListener {
    default void click(EventObject evt) {
    }
}
