// Stand-in for the Kingdee Cosmic platform class kd.bos.form.control.Label.
package kd.bos.form.control;

/** A control that shows a text set by the plug-ins. */
public class Label extends Control {
    public void setText(String text) {
        record("text", text);
    }
}
