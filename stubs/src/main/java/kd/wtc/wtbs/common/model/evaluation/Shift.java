// Stand-in for the attendance base services class kd.wtc.wtbs.common.model.evaluation.Shift.
package kd.wtc.wtbs.common.model.evaluation;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A shift (wtbd_shift row): type, whether it is a rest shift ({@code isOff}), whether that rest shift has no
 * planned times ({@code offNonPlan}), and its time segments in order.
 */
public class Shift {
    private Long id;
    private String name;
    private String number;
    private String shiftType;
    private boolean off;
    private boolean offNonPlan;
    private int checkCardTimes;
    private final List<ShiftDetail> shiftDetailList = new ArrayList<>();
    private transient Date checkDate;

    public Shift() {
    }

    public Shift(Long id, String number, String name, String shiftType, boolean off, boolean offNonPlan, int checkCardTimes) {
        this.id = id;
        this.number = number;
        this.name = name;
        this.shiftType = shiftType;
        this.off = off;
        this.offNonPlan = offNonPlan;
        this.checkCardTimes = checkCardTimes;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getShiftType() {
        return shiftType;
    }

    public boolean isOff() {
        return off;
    }

    public boolean getOffNonPlan() {
        return offNonPlan;
    }

    public int getCheckCardTimes() {
        return checkCardTimes;
    }

    public List<ShiftDetail> getShiftDetailList() {
        return shiftDetailList;
    }

    /** The day offset of the last segment's start, or 0 without segments. */
    public int getLastRefStartDay() {
        return shiftDetailList.isEmpty() ? 0 : shiftDetailList.get(shiftDetailList.size() - 1).getStartDay();
    }

    /** The day offset of the last segment's end, or 0 without segments. */
    public int getLastRefEndDay() {
        return shiftDetailList.isEmpty() ? 0 : shiftDetailList.get(shiftDetailList.size() - 1).getEndDay();
    }

    Date getCheckDate() {
        return checkDate;
    }

    void setCheckDate(Date checkDate) {
        this.checkDate = checkDate;
    }
}
