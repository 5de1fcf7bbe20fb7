// Stand-in for the attendance base services class kd.wtc.wtbs.common.model.bill.unifybill.UnifyAdvanceAndAfterDetail.
package kd.wtc.wtbs.common.model.bill.unifybill;

/** One advance or after limit of a base set: the unit (BaseSetUnitTypeEnum code) and the number of units. */
public class UnifyAdvanceAndAfterDetail {
    private final String advanceAfterUnit;
    private final int advanceAfterNum;

    public UnifyAdvanceAndAfterDetail(String advanceAfterUnit, int advanceAfterNum) {
        this.advanceAfterUnit = advanceAfterUnit;
        this.advanceAfterNum = advanceAfterNum;
    }

    public String getAdvanceAfterUnit() {
        return advanceAfterUnit;
    }

    public int getAdvanceAfterNum() {
        return advanceAfterNum;
    }
}
