/*
 * Fills in original bill ids for overtime apply bills as a scheduled task upgrade. The base class
 * is given the job and schedule ids, and process runs BillOriginalIdUpgradeService on the
 * wtom_overtimeapplybill entity inside a transaction. Any exception rolls the transaction back and
 * is rethrown as a KDBizException, otherwise process reports success.
 */
package kd.wtc.wtom.business.upgrade;

import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.task.upgrade.AbstractWtcTaskUpgrade;
import kd.wtc.wtbs.business.upgrade.originalid.BillOriginalIdUpgradeService;

/**
 * @description:加班单初始化原始单据id
 */
public class OtBillOriginalIdUpgrade extends AbstractWtcTaskUpgrade {

    private static final Log LOG = LogFactory.getLog(OtBillOriginalIdUpgrade.class);

    @Override
    protected String getJobId() {
        return "3PE48H7SRMTU";
    }

    @Override
    protected String getScheduleId() {
        // This is the schedule id that ActivateOtBillOriginalIdUpgrade enables.
        return "3PE4C2L113Q5";
    }

    @Override
    protected boolean process() {
        LOG.info("OtBillOriginalIdUpgrade start process...");
        // The handle is closed in the finally block on both the success and the failure path.
        TXHandle txHandle = TX.required();
        try {
            LOG.info("OtBillOriginalIdUpgrade start upgrade TripBill");
            BillOriginalIdUpgradeService upgradeService = new BillOriginalIdUpgradeService();
            upgradeService.upgrade("wtom_overtimeapplybill");
        } catch (Exception ex) {
            // The rollback is marked before the handle closes, so partial updates from a failed
            // upgrade are not committed.
            txHandle.markRollback();
            LOG.warn("process  error ...", ex);
            // The error code is empty and takes its message from the caught exception.
            throw new KDBizException(ex, new ErrorCode("", ex.getMessage()));
        } finally {
            txHandle.close();
        }
        LOG.info("OtBillOriginalIdUpgrade end process...");
        return true;
    }

}
