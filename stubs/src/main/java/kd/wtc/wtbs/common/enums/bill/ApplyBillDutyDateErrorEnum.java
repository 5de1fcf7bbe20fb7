// Stand-in for the attendance base services enum kd.wtc.wtbs.common.enums.bill.ApplyBillDutyDateErrorEnum.
package kd.wtc.wtbs.common.enums.bill;

import kd.wtc.wtbs.common.MultiLangEnumBridge;

/** Why a bill row got no duty date. */
public enum ApplyBillDutyDateErrorEnum {
    /** No shift is rostered around the period. */
    NOSHIFT("noshift", new MultiLangEnumBridge("无排班", "ApplyBillDutyDateErrorEnum_0", "wtc-wtbs-common")),
    /** The period spans the shifts of more than one day. */
    CROSSSHIFT("crossshift", new MultiLangEnumBridge("申请时段跨越多个班次", "ApplyBillDutyDateErrorEnum_1", "wtc-wtbs-common")),
    /** The period lies inside the working time of a shift. */
    INSHIFTOT("inshiftot", new MultiLangEnumBridge("申请时段在班次工作时间内", "ApplyBillDutyDateErrorEnum_2", "wtc-wtbs-common"));

    private final String key;
    private final MultiLangEnumBridge description;

    ApplyBillDutyDateErrorEnum(String key, MultiLangEnumBridge description) {
        this.key = key;
        this.description = description;
    }

    public String getKey() {
        return key;
    }

    public String getDescription() {
        return description.loadKDString();
    }
}
