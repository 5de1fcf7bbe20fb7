// Stand-in for the Kingdee Cosmic platform class kd.bos.form.MessageBoxOptions.
package kd.bos.form;

/** The buttons of a message box. */
public enum MessageBoxOptions {
    OK, OKCancel, YesNo
}
