// Stand-in for the Kingdee Cosmic platform class kd.bos.form.ConfirmTypes.
package kd.bos.form;

/** The kind of a confirm box. */
public enum ConfirmTypes {
    Default, Save
}
