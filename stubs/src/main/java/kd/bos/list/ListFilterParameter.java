// Stand-in for the Kingdee Cosmic platform class kd.bos.list.ListFilterParameter.
package kd.bos.list;

import kd.bos.orm.query.QFilter;

/** A fixed filter a list is opened with. */
public class ListFilterParameter {
    private QFilter filter;

    public QFilter getFilter() {
        return filter;
    }

    public void setFilter(QFilter filter) {
        this.filter = filter;
    }
}
