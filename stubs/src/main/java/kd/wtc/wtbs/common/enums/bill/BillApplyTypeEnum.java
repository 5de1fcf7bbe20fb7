// Stand-in for the attendance base services enum kd.wtc.wtbs.common.enums.bill.BillApplyTypeEnum.
package kd.wtc.wtbs.common.enums.bill;

/** Who a bill is applied for (the bill's "applytyperadio"): oneself or others. */
public enum BillApplyTypeEnum {
    SELF("0"),
    OTHER("1");

    private final String code;

    BillApplyTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
