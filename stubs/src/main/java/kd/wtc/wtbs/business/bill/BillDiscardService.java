// Stand-in for the attendance base services class kd.wtc.wtbs.business.bill.BillDiscardService.
package kd.wtc.wtbs.business.bill;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** Discards unfinished bills. */
public class BillDiscardService {
    /** Bill status of a discarded bill. */
    public static final String DISCARDED = "F";
    /** Bill statuses still in progress: saved, submitted, waiting for resubmission. */
    private static final String[] UNFINISHED = {"A", "B", "D"};
    private static final BillDiscardService INSTANCE = new BillDiscardService();

    public static BillDiscardService getInstance() {
        return INSTANCE;
    }

    /** Sets the status of these bills (their ids), where still unfinished, to discarded. */
    public void discardBill(List<Long> billIds, String billEntity) {
        if (billIds == null || billIds.isEmpty()) {
            return;
        }
        HRBaseServiceHelper helper = new HRBaseServiceHelper(billEntity);
        DynamicObject[] bills = helper.query("id,billstatus", new QFilter[]{
                new QFilter("id", "in", billIds), new QFilter("billstatus", "in", UNFINISHED)});
        for (DynamicObject bill : bills) {
            bill.set("billstatus", DISCARDED);
        }
        helper.update(bills);
    }
}
