// Stand-in for the attendance base services enum kd.wtc.wtbd.common.enums.ot.OtCompentEnum.
package kd.wtc.wtbd.common.enums.ot;

/** Preset OT compensation types: EMPTY is "no compensation", a preset row of the compensation type base data. */
public enum OtCompentEnum {
    EMPTY(1010L);

    private final Long pkId;

    OtCompentEnum(Long pkId) {
        this.pkId = pkId;
    }

    public Long getPkId() {
        return pkId;
    }
}
