// Stand-in for the Kingdee Cosmic platform class kd.bos.form.control.RichTextEditor.
package kd.bos.form.control;

/** A control that shows a text set by the plug-ins. */
public class RichTextEditor extends Control {
    public void setText(String text) {
        record("text", text);
    }
}
