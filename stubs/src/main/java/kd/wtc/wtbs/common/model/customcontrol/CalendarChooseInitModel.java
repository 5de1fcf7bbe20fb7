// Stand-in for the attendance base services class kd.wtc.wtbs.common.model.customcontrol.CalendarChooseInitModel.
package kd.wtc.wtbs.common.model.customcontrol;

import java.util.List;
import kd.wtc.wtbs.common.enums.CalendarChooseTypeEnum;

/** The start data of the mobile calendar control: how it chooses, how many dates at most, the chosen dates (yyyy-MM-dd) and the month shown first. */
public class CalendarChooseInitModel {
    private CalendarChooseTypeEnum calendarType;
    private int maxChoose;
    private List<String> dateList;
    private String currentMonth;

    public CalendarChooseTypeEnum getCalendarType() {
        return calendarType;
    }

    public void setCalendarType(CalendarChooseTypeEnum calendarType) {
        this.calendarType = calendarType;
    }

    public int getMaxChoose() {
        return maxChoose;
    }

    public void setMaxChoose(int maxChoose) {
        this.maxChoose = maxChoose;
    }

    public List<String> getDateList() {
        return dateList;
    }

    public void setDateList(List<String> dateList) {
        this.dateList = dateList;
    }

    public String getCurrentMonth() {
        return currentMonth;
    }

    public void setCurrentMonth(String currentMonth) {
        this.currentMonth = currentMonth;
    }
}
