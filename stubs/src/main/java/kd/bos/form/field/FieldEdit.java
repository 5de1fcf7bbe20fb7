// Stand-in for the Kingdee Cosmic platform class kd.bos.form.field.FieldEdit.
package kd.bos.form.field;

import kd.bos.form.control.Control;

/** The editor of a field; its key is the field's key. */
public class FieldEdit extends Control {
    public void setMustInput(boolean mustInput) {
        record("mustinput", mustInput);
    }
}
