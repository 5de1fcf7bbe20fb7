// Stand-in for the Kingdee Cosmic platform class kd.bos.servicehelper.schedule.ScheduleServiceHelper.
package kd.bos.servicehelper.schedule;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.MemStore;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;

/** Schedules, kept as rows of the store entity "sch_schedule": number and status ("1" enabled, "0" disabled). */
public class ScheduleServiceHelper {
    public static final String ENTITY = "sch_schedule";

    private ScheduleServiceHelper() {
    }

    public static void enableSchedule(List<String> scheduleIds) {
        setStatus(scheduleIds, "1");
    }

    public static void disableSchedule(List<String> scheduleIds) {
        setStatus(scheduleIds, "0");
    }

    private static void setStatus(List<String> scheduleIds, String status) {
        List<DynamicObject> rows = new ArrayList<>();
        for (String number : scheduleIds) {
            List<DynamicObject> found = MemStore.query(ENTITY, new QFilter("number", "=", number));
            if (found.isEmpty()) {
                throw new KDBizException("No schedule " + number + ".");
            }
            rows.addAll(found);
        }
        for (DynamicObject row : rows) {
            row.set("status", status);
            MemStore.save(ENTITY, row);
        }
    }
}
