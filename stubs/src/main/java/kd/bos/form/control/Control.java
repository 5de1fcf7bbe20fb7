// Stand-in for the Kingdee Cosmic platform class kd.bos.form.control.Control.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.control.events.ClickListener;
import kd.bos.mvc.FormView;

/** A control of a form, known by its key; what it shows is recorded on its form. */
public class Control {
    private String key;
    private IFormView view;
    private final List<ClickListener> clickListeners = new ArrayList<>();

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    public void addClickListener(ClickListener listener) {
        clickListeners.add(listener);
    }

    public List<ClickListener> getClickListeners() {
        return clickListeners;
    }

    /** Records what this control now shows, e.g. record("text", "3 hours"). */
    protected void record(String what, Object value) {
        record(what, key, value);
    }

    protected void record(String what, String shownKey, Object value) {
        ((FormView) view).record(what, shownKey, value);
    }
}
