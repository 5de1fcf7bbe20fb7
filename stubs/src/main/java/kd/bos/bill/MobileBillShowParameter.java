// Stand-in for the Kingdee Cosmic platform class kd.bos.bill.MobileBillShowParameter.
package kd.bos.bill;

import kd.bos.form.MobileFormShowParameter;

/** How to open a mobile bill form: the form's parameters plus the bill's id and status. */
public class MobileBillShowParameter extends MobileFormShowParameter {
    private Object pkId;
    private BillOperationStatus billStatus;

    public Object getPkId() {
        return pkId;
    }

    public void setPkId(Object pkId) {
        this.pkId = pkId;
    }

    public BillOperationStatus getBillStatus() {
        return billStatus;
    }

    public void setBillStatus(BillOperationStatus billStatus) {
        this.billStatus = billStatus;
    }
}
