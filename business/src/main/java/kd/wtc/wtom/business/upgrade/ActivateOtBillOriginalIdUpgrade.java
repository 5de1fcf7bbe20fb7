/*
 * Enables, during an upgrade run, the scheduled task with the same id that OtBillOriginalIdUpgrade
 * returns from getScheduleId, so its job for initializing overtime bill original ids can run.
 */
package kd.wtc.wtom.business.upgrade;

import java.util.ArrayList;
import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.wtc.wtbs.business.upgrade.WTCUpgradeService;

/**
 * @description:启用加班单原始单据id初始化定时任务
 */
public class ActivateOtBillOriginalIdUpgrade extends WTCUpgradeService {

    private static final Log LOG = LogFactory.getLog(ActivateOtBillOriginalIdUpgrade.class);

    @Override
    public void upgradeAction(String ver, String iteration, String dbKey, String sqlFileName) {
        List<String> scheduleIds = new ArrayList<>();
        scheduleIds.add("3PE4C2L113Q5");
        try {
            ScheduleServiceHelper.enableSchedule(scheduleIds);
        } catch (Exception e) {
            LOG.warn("ScheduleServiceHelper.enableSchedule is warning,scheduleId is 3PE4C2L113Q5");
        }
    }
}
