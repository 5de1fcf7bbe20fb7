/*
 * Gives each attendance person the earliest overtime start and latest overtime end for each duty
 * date in a date range. queryDutyDateMaxAndMinTime first checks its inputs, then loads bills whose
 * date span overlaps the range and builds the inclusive list of days. groupAndConvertOtDysByPerson
 * calls convertDy on each bill and merges the entry times into one person-to-date-to-list map.
 * getStartAndEndOtTime then reduces each list to a single start and end pair.
 */
package kd.wtc.wtom.business.rpc;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.wtom.common.rpc.OtDutyDateStartEndTime;
import kd.wtc.wtom.business.OTApplyBillAssemblyResultService;
import kd.wtc.wtom.common.constants.OtApplyTypeEnum;

/**
 * RPC服务辅助类
 *
 */
public class OTApplyRPCHelper {

    public Map<Long, Map<Date, OtDutyDateStartEndTime>> queryDutyDateMaxAndMinTime(Set<Long> attPersonIds, Date startDate, Date endDate) {
        // An empty id set or a null date returns an empty map with no query.
        if (CollectionUtils.isEmpty(attPersonIds) || startDate == null || endDate == null) {
            return Collections.emptyMap();
        }
        // Equal start and end dates are allowed and give a one-day range.
        if (startDate.after(endDate)) {
            throw new KDBizException("the startDate  must be less than or equal to the endDate");
        }
        //查询加班单
        DynamicObject[] otDys = getOtDys(attPersonIds, startDate, endDate);
        //获得出勤日期间隔
        List<Date> dateRange = getDateRange(startDate, endDate);
        // personId   dutyDate  list starTime  endTime
        Map<Long, Map<Date, List<OtDutyDateStartEndTime>>> otDutyStartEndTimeByDyList = groupAndConvertOtDysByPerson(otDys);
        Map<Long, Map<Date, OtDutyDateStartEndTime>> result = Maps.newHashMapWithExpectedSize(otDutyStartEndTimeByDyList.size());
        // Only people with at least one matching bill appear in the result; people without one
        // have no key.
        otDutyStartEndTimeByDyList.forEach((key, val) -> result.put(key, getStartAndEndOtTime(dateRange, val)));
        return result;
    }

    /**
     * 获取每天每人加班单的最大和最小时间
     *
     * @param dateRange
     * @param allStartEndOtTimeList
     * @return
     */
    private Map<Date, OtDutyDateStartEndTime> getStartAndEndOtTime(List<Date> dateRange, Map<Date, List<OtDutyDateStartEndTime>> allStartEndOtTimeList) {
        // Each day of the range gets a key, even days without overtime.
        Map<Date, OtDutyDateStartEndTime> result = Maps.newHashMapWithExpectedSize(allStartEndOtTimeList.size());
        for (Date date : dateRange) {
            // Lookup uses exact Date equality between the generated range days and the entry duty
            // dates.
            List<OtDutyDateStartEndTime> otDutyDateStartEndTimes = allStartEndOtTimeList.get(date);
            if (CollectionUtils.isEmpty(otDutyDateStartEndTimes)) {
                // A day with no entries maps to null rather than an empty object.
                result.put(date, null);
            } else {
                Date startOtTime = null;
                Date endOtTime = null;
                for (OtDutyDateStartEndTime otDutyDateStartEndTime : otDutyDateStartEndTimes) {
                    if (otDutyDateStartEndTime == null) {
                        continue;
                    }
                    Date startTime = otDutyDateStartEndTime.getStartTime();
                    // Null times never replace a found value. For example, starts of null, 9:00
                    // and 8:00 give 8:00, and an all-null list gives null.
                    if (startOtTime == null || (startTime != null && startTime.before(startOtTime))) {
                        startOtTime = startTime;
                    }
                    Date endTime = otDutyDateStartEndTime.getEndTime();
                    // Works the same way as the start: the latest non-null end wins, and 17:00
                    // then 19:00 give 19:00.
                    if (endOtTime == null || (endTime != null && endTime.after(endOtTime))) {
                        endOtTime = endTime;
                    }
                }
                OtDutyDateStartEndTime otDutyDateStartEndTime = new OtDutyDateStartEndTime();
                otDutyDateStartEndTime.setStartTime(startOtTime);
                otDutyDateStartEndTime.setEndTime(endOtTime);
                result.put(date, otDutyDateStartEndTime);
            }
        }
        return result;
    }

    /**
     * 根据日期区间，查询汇总加班单
     *
     * @param attPersonIds
     * @param startDate
     * @param endDate
     * @return
     */
    private DynamicObject[] getOtDys(Set<Long> attPersonIds, Date startDate, Date endDate) {
        HRBaseServiceHelper workServiceHelper = new HRBaseServiceHelper("wtom_overtimeapplybill");
        QFilter personIdFilter = new QFilter("personid.id", "in", attPersonIds);
        // Keeps only bills whose billstatus is "C".
        QFilter auditPass = new QFilter("billstatus", "=", "C");
        // This is an overlap test. A bill covering the 1st to the 5th matches a range from the 4th
        // to the 10th because its start date is on or before the 10th and its end date is on or
        // after the 4th.
        QFilter dateFilter = new QFilter("startdate", "<=", endDate).and(new QFilter("enddate", ">=", startDate));
        // Bills flagged ischange are excluded.
        QFilter isNotChange = new QFilter("ischange", "=", Boolean.FALSE);
        // Duty date and start and end columns are selected from both entry types, because each
        // bill's otapplytype decides which set convertDy reads.
        String queryColumn = WTCStringUtils.joinOnComma("personid.id", "scentry.dutydate", "sdentry.otdutydate",
                "otapplytype",
                OtApplyTypeEnum.OT_SD.getCode() + "." + "otstartdate",
                OtApplyTypeEnum.OT_SD.getCode() + "." + "otenddate",
                OtApplyTypeEnum.OT_SC.getCode() + "." + "otdstarttime",
                OtApplyTypeEnum.OT_SC.getCode() + "." + "otdendtime",
                OtApplyTypeEnum.OT_SC.getCode() + "." + "dutydate");
        return workServiceHelper.query(queryColumn, new QFilter[]{isNotChange, personIdFilter, auditPass, dateFilter});
    }


    private Map<Long, Map<Date, List<OtDutyDateStartEndTime>>> groupAndConvertOtDysByPerson(DynamicObject[] otDys) {
        Map<Long, Map<Date, List<OtDutyDateStartEndTime>>> allResult = Maps.newHashMapWithExpectedSize(otDys.length);
        for (DynamicObject otDy : otDys) {
            long personId = otDy.getLong("personid.id");
            // Each person's date map is created once and shared across all of that person's bills.
            Map<Date, List<OtDutyDateStartEndTime>> localDateListMap = allResult.computeIfAbsent(personId, k -> Maps.newHashMapWithExpectedSize(10));
            Map<Date, List<OtDutyDateStartEndTime>> personOtTimeList = convertDy(otDy);
            personOtTimeList.forEach((key, val) -> {
                List<OtDutyDateStartEndTime> otDutyDateStartEndTimes = localDateListMap.computeIfAbsent(key,
                        k -> Lists.newArrayListWithExpectedSize(16)
                );
                // Entries from different bills on the same duty date are appended to one list.
                otDutyDateStartEndTimes.addAll(val);
            });
        }
        return allResult;
    }

    private Map<Date, List<OtDutyDateStartEndTime>> convertDy(DynamicObject otDy) {
        // The apply type decides which entry collection is read and which field names hold the
        // duty date and the start and end times.
        Map<String, String> entryInfoByType = OTApplyBillAssemblyResultService.getEntryInfoByType(otDy.getString("otapplytype"));
        DynamicObjectCollection collection = otDy.getDynamicObjectCollection(entryInfoByType.get("ENTRY_NAME"));
        Map<Date, List<OtDutyDateStartEndTime>> result = Maps.newHashMapWithExpectedSize(collection.size());
        for (DynamicObject dy : collection) {
            Date dutyDate = dy.getDate(entryInfoByType.get("DUTY_DAY_NAME"));
            // Rows with the same duty date are collected into one list.
            List<OtDutyDateStartEndTime> otTime = result.computeIfAbsent(dutyDate,
                    k -> Lists.newArrayListWithExpectedSize(collection.size()));
            OtDutyDateStartEndTime otDutyDateStartEndTime = new OtDutyDateStartEndTime();
            Date otStartTime = dy.getDate(entryInfoByType.get("START_TIME_NAME"));
            otDutyDateStartEndTime.setStartTime(otStartTime);
            Date otEndTime = dy.getDate(entryInfoByType.get("END_TIME_NAME"));
            otDutyDateStartEndTime.setEndTime(otEndTime);
            otTime.add(otDutyDateStartEndTime);
        }
        return result;
    }

    /**
     * 根据日期区间生成日期列表
     *
     * @param startDate
     * @param endDate
     * @return
     */
    private List<Date> getDateRange(Date startDate, Date endDate) {
        Date lastDate = startDate;
        List<Date> dateRange = Lists.newArrayListWithExpectedSize(10);
        // Both ends are included. A start on the 1st and an end on the 3rd gives the 1st, 2nd and
        // 3rd, each keeping the start date's time of day.
        while (lastDate.getTime() <= endDate.getTime()) {
            dateRange.add(lastDate);
            lastDate = HRDateTimeUtils.addDay(lastDate, 1L);
        }
        return dateRange;
    }
}
