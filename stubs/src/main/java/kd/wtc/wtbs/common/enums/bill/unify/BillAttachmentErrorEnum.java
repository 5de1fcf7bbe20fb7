// Stand-in for the attendance base services class kd.wtc.wtbs.common.enums.bill.unify.BillAttachmentErrorEnum.
package kd.wtc.wtbs.common.enums.bill.unify;

/** Why a bill's attachments fail its base set: missing, a file too large, too many files. */
public enum BillAttachmentErrorEnum {
    NEED_ERROR,
    CAPACITY_ERROR,
    NUM_ERROR
}
