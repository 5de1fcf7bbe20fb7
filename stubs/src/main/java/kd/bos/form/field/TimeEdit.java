// Stand-in for the Kingdee Cosmic platform class kd.bos.form.field.TimeEdit.
package kd.bos.form.field;

/** The editor of a time field (seconds). */
public class TimeEdit extends FieldEdit {
    /** Sets the time the picker of this row opens at. */
    public void setEntryTimeFocusValue(long seconds, int row) {
        record("timefocus", getKey() + "[" + row + "]", seconds);
    }
}
