/*
 * Bill-level extension carrying the apply type; the test engine builder sets OT_SD for by-period
 * bills and OT_SC for by-duration ones.
 */
package kd.wtc.wtom.common.model.otapply;

import kd.wtc.wtom.common.constants.OtApplyTypeEnum;

/**
 * 统一单据 - 加班单的单据级扩展信息
 */
public class OTBillServiceResult {

    /**
     * 加班申请方式（按时段 / 按时长）
     */
    private OtApplyTypeEnum otApplyTypeEnum;

    public OtApplyTypeEnum getOtApplyTypeEnum() {
        return otApplyTypeEnum;
    }

    public void setOtApplyTypeEnum(OtApplyTypeEnum otApplyTypeEnum) {
        this.otApplyTypeEnum = otApplyTypeEnum;
    }
}
