// Stand-in for the Kingdee Cosmic platform class kd.bos.form.control.Html.
package kd.bos.form.control;

/** A control that shows a text set by the plug-ins. */
public class Html extends Control {
    public void setConent(String text) {
        record("html", text);
    }
}
