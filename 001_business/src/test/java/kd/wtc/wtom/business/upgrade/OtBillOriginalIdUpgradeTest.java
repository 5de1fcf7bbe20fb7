package kd.wtc.wtom.business.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.db.MemStore;
import kd.wtc.wtom.business.OtBillTestBase;

/**
 * 加班单原始单据ID升级任务（B4）
 */
public class OtBillOriginalIdUpgradeTest extends OtBillTestBase {

    @Test
    public void changeBillGetsTheIdOfItsOriginal() {
        assertEquals(0L, MemStore.find("wtom_overtimeapplybill", 30012L).getLong("originalid"));
        assertTrue(new OtBillOriginalIdUpgrade().execute());
        assertEquals(30011L, MemStore.find("wtom_overtimeapplybill", 30012L).getLong("originalid"));
        assertEquals(30001L, MemStore.find("wtom_overtimeapplybill", 30001L).getLong("originalid"));
    }

    @Test
    public void activationEnablesTheSchedule() {
        assertEquals("0", MemStore.find("sch_schedule", 90001L).getString("status"));
        new ActivateOtBillOriginalIdUpgrade().upgradeAction("1.0", "1", "wtc", "none.sql");
        assertEquals("1", MemStore.find("sch_schedule", 90001L).getString("status"));
    }
}
