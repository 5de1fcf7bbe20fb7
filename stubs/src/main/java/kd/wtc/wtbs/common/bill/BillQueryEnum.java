// Stand-in for the attendance base services enum kd.wtc.wtbs.common.bill.BillQueryEnum.
package kd.wtc.wtbs.common.bill;

/** The bill kinds that the unified bill query serves, with their entity. */
public enum BillQueryEnum {
    OT("wtom_overtimeapplybill");

    private final String entity;

    BillQueryEnum(String entity) {
        this.entity = entity;
    }

    public String getEntity() {
        return entity;
    }
}
