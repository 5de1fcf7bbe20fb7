// Stand-in for the Kingdee Cosmic platform interface kd.bos.form.field.events.BeforeF7SelectListener.
package kd.bos.form.field.events;

/** Told before a base data picker opens. */
public interface BeforeF7SelectListener {
    void beforeF7Select(BeforeF7SelectEvent event);
}
