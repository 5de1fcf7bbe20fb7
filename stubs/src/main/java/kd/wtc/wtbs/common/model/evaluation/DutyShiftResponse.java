// Stand-in for the attendance base services class kd.wtc.wtbs.common.model.evaluation.DutyShiftResponse.
package kd.wtc.wtbs.common.model.evaluation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

/** The roster days of some attendance files over a date range, and the shifts (by version id) they use. */
public class DutyShiftResponse {
    private final List<DutyShift> dutyShifts = new ArrayList<>();
    private final Map<Long, Shift> shiftHis = new HashMap<>();

    public DutyShiftResponse(List<DutyShift> dutyShifts, Map<Long, Shift> shiftHis) {
        this.dutyShifts.addAll(dutyShifts);
        this.shiftHis.putAll(shiftHis);
    }

    public List<DutyShift> getDutyShifts() {
        return dutyShifts;
    }

    /** The roster day of the attendance file (boid) on this date. */
    public Optional<DutyShift> getDutyShift(Long attFileBoId, java.util.Date date) {
        if (date == null) {
            return Optional.empty();
        }
        return dutyShifts.stream()
                .filter(d -> Objects.equals(d.getAttFileBaseBoId(), attFileBoId) && d.getRosterDate() != null
                        && d.getRosterDate().getTime() == date.getTime())
                .findFirst();
    }

    /** The shift worked by the attendance file (boid) on this date. */
    public Optional<Shift> getCurrShiftHis(Long attFileBoId, java.util.Date date) {
        return getDutyShift(attFileBoId, date).flatMap(d -> getShiftHisData(d.getShiftVid()));
    }

    /** The shift with this version id. */
    public Optional<Shift> getShiftHisData(Long shiftVid) {
        return Optional.ofNullable(shiftVid == null ? null : shiftHis.get(shiftVid));
    }
}
