// Stand-in for the Kingdee Cosmic platform class kd.bos.form.FieldTip.
package kd.bos.form;

/** A message shown under one field. */
public class FieldTip {
    private final String fieldKey;
    private final String tip;

    public FieldTip(String fieldKey, String tip) {
        this.fieldKey = fieldKey;
        this.tip = tip;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public String getTip() {
        return tip;
    }
}
