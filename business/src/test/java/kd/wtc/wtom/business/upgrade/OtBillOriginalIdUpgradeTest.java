/*
 * Tests the upgrade that fills originalid on overtime bills. The scheduled upgrade gives a change
 * bill its original's id and gives another bill its own id. The export-side helper passes an
 * original's id down its chain of change bills, and the activation step switches schedule 90001
 * on.
 */
package kd.wtc.wtom.business.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.MemStore;
import kd.wtc.wtom.business.OtBillOriginalUpgradeHelper;
import kd.wtc.wtom.business.OtBillTestBase;

/**
 * 加班单原始单据ID升级任务（B4）
 */
public class OtBillOriginalIdUpgradeTest extends OtBillTestBase {

    @Test
    public void changeBillGetsTheIdOfItsOriginal() {
        assertEquals(0L, MemStore.find("wtom_overtimeapplybill", 30012L).getLong("originalid"));
        // execute returns true when it completes.
        assertTrue(new OtBillOriginalIdUpgrade().execute());
        assertEquals(30011L, MemStore.find("wtom_overtimeapplybill", 30012L).getLong("originalid"));
        assertEquals(30001L, MemStore.find("wtom_overtimeapplybill", 30001L).getLong("originalid"));
    }

    @Test
    public void exportUpgradePassesTheOriginalIdDownToChangeBills() {
        for (long id : new long[] {30211L, 30212L}) {
            DynamicObject bill = MemStore.find("wtom_overtimeapplybill", id);
            // Clearing 30211 and 30212 first shows that the values come from the upgrade, not from
            // the sample data.
            bill.set("originalid", 0L);
            MemStore.save("wtom_overtimeapplybill", bill);
        }
        OtBillOriginalUpgradeHelper.getInstance().upgradeOriginalId(
                Arrays.asList(MemStore.find("wtom_overtimeapplybill", 30211L)), "id,parent,ischange,originalid");
        assertEquals(30211L, MemStore.find("wtom_overtimeapplybill", 30212L).getLong("originalid"));
        // 30213 gets the id too, though only 30211 was passed in.
        assertEquals(30211L, MemStore.find("wtom_overtimeapplybill", 30213L).getLong("originalid"));
    }

    @Test
    public void activationEnablesTheSchedule() {
        assertEquals("0", MemStore.find("sch_schedule", 90001L).getString("status"));
        new ActivateOtBillOriginalIdUpgrade().upgradeAction("1.0", "1", "wtc", "none.sql");
        assertEquals("1", MemStore.find("sch_schedule", 90001L).getString("status"));
    }
}
