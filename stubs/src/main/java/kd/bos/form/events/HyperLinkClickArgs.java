// Stand-in for the Kingdee Cosmic platform class kd.bos.form.events.HyperLinkClickArgs.
package kd.bos.form.events;

import java.util.EventObject;

/** A link in a list was clicked; a plug-in may cancel the default (opening the row's bill). */
public class HyperLinkClickArgs extends EventObject {
    private static final long serialVersionUID = 1L;
    private final EventObject hyperLinkClickEvent;
    private boolean cancel;

    public HyperLinkClickArgs(Object source, EventObject hyperLinkClickEvent) {
        super(source);
        this.hyperLinkClickEvent = hyperLinkClickEvent;
    }

    public EventObject getHyperLinkClickEvent() {
        return hyperLinkClickEvent;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
