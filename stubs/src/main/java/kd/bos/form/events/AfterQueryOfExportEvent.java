// Stand-in for the Kingdee Cosmic platform class kd.bos.form.events.AfterQueryOfExportEvent.
package kd.bos.form.events;

import kd.bos.dataentity.entity.DynamicObject;

/** After a list read the rows to export; a plug-in may replace them and keep its order. */
public class AfterQueryOfExportEvent {
    private DynamicObject[] queryValues;
    private boolean customOrder;

    public AfterQueryOfExportEvent(DynamicObject[] queryValues) {
        this.queryValues = queryValues;
    }

    public DynamicObject[] getQueryValues() {
        return queryValues;
    }

    public void setQueryValues(DynamicObject[] queryValues) {
        this.queryValues = queryValues;
    }

    public void setCustomOrder(boolean customOrder) {
        this.customOrder = customOrder;
    }
}
