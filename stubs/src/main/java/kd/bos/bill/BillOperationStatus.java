// Stand-in for the Kingdee Cosmic platform class kd.bos.bill.BillOperationStatus.
package kd.bos.bill;

/** The status a bill form shows its bill in. */
public enum BillOperationStatus {
    ADDNEW, EDIT, VIEW
}
