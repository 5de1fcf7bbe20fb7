// Stand-in for the attendance base services class kd.wtc.wtbs.business.task.upgrade.AbstractWtcTaskUpgrade.
package kd.wtc.wtbs.business.task.upgrade;

import java.util.Collections;

import kd.bos.db.MemStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;

/** A one-time upgrade run as a scheduled task: does its work, then switches its schedule off. */
public abstract class AbstractWtcTaskUpgrade {

    /** The scheduled job's id. */
    protected abstract String getJobId();

    /** The schedule that starts the job. */
    protected abstract String getScheduleId();

    /** The upgrade work; true when it is done. */
    protected abstract boolean process();

    /** Runs the task as the scheduler does: the work, then (when done) the schedule is disabled. */
    public boolean execute() {
        boolean done = process();
        String scheduleId = getScheduleId();
        if (done && !MemStore.query(ScheduleServiceHelper.ENTITY, new QFilter("number", "=", scheduleId)).isEmpty()) {
            ScheduleServiceHelper.disableSchedule(Collections.singletonList(scheduleId));
        }
        return done;
    }
}
