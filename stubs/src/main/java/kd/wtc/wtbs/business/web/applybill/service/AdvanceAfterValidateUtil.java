// Stand-in for the attendance base services class kd.wtc.wtbs.business.web.applybill.service.AdvanceAfterValidateUtil.
package kd.wtc.wtbs.business.web.applybill.service;

import java.text.MessageFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.Date;
import java.util.List;

import kd.wtc.wtbs.common.enums.bill.BaseSetUnitTypeEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyAdvanceAndAfterDetail;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillAdvanceAfterInfo;
import kd.wtc.wtbs.common.util.Tuples;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/**
 * Advance / after limits of base sets. Units: day, weekday (Monday to Friday), month, period (an attendance
 * period is a calendar month).
 */
public class AdvanceAfterValidateUtil {

    /**
     * Checks the limits counted in periods: a date from today on must lie at least the advance number of
     * periods ahead; an earlier date at most the after number of periods back.
     */
    public static Tuples.Tuple2<Boolean, String> verifyAfterAndAdvancePeriod(List<Date> dates, UnifyBillAdvanceAfterInfo info, Long personId) {
        LocalDate today = LocalDate.now();
        String period = BaseSetUnitTypeEnum.PERIOD.getCode();
        for (Date date : dates) {
            LocalDate day = WTCDateUtils.toLocalDate(date);
            UnifyAdvanceAndAfterDetail advance = info == null ? null : info.getAdvanceInfo();
            UnifyAdvanceAndAfterDetail after = info == null ? null : info.getAfterInfo();
            if (!day.isBefore(today) && advance != null && period.equals(advance.getAdvanceAfterUnit())
                    && compareToOffset(today, day, period, advance.getAdvanceAfterNum()) < 0) {
                return new Tuples.Tuple2<>(false, MessageFormat.format("加班日期需至少提前{0}个考勤期间申请。", advance.getAdvanceAfterNum()));
            }
            if (day.isBefore(today) && after != null && period.equals(after.getAdvanceAfterUnit())
                    && compareToOffset(day, today, period, after.getAdvanceAfterNum()) > 0) {
                return new Tuples.Tuple2<>(false, MessageFormat.format("加班日期已超过事后{0}个考勤期间的申请期限。", after.getAdvanceAfterNum()));
            }
        }
        return new Tuples.Tuple2<>(true, "");
    }

    /** Compares {@code other} with {@code base} moved forward by num units (periods and months compare by month). */
    public static int compareToOffset(LocalDate base, LocalDate other, String unit, int num) {
        if (BaseSetUnitTypeEnum.PERIOD.getCode().equals(unit)) {
            return YearMonth.from(other).compareTo(YearMonth.from(base).plusMonths(num));
        }
        LocalDate limit;
        if (BaseSetUnitTypeEnum.MONTH.getCode().equals(unit)) {
            limit = base.plusMonths(num);
        } else if (BaseSetUnitTypeEnum.WEEKDAY.getCode().equals(unit)) {
            limit = base;
            for (int added = 0; added < num; ) {
                limit = limit.plusDays(1);
                if (limit.getDayOfWeek() != DayOfWeek.SATURDAY && limit.getDayOfWeek() != DayOfWeek.SUNDAY) {
                    added++;
                }
            }
        } else {
            limit = base.plusDays(num);
        }
        return other.compareTo(limit);
    }
}
