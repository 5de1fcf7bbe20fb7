// Stand-in for the attendance base services enum kd.wtc.wtbs.common.enums.WTCBillChangeEnum.
package kd.wtc.wtbs.common.enums;

/** The bills that have change versions, with their entity. */
public enum WTCBillChangeEnum {
    OTAPPLY("wtom_overtimeapplybill");

    private final String entity;

    WTCBillChangeEnum(String entity) {
        this.entity = entity;
    }

    public String getEntity() {
        return entity;
    }
}
