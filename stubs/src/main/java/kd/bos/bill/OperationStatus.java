// Stand-in for the Kingdee Cosmic platform class kd.bos.bill.OperationStatus.
package kd.bos.bill;

/** Whether a form creates, edits or only shows its data. */
public enum OperationStatus {
    ADDNEW, EDIT, VIEW
}
