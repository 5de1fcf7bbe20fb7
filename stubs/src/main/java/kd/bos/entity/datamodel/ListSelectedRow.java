// Stand-in for the Kingdee Cosmic platform class kd.bos.entity.datamodel.ListSelectedRow.
package kd.bos.entity.datamodel;

/** A row the user selected in a list: the bill's id and status. */
public class ListSelectedRow {
    private final Object primaryKeyValue;
    private final String billStatus;

    public ListSelectedRow(Object primaryKeyValue, String billStatus) {
        this.primaryKeyValue = primaryKeyValue;
        this.billStatus = billStatus;
    }

    public Object getPrimaryKeyValue() {
        return primaryKeyValue;
    }

    public String getBillStatus() {
        return billStatus;
    }
}
