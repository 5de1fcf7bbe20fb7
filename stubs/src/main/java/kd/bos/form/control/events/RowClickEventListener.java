// Stand-in for the Kingdee Cosmic platform interface kd.bos.form.control.events.RowClickEventListener.
package kd.bos.form.control.events;

/** Told when a row of an entry is clicked. */
public interface RowClickEventListener {
    default void entryRowClick(RowClickEvent evt) {
    }

    default void entryRowDoubleClick(RowClickEvent evt) {
    }
}
