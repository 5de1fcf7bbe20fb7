// Stand-in for the attendance base services class kd.wtc.wtbs.business.web.billservice.shift.BillShiftService.
package kd.wtc.wtbs.business.web.billservice.shift;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.MemStore;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.common.model.billservice.BillShiftParam;
import kd.wtc.wtbs.common.model.evaluation.DateAttribute;
import kd.wtc.wtbs.common.model.evaluation.DateTypeModel;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.DutyShiftResponse;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.model.evaluation.ShiftDetail;
import kd.wtc.wtbs.common.util.Tuples;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/**
 * Rosters (wts_roster: attendance file boid + date -> shift and date type) and shifts (wtbd_shift with their
 * time segments in entry {@code shiftentry}).
 */
public class BillShiftService {
    public static final String ROSTER = "wts_roster";
    public static final String SHIFT = "wtbd_shift";

    /** Fills each parameter with the roster days of its attendance file in its date range. */
    public void fillShiftInfo(List<BillShiftParam> shiftParams) {
        for (BillShiftParam param : shiftParams) {
            List<Tuples.Tuple2<DutyShift, Shift>> days = new ArrayList<>();
            for (Tuple<DutyShift, Shift> day : queryDutyShifts(param.getAttFileBoId(), param.getStartDate(), param.getEndDate())) {
                days.add(new Tuples.Tuple2<>(day.item1, day.item2));
            }
            param.setDutyShiftAndShift(days);
        }
    }

    /** The roster days of one file from the start's day to the end's day, in date order; each with its own shift. */
    public List<Tuple<DutyShift, Shift>> queryDutyShifts(Long attFileBoId, Date start, Date end) {
        if (attFileBoId == null || start == null || end == null) {
            return Collections.emptyList();
        }
        List<Tuple<DutyShift, Shift>> result = new ArrayList<>();
        for (DynamicObject roster : queryRosters(Collections.singleton(attFileBoId), start, end)) {
            DynamicObject shiftDy = roster.getDynamicObject("shift");
            result.add(new Tuple<>(toDutyShift(roster), shiftDy == null ? null : toShift(shiftDy)));
        }
        return result;
    }

    /** The roster days of several files in a date range, with the shifts they use by version id. */
    public DutyShiftResponse queryDutyShiftResponse(Collection<Long> attFileBoIds, Date start, Date end) {
        List<DutyShift> dutyShifts = new ArrayList<>();
        Map<Long, Shift> shifts = new HashMap<>();
        for (DynamicObject roster : queryRosters(attFileBoIds, start, end)) {
            dutyShifts.add(toDutyShift(roster));
            DynamicObject shiftDy = roster.getDynamicObject("shift");
            if (shiftDy != null) {
                shifts.computeIfAbsent((Long) shiftDy.getPkValue(), id -> toShift(shiftDy));
            }
        }
        return new DutyShiftResponse(dutyShifts, shifts);
    }

    private List<DynamicObject> queryRosters(Collection<Long> attFileBoIds, Date start, Date end) {
        if (attFileBoIds == null || attFileBoIds.isEmpty() || start == null || end == null) {
            return Collections.emptyList();
        }
        List<DynamicObject> rosters = MemStore.query(ROSTER, new QFilter("attfile.id", "in", attFileBoIds),
                new QFilter("rosterdate", ">=", WTCDateUtils.getDayStartTime(start)),
                new QFilter("rosterdate", "<=", WTCDateUtils.getDayStartTime(end)));
        rosters.sort(Comparator.comparing(r -> r.getDate("rosterdate")));
        return rosters;
    }

    private static DutyShift toDutyShift(DynamicObject roster) {
        DynamicObject dateType = roster.getDynamicObject("datetype");
        DateTypeModel dateTypeModel = dateType == null ? null : new DateTypeModel((Long) dateType.getPkValue(),
                dateType.getString("name"), DateAttribute.of(dateType.getString("dateattribute")));
        DynamicObject shiftDy = roster.getDynamicObject("shift");
        return new DutyShift((Long) roster.getPkValue(), roster.getLong("attfile.id"),
                WTCDateUtils.getDayStartTime(roster.getDate("rosterdate")),
                shiftDy == null ? null : (Long) shiftDy.getPkValue(), dateTypeModel);
    }

    /** A shift model of a wtbd_shift row; segment times are "HH:mm" with day offsets startday / endday. */
    public static Shift toShift(DynamicObject shiftDy) {
        Shift shift = new Shift((Long) shiftDy.getPkValue(), shiftDy.getString("number"), shiftDy.getString("name"),
                shiftDy.getString("shifttype"), shiftDy.getBoolean("isoff"), shiftDy.getBoolean("offnonplan"),
                shiftDy.getInt("checkcardtimes"));
        for (DynamicObject seg : shiftDy.getDynamicObjectCollection("shiftentry")) {
            shift.getShiftDetailList().add(new ShiftDetail(shift, seg.getString("worktype"), minutes(seg.getString("starttime")),
                    seg.getInt("startday"), minutes(seg.getString("endtime")), seg.getInt("endday")));
        }
        return shift;
    }

    private static int minutes(String hhmm) {
        if (hhmm == null || hhmm.trim().isEmpty()) {
            return 0;
        }
        String[] parts = hhmm.trim().split(":");
        return Integer.parseInt(parts[0]) * 60 + (parts.length > 1 ? Integer.parseInt(parts[1]) : 0);
    }
}
