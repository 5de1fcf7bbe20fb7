// Stand-in for the attendance base services enum kd.wtc.wtbs.common.enums.bill.BillTypeEnum.
package kd.wtc.wtbs.common.enums.bill;

import kd.wtc.wtbs.common.MultiLangEnumBridge;

/** The attendance bill types. */
public enum BillTypeEnum {
    OVERTIMEBILL(new MultiLangEnumBridge("加班单", "BillTypeEnum_0", "wtc-wtbs-common")),
    VACATIONBILL(new MultiLangEnumBridge("休假单", "BillTypeEnum_1", "wtc-wtbs-common"));

    private final MultiLangEnumBridge billName;

    BillTypeEnum(MultiLangEnumBridge billName) {
        this.billName = billName;
    }

    public String getBillName() {
        return billName.loadKDString();
    }
}
