// Stand-in for the Kingdee Cosmic platform class kd.bos.list.BillList.
package kd.bos.list;

import kd.bos.form.control.Control;
import kd.bos.mvc.list.ListView;

/** The grid of a list form. */
public class BillList extends Control {
    public void clearSelection() {
        ((ListView) getView()).clearSelection();
    }

    public void refresh() {
        ((ListView) getView()).refresh();
    }
}
