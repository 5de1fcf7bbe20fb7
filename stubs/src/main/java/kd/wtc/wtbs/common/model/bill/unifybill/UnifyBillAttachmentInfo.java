// Stand-in for the attendance base services class kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillAttachmentInfo.
package kd.wtc.wtbs.common.model.bill.unifybill;

import kd.wtc.wtbs.common.enums.bill.unify.BillAttachmentErrorEnum;

/** Whether a bill's attachments pass its base sets, and why not. */
public class UnifyBillAttachmentInfo {
    private boolean attachmentVerifyResult = true;
    private BillAttachmentErrorEnum billAttachmentErrorEnum;

    public boolean isAttachmentVerifyResult() {
        return attachmentVerifyResult;
    }

    public void setAttachmentVerifyResult(boolean attachmentVerifyResult) {
        this.attachmentVerifyResult = attachmentVerifyResult;
    }

    public BillAttachmentErrorEnum getBillAttachmentErrorEnum() {
        return billAttachmentErrorEnum;
    }

    public void setBillAttachmentErrorEnum(BillAttachmentErrorEnum billAttachmentErrorEnum) {
        this.billAttachmentErrorEnum = billAttachmentErrorEnum;
    }
}
