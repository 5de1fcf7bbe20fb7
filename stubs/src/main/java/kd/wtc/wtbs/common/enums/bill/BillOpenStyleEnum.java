// Stand-in for the attendance base services enum kd.wtc.wtbs.common.enums.bill.BillOpenStyleEnum.
package kd.wtc.wtbs.common.enums.bill;

/** How a bill form shows its rows (the bill's "billstyle"): SINGLE is the single-row style. */
public enum BillOpenStyleEnum {
    SINGLE("1");

    private final String code;

    BillOpenStyleEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
