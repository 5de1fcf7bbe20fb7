// Stand-in for the Kingdee Cosmic platform class kd.bos.form.cardentry.CardEntry.
package kd.bos.form.cardentry;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.RowClickEventListener;

/** An entry shown as cards, one a row; its key is the entry's key. */
public class CardEntry extends Control {
    private final List<RowClickEventListener> rowClickListeners = new ArrayList<>();

    public void addRowClickListener(RowClickEventListener listener) {
        rowClickListeners.add(listener);
    }

    public List<RowClickEventListener> getRowClickListeners() {
        return rowClickListeners;
    }

    /** Shows or hides these controls inside one card. */
    public void setChildVisible(boolean visible, int row, String... keys) {
        for (String key : keys) {
            record("visible", getKey() + "[" + row + "]." + key, visible);
        }
    }

    public EntryState getEntryState() {
        return new EntryState();
    }

    public EntryData getEntryData() {
        return new EntryData();
    }

    /** The entry's state: the row that has the focus. */
    public class EntryState {
        public int getFocusRow() {
            return getView().getModel().getEntryCurrentRowIndex(getKey());
        }
    }

    /** The entry's rows. */
    public class EntryData {
        public DynamicObject[] getDataEntitys() {
            return getView().getModel().getEntryEntity(getKey()).toArray(new DynamicObject[0]);
        }
    }
}
