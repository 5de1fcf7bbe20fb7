// Stand-in for the attendance base services class kd.wtc.wtbs.common.model.bill.BillSystemParam.
package kd.wtc.wtbs.common.model.bill;

import java.util.Arrays;

import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;

/**
 * The system parameters of attendance bills: whether the policy text is the system description
 * ("1") or the last OT type's, the allowed attachment extensions (comma separated, empty for any)
 * and the bill types that open in the single-row style (comma separated BillTypeEnum names).
 */
public class BillSystemParam {
    private String systemdes;
    private String attachmentFormat;
    private String singleStyleBills;

    public String getSystemdes() {
        return systemdes;
    }

    public void setSystemdes(String systemdes) {
        this.systemdes = systemdes;
    }

    public String getAttachmentFormat() {
        return attachmentFormat;
    }

    public void setAttachmentFormat(String attachmentFormat) {
        this.attachmentFormat = attachmentFormat;
    }

    public void setSingleStyleBills(String singleStyleBills) {
        this.singleStyleBills = singleStyleBills;
    }

    /** Whether bills of this type open in the single-row style. */
    public boolean isSingleStyle(BillTypeEnum billType) {
        return singleStyleBills != null && Arrays.asList(singleStyleBills.split("\\s*,\\s*")).contains(billType.name());
    }
}
