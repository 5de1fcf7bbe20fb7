// Stand-in for the attendance base services class kd.wtc.wtbs.common.model.bill.BillSystemParamRange.
package kd.wtc.wtbs.common.model.bill;

/** The widest date range (in days, both ends counted) that a bill list search may cover. */
public class BillSystemParamRange {
    private final int maxDays;

    public BillSystemParamRange(int maxDays) {
        this.maxDays = maxDays;
    }

    public int getMaxDays() {
        return maxDays;
    }
}
