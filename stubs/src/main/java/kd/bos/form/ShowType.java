// Stand-in for the Kingdee Cosmic platform class kd.bos.form.ShowType.
package kd.bos.form;

/** Where a form is shown. */
public enum ShowType {
    MainNewTabPage, InContainer, Modal, Floating
}
