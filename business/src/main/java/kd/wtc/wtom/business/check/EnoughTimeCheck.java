/*
 * Checks whether each overtime entry of the bills being submitted fits into a free stretch of time
 * around the person's shift, and returns one success or failure result per entry.
 * getOtTimeBucketResult first groups existing and in-flight overtime buckets into date-to-person
 * maps. dealBillEntryData then walks each entry. It finds the shift for the entry date and the two
 * following dates, and derives a window: from the earliest allowed start (clock-off, first sign
 * card, or the previous day's latest overtime) to the next working start. It subtracts occupied
 * buckets to get gaps and takes the first gap long enough. Buckets allocated earlier in the same
 * call sit in one list shared by all bills and entries, so the order of entries affects which ones
 * succeed.
 */
package kd.wtc.wtom.business.check;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.model.worktimebucket.OtTimeBucket;
import kd.wtc.wtbs.business.model.worktimebucket.OtTimeBucketResult;
import kd.wtc.wtbs.business.util.signcard.SignCardHelper;
import kd.wtc.wtbs.common.enums.overwork.OtTimeBucketResultEnum;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.model.evaluation.ShiftDetail;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtom.business.OTApplyBillInitData;
import kd.wtc.wtom.business.OTApplyUtil;
import kd.wtc.wtom.common.model.otapply.AttFileDutyDateShift;

/**
 * 计划管控-充足校验
 */
@Deprecated
public class EnoughTimeCheck {

    /**
     * Log output goes under OTApplyUtil's logger name, not this class's.
     */
    private static final Log log = LogFactory.getLog(OTApplyUtil.class);
    /**
     * Multiplier that turns the entry's otdtime, treated as seconds, into milliseconds for
     * comparison with gap lengths.
     */
    private static final Long MILLIS = 1000L;

    /**
     * Always throws, so the class is used only through its static methods.
     */
    private EnoughTimeCheck() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * 计划管控-充足校验时间段的获取
     */
    public static List<OtTimeBucketResult> getOtTimeBucketResult(OTApplyBillInitData otApplyBillInitData, List<AttFileDutyDateShift> attFileDutyDateShifts) {
        // A missing init data object, or no operating scentry bills, yields an empty result list
        // rather than failure results.
        if (otApplyBillInitData == null) {
            return Collections.emptyList();
        }
        // 1.当前操作的单据
        List<DynamicObject> scEntryDys = otApplyBillInitData.getScOperatingOtBillList();
        if (CollectionUtils.isEmpty(scEntryDys)) {
            return Collections.emptyList();
        }
        // 2. 人员集合
        List<Long> attFileBoIdList = new ArrayList<>(otApplyBillInitData.getAttFileBoIdSet());

        // The maps built below hold buckets only for dates between these two bounds, while later
        // lookups read the day before each entry date and up to two days after it; a date outside
        // the bounds simply finds no occupied buckets.
        Date minBelongDate = OTApplyUtil.getMinBelongDate(scEntryDys, -1);
        Date maxBelongDate = OTApplyUtil.getMaxBelongDate(scEntryDys, 2);

        // 3.当前操作的和已存在的单据明细(sdentry)
        List<DynamicObject> sEntryDys = otApplyBillInitData.getSdOperatingOtBillList();
        DynamicObject[] sentryWorkBills = otApplyBillInitData.getSdFromDBOtBillArr();
        // Appends the database sdentry bills to the operating list itself, so one grouping pass
        // covers both and the list held by the init data grows by these bills.
        sEntryDys.addAll(Arrays.asList(sentryWorkBills));
        // Type "1" makes the grouping read sdentry rows with the otdutydate, otstartdate and
        // otenddate fields.
        Map<Date, Map<Long, List<OtTimeBucket>>> sentryMap = getBillGroupByPersonAndDate(minBelongDate, maxBelongDate, "1", sEntryDys);

        // 4.已存在的单据明细(scentry)
        DynamicObject[] scentryWorkBills = otApplyBillInitData.getScFromDBOtBillArr();
        // Type "2" reads scentry rows with otdate, otdstarttime and otdendtime; only database
        // scentry bills are grouped here, while allocations for the operating ones enter
        // otTimeBucketList as each succeeds.
        Map<Date, Map<Long, List<OtTimeBucket>>> scentryMap = getBillGroupByPersonAndDate(minBelongDate, maxBelongDate, "2", Arrays.asList(scentryWorkBills));
        // 返回的校验结果
        List<OtTimeBucketResult> otTimeBucketResultList = Lists.newArrayListWithExpectedSize(16);

        // 本次已分配的时段，暂存在列表中
        List<OtTimeBucket> otTimeBucketList = Lists.newArrayListWithExpectedSize(16);

        log.info("personIdSet= {}, minBelongDate = {} maxBelongDate = {}, otApplyBillInitData = {}", attFileBoIdList, minBelongDate, maxBelongDate, otApplyBillInitData);

        // Bills are processed in list order and share otTimeBucketList, so an earlier bill's
        // allocation can leave a later bill's entry for the same person and date without room.
        for (DynamicObject dynamicObject : scEntryDys) {
            DynamicObjectCollection entryDynamicObjectCollection = dynamicObject.getDynamicObjectCollection("scentry");
            if (CollectionUtils.isEmpty(entryDynamicObjectCollection)) {
                // A bill with no scentry rows adds no result at all, so the result count can be
                // lower than the number of bills.
                continue;
            }
            dealBillEntryData(dynamicObject, attFileDutyDateShifts,
                    otTimeBucketList, entryDynamicObjectCollection, otTimeBucketResultList, scentryMap, sentryMap);

        }

        log.info("personIdSet= {}, minBelongDate = {} maxBelongDate = {}, otTimeBucketResultList = {}",
                attFileBoIdList, minBelongDate, maxBelongDate, JSON.toJSON(otTimeBucketResultList));
        return otTimeBucketResultList;
    }


    /**
     * Adds exactly one result per scentry row of billDy, in row order; each successful allocation
     * is also appended to otTimeBucketList, which the outer loop passes to every call.
     */
    private static void dealBillEntryData(DynamicObject billDy, List<AttFileDutyDateShift> attFileDutyDateShifts,
                                          List<OtTimeBucket> otTimeBucketList, DynamicObjectCollection entryDynamicObjectCollection,
                                          List<OtTimeBucketResult> otTimeBucketResultList,
                                          Map<Date, Map<Long, List<OtTimeBucket>>> scentryMap, Map<Date, Map<Long, List<OtTimeBucket>>> sentryMap) {
        // The person id tags buckets for occupancy lookups, while the attendance file id selects
        // shift records; both come from the bill header, so every row of the bill shares them.
        Long personId = billDy.getLong("personid.id");
        Long attFileBoId = billDy.getLong("attfile.id");
        Long billId = billDy.getLong("id");
        for (DynamicObject dy : entryDynamicObjectCollection) {
            Date belongDate = dy.getDate("otdate");
            // With no entry date there is nothing to match a shift against, so the failure carries
            // an empty bucket rather than the row's own times.
            if (belongDate == null) {
                OtTimeBucket emptyOtTimeBucket = new OtTimeBucket();
                otTimeBucketResultList.add(OtTimeBucketResult.getFailResult(OtTimeBucketResultEnum.FAIL_NOT_PLAN_TIMEBUCKET, emptyOtTimeBucket));
                continue;
            }
            // The row's requested times are kept only for failure results; a success reports the
            // allocated bucket instead, whose start may differ from otdstarttime.
            OtTimeBucket otTimeBucketDy = getOtTimeBucket(WTCDateUtils.toLocalDateTime(dy.getDate("otdstarttime")),
                    WTCDateUtils.toLocalDateTime(dy.getDate("otdendtime")), billId, dy.getLong("id"), personId,
                    WTCDateUtils.toLocalDateTime(belongDate));
            log.info("EnoughTimeCheck.dealBillEntryData after getOtTimeBucket = {}", JSON.toJSONString(otTimeBucketDy));
            AttFileDutyDateShift attFileDutyDateShift = matchShiftInfo(attFileDutyDateShifts, attFileBoId, belongDate);
            Shift shift = attFileDutyDateShift == null ? null : attFileDutyDateShift.getShift();
            log.info("EnoughTimeCheck.dealBillEntryData attFileBoId = {},belongDate={},shift = {}",
                    attFileBoId, belongDate, shift == null);
            if (shift == null) {
                otTimeBucketResultList.add(OtTimeBucketResult.getFailResult(OtTimeBucketResultEnum.FAIL_NOT_SHIFT, otTimeBucketDy));
                continue;
            }
            log.info("EnoughTimeCheck.dealBillEntryData  shift.getShiftType={},shift.getCheckCardTimes()={},shift.getName()={},shift.isOff()={},"
                            + "                    shift.getOffNonPlan()={},shift.getLastRefStartDay()={},shift.getLastRefEndDay() ={} ",
                    shift.getShiftType(), shift.getCheckCardTimes(), shift.getName(), shift.isOff(), shift.getOffNonPlan(), shift.getLastRefStartDay(), shift.getLastRefEndDay());

            LocalDateTime otDayLeaveWorkTime = getOtDayLeaveWorkTime(shift, personId, belongDate, sentryMap, scentryMap);

            // If getOffNonPlan is true and no start was derived, the entry fails as unplanned; any
            // other null start reaches getCanUseList, which returns no gaps, so the entry fails as
            // FAIL_NOT_ENOUGH_ENABLE_TIMEBUCKET instead.
            if (shift.getOffNonPlan() && otDayLeaveWorkTime == null) {
                otTimeBucketResultList.add(OtTimeBucketResult.getFailResult(OtTimeBucketResultEnum.FAIL_NOT_PLAN_TIMEBUCKET, otTimeBucketDy));
                continue;
            }
            // Two following dates are looked up because a planned rest day tomorrow moves the
            // window's end past that rest day.
            Date nextDate = HRDateTimeUtils.addDay(belongDate, 1);
            Date afterNextDate = HRDateTimeUtils.addDay(nextDate, 1);
            AttFileDutyDateShift nextAttFileDutyDateShift = matchShiftInfo(attFileDutyDateShifts, attFileBoId, nextDate);
            Shift nextShift = nextAttFileDutyDateShift == null ? null : nextAttFileDutyDateShift.getShift();
            AttFileDutyDateShift afterAttFileDutyDateShift = matchShiftInfo(attFileDutyDateShifts, attFileBoId, afterNextDate);
            Shift afterNextShift = afterAttFileDutyDateShift == null ? null : afterAttFileDutyDateShift.getShift();
            // 获取班次的第二天上班时间
            LocalDateTime nextDayStartWorkTime = getNextDayStartWorkTime(nextShift, afterNextShift, personId, nextDate, sentryMap, scentryMap);

            // 已被其他单据占用的起止时段
            List<OtTimeBucket> otTimeBucketSentryList = getBillByPersonAndDate(belongDate, personId, sentryMap, scentryMap)
                    .stream().filter(ob -> ob.getStartTime() != null && ob.getEndTime() != null).collect(Collectors.toList());
            // Adds buckets allocated earlier in this call whose work time equals the entry date;
            // some may belong to other persons, which getCanUseList drops by grouping on person
            // id.
            if (!CollectionUtils.isEmpty(otTimeBucketList)) {
                otTimeBucketSentryList.addAll(otTimeBucketList.stream()
                        .filter(ob -> ob.getWorkTime().compareTo(WTCDateUtils.toLocalDateTime(belongDate)) == 0)
                        .collect(Collectors.toList()));
            }
            // getCanUseList builds gaps between neighbouring buckets in list order, so they must
            // ascend by start; its grouping by person keeps this order.
            otTimeBucketSentryList.sort(Comparator.comparing(OtTimeBucket::getStartTime));
            log.info("belongDate={},personId={},otDayLeaveWorkTime={},nextDayStartWorkTime={},otTimeBucketSentryList={}",
                    belongDate, personId, otDayLeaveWorkTime, nextDayStartWorkTime, JSON.toJSON(otTimeBucketSentryList));

            // 将第一个下班时间到第二天上班时间之间的空白都收集起来
            List<OtTimeBucket> canUseList = getCanUseList(otDayLeaveWorkTime, nextDayStartWorkTime, otTimeBucketSentryList, personId);
            log.info("canUseList={}", JSON.toJSON(canUseList));

            // 判断空白里是否空间够
            int otTime = dy.getInt("otdtime");
            // Example: otdtime 5400 needs a gap of at least 90 minutes, and the allocation then
            // starts at that gap's start.
            OtTimeBucket otTimeBucket = getEnoughOtTimeBucket(canUseList, otTime, billId, dy.getLong("id"), personId, belongDate);
            if (otTimeBucket == null) {
                otTimeBucketResultList.add(OtTimeBucketResult.getFailResult(OtTimeBucketResultEnum.FAIL_NOT_ENOUGH_ENABLE_TIMEBUCKET, otTimeBucketDy));
                continue;
            }
            // Recording the allocation lets later rows of this and following bills on the same
            // date see that time as taken.
            otTimeBucketList.add(otTimeBucket);
            otTimeBucketResultList.add(OtTimeBucketResult.getSuccessResult(otTimeBucket));
        }
    }


    /**
     * 有足够加班时长位置，则返回开始时间、结束时间、加班时长
     */
    private static OtTimeBucket getEnoughOtTimeBucket(List<OtTimeBucket> canUseList, int otTime, Long billId, Long entryId, Long personId, Date belongDate) {
        // First fit: gaps arrive in time order, so the earliest one that holds otTime wins.
        // Example: gaps 18:00–18:30 and 19:00–21:00 with otTime 3600; 3,600,000 ms exceeds
        // 1,800,000 ms, so the result is 19:00–20:00.
        for (OtTimeBucket info : canUseList) {
            long millis = (Duration.between(info.getStartTime(), info.getEndTime())).toMillis();
            // An exact fit counts; the int otTime is multiplied by the Long constant, so the
            // product is computed as a long and cannot overflow int.
            if (otTime * MILLIS <= millis) {
                LocalDateTime otStartTime = info.getStartTime();
                return getOtTimeBucket(otStartTime, otStartTime.plusSeconds(otTime), billId, entryId, personId, WTCDateUtils.toLocalDateTime(belongDate));
            }
        }
        // Null tells the caller no gap is long enough, including when the list is empty.
        return null;
    }

    /**
     * Returns the end of the window for overtime on the entry date. This is normally the next
     * date's first shift start. A planned rest day followed by a working day gives that working
     * day's start, capped by its first occupied bucket. A planned rest day followed by rest or no
     * shift gives nextDate plus two days. The result is finally pulled earlier to the next date's
     * first occupied bucket. It may be null, which makes the gap list empty.
     */
    private static LocalDateTime getNextDayStartWorkTime(Shift nextShift, Shift afterNextShift, Long personId, Date nextDate,
                                                         Map<Date, Map<Long, List<OtTimeBucket>>> sentryMap, Map<Date, Map<Long, List<OtTimeBucket>>> scentryMap) {
        LocalDateTime nextDayStartWorkTime = null;
        if (nextShift == null || (nextShift.isOff() && nextShift.getOffNonPlan())) {
            // 排班为空,  或者 班次休息并且非计划安排休息，则取第二天的最后时刻
            // 获取时分秒毫米数为235959999，即23:59:59.999
            nextDayStartWorkTime = WTCDateUtils.toLocalDateTime(WTCDateUtils.getDayLastDate(nextDate));

        } else if (nextShift.isOff() && !nextShift.getOffNonPlan() && afterNextShift != null && !afterNextShift.isOff()) {
            // 班次休息并且计划安排休息, 并且第三天排班不为空且非休息
            Date afterNextDate = HRDateTimeUtils.addDay(nextDate, 1);
            // Occupied buckets on the day after the rest day also cap the window, so overtime
            // cannot run into them.
            List<OtTimeBucket> nextOtTimeBucketSentryList = getBillByPersonAndDate(afterNextDate, personId, sentryMap, scentryMap);
            LocalDateTime afterNextMinDate = getMinBillDate(nextOtTimeBucketSentryList);
            List<ShiftDetail> nextShiftDetailList = afterNextShift.getShiftDetailList();
            ShiftDetail shiftDetail = nextShiftDetailList.get(0);
            shiftDetail.setCheckDate(afterNextDate);
            LocalDateTime shiftStartLocalDate = WTCDateUtils.toLocalDateTime(shiftDetail.getAbsoluteShiftStartDate());
            // Example: the shift starts at 08:30 and an occupied bucket starts at 07:00 that day,
            // so the window ends at 07:00; with no bucket it ends at 08:30.
            afterNextMinDate = afterNextMinDate == null ? shiftStartLocalDate : afterNextMinDate;
            nextDayStartWorkTime = afterNextMinDate.isBefore(shiftStartLocalDate) ? afterNextMinDate : shiftStartLocalDate;
        } else if (nextShift.isOff() && !nextShift.getOffNonPlan() && (afterNextShift == null || afterNextShift.isOff())) {
            // 班次休息并且计划安排休息, 并且第三天排班为空或者为休息
            nextDayStartWorkTime = WTCDateUtils.toLocalDateTime(HRDateTimeUtils.addDay(nextDate, 2));
        } else {
            // Reached only when the next shift is not a rest shift; with no details the result
            // stays null.
            List<ShiftDetail> nextShiftDetailList = nextShift.getShiftDetailList();
            if (!CollectionUtils.isEmpty(nextShiftDetailList)) {
                ShiftDetail shiftDetail = nextShiftDetailList.get(0);
                shiftDetail.setCheckDate(nextDate);
                nextDayStartWorkTime = WTCDateUtils.toLocalDateTime(shiftDetail.getAbsoluteShiftStartDate());
            }
        }

        // 取下一天的上班排班时间和已被占用的最小时段的上班时间为第二天的上班时间
        if (nextShift != null) {
            // Applies whenever a shift exists for the next date, including the rest cases, so an
            // occupied bucket there caps the window; with no shift the end-of-day bound is kept
            // even if buckets exist.
            List<OtTimeBucket> nextOtTimeBucketSentryList = getBillByPersonAndDate(nextDate, personId, sentryMap, scentryMap);
            LocalDateTime nextMinDate = getMinBillDate(nextOtTimeBucketSentryList);
            // A null end is left null rather than replaced by a bucket start.
            if (nextDayStartWorkTime != null && nextMinDate != null) {
                nextDayStartWorkTime = nextMinDate.isBefore(nextDayStartWorkTime) ? nextMinDate : nextDayStartWorkTime;
            }
        }
        return nextDayStartWorkTime;
    }

    /**
     * Returns the window start for the entry date. On a working day this is the last shift
     * detail's end. On a rest day it is the first effective sign card, or for a planned rest the
     * first detail's start. It then moves later to the previous day's latest overtime end when
     * that is later.
     */
    private static LocalDateTime getOtDayLeaveWorkTime(Shift shift, Long personId, Date belongDate,
                                                       Map<Date, Map<Long, List<OtTimeBucket>>> sentryMap,
                                                       Map<Date, Map<Long, List<OtTimeBucket>>> scentryMap) {
        LocalDateTime otDayLeaveWorkTime = null;
        if (!shift.isOff()) {
            //1.当天上班，以排班的最后一段时间的下班时间，作为开始时间
            List<ShiftDetail> shiftDetailList = shift.getShiftDetailList();
            if (!CollectionUtils.isEmpty(shiftDetailList)) {
                // Example: details 09:00–12:00 and 13:00–18:00 give a start of 18:00.
                ShiftDetail shiftDetail = shiftDetailList.get(shiftDetailList.size() - 1);
                shiftDetail.setCheckDate(belongDate);
                otDayLeaveWorkTime = WTCDateUtils.toLocalDateTime(shiftDetail.getAbsoluteShiftEndDate());
            }
        } else {
            // Sign cards are queried only for rest days, so a working day's start never depends on
            // punches.
            LocalDateTime effectCard = getFirstEffCard(personId, belongDate);
            if (effectCard != null) {
                // 2.当天休息，取当天的第一张有效刷卡时间,作为开始时间
                otDayLeaveWorkTime = effectCard;
            } else if (!shift.getOffNonPlan()) {
                //3. 班次休息并且是计划安排休息
                List<ShiftDetail> shiftDetailList = shift.getShiftDetailList();
                if (!CollectionUtils.isEmpty(shiftDetailList)) {
                    // For a planned rest day with no card, the first detail's start becomes the
                    // earliest allowed start.
                    ShiftDetail shiftDetail = shiftDetailList.get(0);
                    shiftDetail.setCheckDate(belongDate);
                    otDayLeaveWorkTime = WTCDateUtils.toLocalDateTime(shiftDetail.getAbsoluteShiftStartDate());
                }
            }
        }

        if (log.isInfoEnabled()) {
            log.info("getOtDayLeaveWorkTime_otDayLeaveWorkTime:{}", otDayLeaveWorkTime);
        }
        // 上一天的加班结束时间
        List<OtTimeBucket> preOtTimeBucketSentryList = getBillByPersonAndDate(HRDateTimeUtils.addDay(belongDate, -1), personId, sentryMap, scentryMap);
        // Previous-day buckets may run past midnight: an overtime of 22:00–02:00 belonging to
        // yesterday, with today's first card at 01:00, moves the start to 02:00. A null start
        // stays null even when such buckets exist.
        LocalDateTime preMaxDate = getMaxBillDate(preOtTimeBucketSentryList);
        if (log.isInfoEnabled()) {
            log.info("getOtDayLeaveWorkTime_preMaxDate:{}", preMaxDate);
        }
        // 取上一天的最晚结束时间和本天的第一张有效刷卡时间和班次安排的下班时间 三者中最晚的开始时间
        if (otDayLeaveWorkTime != null && preMaxDate != null && preMaxDate.compareTo(otDayLeaveWorkTime) > 0) {
            otDayLeaveWorkTime = preMaxDate;
            if (log.isInfoEnabled()) {
                log.info("getOtDayLeaveWorkTime_preMaxDate replaceBy  preMaxDate:{}", preMaxDate);
            }
        }
        return otDayLeaveWorkTime;
    }


    /**
     * 获取最早的开始时间返回
     */
    private static LocalDateTime getMinBillDate(List<OtTimeBucket> otTimeBucketSentryList) {
        // Buckets with a null start are ignored; null is returned for an empty list or when every
        // start is null.
        return CollectionUtils.isEmpty(otTimeBucketSentryList) ? null :
                otTimeBucketSentryList.stream().filter(ob -> ob.getStartTime() != null).map(OtTimeBucket::getStartTime)
                        .distinct().min(LocalDateTime::compareTo).orElse(null);
    }

    /**
     * 获取最晚的结束时间返回
     */
    private static LocalDateTime getMaxBillDate(List<OtTimeBucket> otTimeBucketSentryList) {
        // Same as the minimum above but on end times; null on empty input or when every end is
        // null.
        return CollectionUtils.isEmpty(otTimeBucketSentryList) ? null :
                otTimeBucketSentryList.stream().filter(ob -> ob.getEndTime() != null).map(OtTimeBucket::getEndTime)
                        .distinct().max(LocalDateTime::compareTo).orElse(null);
    }

    /**
     * 以日期为key,以加班人员为second的分组Map
     */
    private static Map<Date, Map<Long, List<OtTimeBucket>>> getBillGroupByPersonAndDate(Date startDate, Date endDate, String applyType,
                                                                                        List<DynamicObject> workApplyBills) {
        // Two passes: collect buckets per day, then split each day by person id; days without
        // buckets get no key, and lookups treat the missing key as empty.
        Map<Date, List<OtTimeBucket>> map = Maps.newHashMapWithExpectedSize(16);
        // Days run from the zeroed start through endDate inclusive, and every bill is rescanned
        // for each day; the keys are these zeroed dates, which is why getBillByPersonAndDate
        // zeroes its date before looking up.
        for (Date belongDate = WTCDateUtils.getZeroDate(startDate); belongDate.compareTo(endDate) <= 0; belongDate = HRDateTimeUtils.addDay(belongDate, 1)) {
            List<OtTimeBucket> otTimeBucketList = getOtTimeBucketGroupByBelongDate(belongDate, workApplyBills, applyType);
            if (!CollectionUtils.isEmpty(otTimeBucketList)) {
                map.put(belongDate, otTimeBucketList);
            }
        }
        Map<Date, Map<Long, List<OtTimeBucket>>> personDateDy = Maps.newHashMapWithExpectedSize(16);
        map.forEach((key, value) -> {
            // groupingBy keeps each person's buckets in the order they were collected, bill by
            // bill and row by row.
            personDateDy.put(key, value.stream().collect(Collectors.groupingBy(OtTimeBucket::getPresonId)));
        });
        return personDateDy;
    }

    /**
     * Returns a new list of the person's buckets on a date, sdentry ones first and then scentry
     * ones, unsorted; empty when neither map has any.
     */
    private static List<OtTimeBucket> getBillByPersonAndDate(Date date, Long personId, Map<Date, Map<Long, List<OtTimeBucket>>> sentryMap, Map<Date, Map<Long, List<OtTimeBucket>>> scentryMap) {
        Date belongDate = WTCDateUtils.getZeroDate(date);
        Map<Long, List<OtTimeBucket>> otTimeBucketSentryMap = sentryMap.get(belongDate);
        Map<Long, List<OtTimeBucket>> otTimeBucketScentryMap = scentryMap.get(belongDate);
        // Copying the first list means the addAll below extends this new list, not the list stored
        // in sentryMap.
        List<OtTimeBucket> otTimeBucketSentryList = new ArrayList<>(!CollectionUtils.isEmpty(otTimeBucketSentryMap) && otTimeBucketSentryMap.get(personId) != null
                ? otTimeBucketSentryMap.get(personId) : Collections.emptyList());
        List<OtTimeBucket> otTimeBucketScentryList = !CollectionUtils.isEmpty(otTimeBucketScentryMap) && otTimeBucketScentryMap.get(personId) != null
                ? otTimeBucketScentryMap.get(personId) : Collections.emptyList();
        otTimeBucketSentryList.addAll(otTimeBucketScentryList);
        return otTimeBucketSentryList;
    }

    private static List<OtTimeBucket> getOtTimeBucketGroupByBelongDate(Date belongDate, List<DynamicObject> workApplyBills, String applyType) {
        List<OtTimeBucket> list = Lists.newArrayListWithExpectedSize(16);
        for (DynamicObject dynamicObject : workApplyBills) {
            // Any applyType other than "2" selects the sdentry field names.
            String entryKey = HRStringUtils.equals("2", applyType) ? "scentry" : "sdentry";
            DynamicObjectCollection dynamicObjectCollection = dynamicObject.getDynamicObjectCollection(entryKey);
            // 归属日字段
            String belongDateKey = HRStringUtils.equals("2", applyType) ? "otdate" : "otdutydate";
            String startDateKey = HRStringUtils.equals("2", applyType) ? "otdstarttime" : "otstartdate";
            String endDateKey = HRStringUtils.equals("2", applyType) ? "otdendtime" : "otenddate";

            // Matching uses Date.compareTo, so a row's belong date must equal the zeroed date to
            // the millisecond; rows with a null belong date are skipped.
            List<DynamicObject> belongDateDy = dynamicObjectCollection.stream()
                    .filter(ob -> ob.getDate(belongDateKey) != null && belongDate.compareTo(ob.getDate(belongDateKey)) == 0).collect(Collectors.toList());
            for (DynamicObject dy : belongDateDy) {
                list.add(getOtTimeBucket(WTCDateUtils.toLocalDateTime(dy.getDate(startDateKey)),
                        WTCDateUtils.toLocalDateTime(dy.getDate(endDateKey)), dynamicObject.getLong("id"),
                        dy.getLong("id"), dynamicObject.getLong("personid.id")
                        , WTCDateUtils.toLocalDateTime(belongDate)));
            }
        }
        return list;
    }

    /**
     * 获取可领用的加班时间段列表
     */
    private static List<OtTimeBucket> getCanUseList(LocalDateTime otDayLeaveWorkTime, LocalDateTime nextDayStartWorkTime, List<OtTimeBucket> existStartEndList, Long personId) {
        // Without both bounds there is no window, and getEnoughOtTimeBucket then returns null.
        if (otDayLeaveWorkTime == null || nextDayStartWorkTime == null) {
            return Collections.emptyList();
        }
        Map<Long, List<OtTimeBucket>> bucketGroupByPerson = null;
        if (!CollectionUtils.isEmpty(existStartEndList)) {
            // Only this person's buckets count, since buckets of others can arrive through the
            // shared allocation list.
            bucketGroupByPerson = existStartEndList.stream().collect(Collectors.groupingBy(OtTimeBucket::getPresonId));
        }
        bucketGroupByPerson = bucketGroupByPerson == null ? Collections.emptyMap() : bucketGroupByPerson;
        List<OtTimeBucket> existBucketInPerson = bucketGroupByPerson.get(personId);
        List<OtTimeBucket> canUseList = Lists.newArrayListWithExpectedSize(16);
        if (CollectionUtils.isEmpty(existBucketInPerson)) {
            OtTimeBucket info = getOtTimeBucket(otDayLeaveWorkTime, nextDayStartWorkTime);
            canUseList.add(info);
        } else {
            // 过滤已录入的加班单据时间段
            List<OtTimeBucket> startEndList = existBucketInPerson.stream().filter(ob -> ob.getStartTime() != null && ob.getEndTime() != null).collect(Collectors.toList());

            if (!CollectionUtils.isEmpty(startEndList)) {
                // Buckets ending at or before the window start cannot overlap it; one that starts
                // before the window but ends inside it stays, so no gap opens before it and the
                // cursor jumps to its end.
                startEndList.removeIf(next -> next.getEndTime().isBefore(otDayLeaveWorkTime) || next.getEndTime().isEqual(otDayLeaveWorkTime));
            }
            if (CollectionUtils.isEmpty(startEndList)) {
                OtTimeBucket info = getOtTimeBucket(otDayLeaveWorkTime, nextDayStartWorkTime);
                canUseList.add(info);
            } else {
                // The cursor is the window start, then each previous bucket's end; a gap is added
                // only where the cursor lies before the next start. Example: window 18:00 to 08:30
                // with buckets 19:00–20:00 and 21:00–22:00 gives 18:00–19:00, 20:00–21:00 and,
                // below, 22:00–08:30.
                int num = 0;
                for (OtTimeBucket otTimeBucket : startEndList) {
                    LocalDateTime startTime;
                    if (num == 0) {
                        startTime = otDayLeaveWorkTime;
                    } else {
                        OtTimeBucket pre = startEndList.get(num - 1);
                        startTime = pre.getEndTime();
                    }
                    if (startTime.isBefore(otTimeBucket.getStartTime())) {
                        OtTimeBucket firstOtTimeBucket = getOtTimeBucket(startTime, otTimeBucket.getStartTime());
                        canUseList.add(firstOtTimeBucket);
                    }
                    num++;
                }
                // 检查最后一张是否早于次日的班次安排开始时间。
                OtTimeBucket last = startEndList.get(startEndList.size() - 1);
                // No tail gap is added when the last bucket ends at or after the window end.
                if (last.getEndTime().isBefore(nextDayStartWorkTime)) {
                    OtTimeBucket lastOtTimeBucket = getOtTimeBucket(last.getEndTime(), nextDayStartWorkTime);
                    canUseList.add(lastOtTimeBucket);
                }
            }
        }

        // 只保留结束时间不晚于次日的班次安排开始时间的
        return canUseList.stream().filter(info -> !info.getEndTime().isAfter(nextDayStartWorkTime)).collect(Collectors.toList());
    }

    /**
     * Bare bucket holding only times, used for gaps; no ids, person or work time are set.
     */
    private static OtTimeBucket getOtTimeBucket(LocalDateTime startTime, LocalDateTime endTime) {
        OtTimeBucket otTimeBucket = new OtTimeBucket();
        otTimeBucket.setStartTime(startTime);
        otTimeBucket.setEndTime(endTime);
        return otTimeBucket;
    }

    /**
     * Full bucket; workTime holds the belong date, and the shared allocation list is filtered on
     * it.
     */
    private static OtTimeBucket getOtTimeBucket(LocalDateTime startTime, LocalDateTime endTime, Long billId, Long id, Long personId, LocalDateTime workTime) {
        OtTimeBucket otTimeBucket = new OtTimeBucket();
        otTimeBucket.setStartTime(startTime);
        otTimeBucket.setEndTime(endTime);
        otTimeBucket.setBillId(billId);
        otTimeBucket.setId(id);
        otTimeBucket.setPresonId(personId);
        otTimeBucket.setWorkTime(workTime);
        return otTimeBucket;
    }

    /**
     * 获取当天第一次有效刷卡时间
     */
    private static LocalDateTime getFirstEffCard(Long personId, Date belongDate) {
        // Asks SignCardHelper about this single person on belongDate; an empty map means no card
        // and returns null.
        Map<Long, Date> firstMap = SignCardHelper.getFirstSignPoint(Collections.singleton(personId), belongDate);
        if (!CollectionUtils.isEmpty(firstMap)) {
            return WTCDateUtils.toLocalDateTime(firstMap.get(personId));
        }
        return null;
    }

    /**
     * Linear scan returning the first record of this attendance file whose duty date matches by
     * WTCDateUtils.compareDateWithDayTime; null when dutyDate is null or nothing matches, and
     * records without a duty date are skipped.
     */
    private static AttFileDutyDateShift matchShiftInfo(List<AttFileDutyDateShift> oriData, long attFileBoId, Date dutyDate) {
        if (dutyDate == null) {
            return null;
        }
        for (AttFileDutyDateShift oriDatum : oriData) {
            Date oriDutyDate = oriDatum.getDutyDate();
            if (oriDutyDate == null) {
                continue;
            }
            if (attFileBoId == oriDatum.getAttFileBoId() && WTCDateUtils.compareDateWithDayTime(dutyDate, oriDutyDate)) {
                return oriDatum;
            }
        }
        return null;
    }
}
