// Stand-in for the Kingdee Cosmic platform class kd.bos.form.events.BeforeQueryOfExportEvent.
package kd.bos.form.events;

/** Before a list exports: the fields the export reads, which a plug-in may change. */
public class BeforeQueryOfExportEvent {
    private String selectFields;

    public BeforeQueryOfExportEvent(String selectFields) {
        this.selectFields = selectFields;
    }

    public String getSelectFields() {
        return selectFields;
    }

    public void setSelectFields(String selectFields) {
        this.selectFields = selectFields;
    }
}
