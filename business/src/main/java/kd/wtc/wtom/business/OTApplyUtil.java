/*
 * Provides static helpers for overtime application bills held as DynamicObject records and their
 * entry rows, sharing no state beyond a logger. One group scans entry rows for the earliest or
 * latest duty day, builds query filters for other bills of the same persons in a date window, and
 * groups bills first by day and then by person. Another group tests time ranges for overlap:
 * within one bill, against shift spans, or pairwise through repeatTime. It also turns bill or
 * leave rows into OtTimeBucket objects. allowAdjustmentOtDate picks the roster dates an overtime
 * period may be attributed to, and mergeAndSplitContinuousTime cuts a time line at midnight and
 * joins adjoining pieces within each day.
 */
package kd.wtc.wtom.business;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.model.worktimebucket.BillBucketEnum;
import kd.wtc.wtbs.business.model.worktimebucket.OtTimeBucket;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.util.Tuples;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.wtabm.common.entity.VaValidateTimeRspModel;
import kd.wtc.wtom.business.unifybill.commonhelper.OtUnifyBillCommonHelper;
import kd.wtc.wtom.common.constants.OtApplyTypeEnum;

public class OTApplyUtil {
    private static final Log LOG = LogFactory.getLog(OTApplyUtil.class);


    /**
     * Returns the earliest duty day found in the bills' entries, shifted by addDay days, or null
     * when no entry has a duty day; a negative addDay moves the result earlier.
     */
    public static Date getMinBelongDate(List<DynamicObject> dynamicObjectList, int addDay) {
        Date minDate = getOtApplyEntryMaxOrMin(dynamicObjectList, true);
        return minDate == null ? null : HRDateTimeUtils.addDay(minDate, addDay);
    }


    /**
     * Mirror of getMinBelongDate for the latest duty day; with addDay 1 and a latest duty day of
     * day 10 it returns day 11.
     */
    public static Date getMaxBelongDate(List<DynamicObject> dynamicObjectList, int addDay) {
        Date maxDate = getOtApplyEntryMaxOrMin(dynamicObjectList, false);
        return maxDate == null ? null : HRDateTimeUtils.addDay(maxDate, addDay);
    }

    /**
     * 获取加班申请集合中最小值与最大值
     * @param dynamicObjectList 申请单集合
     * @param isMin 获取最小
     * @return
     */
    private static Date getOtApplyEntryMaxOrMin(List<DynamicObject> dynamicObjectList, boolean isMin) {

        // An empty bill list returns null. Each bill may use a different entry collection and
        // duty-day field, looked up from its own otapplytype, so bills of mixed apply types can be
        // scanned together.
        Date resultDate = null;
        for (DynamicObject otDy : dynamicObjectList) {
            String otApplyType = otDy.getString("otapplytype");
            Map<String, String> entryInfoByType = OTApplyBillAssemblyResultService.getEntryInfoByType(otApplyType);
            DynamicObjectCollection entries = otDy.getDynamicObjectCollection(entryInfoByType.get(OTApplyBillAssemblyResultService.ENTRY_NAME));
            for (DynamicObject entry : entries) {
                Date duty = entry.getDate(entryInfoByType.get(OTApplyBillAssemblyResultService.DUTY_DAY_NAME));

                // While resultDate is still null both flags are true, so the first entry is taken
                // even if its duty day is null; once a non-null date is held, null duty days never
                // replace it. Example for the minimum: duty days 3, 1, 5 give 3, then 1, and 5 is
                // ignored.
                boolean smallThan = resultDate == null  || (duty != null && duty.compareTo(resultDate) < 0);
                boolean largerThan = resultDate == null || (duty != null && duty.compareTo(resultDate) > 0);
                if (isMin && smallThan) {
                    resultDate = duty;
                } else if (!isMin && largerThan) {
                    resultDate = duty;
                }
            }
        }
        return resultDate;
    }

    /**
     * 比较 根据输入系数规则选择生成的申请单和
     * 单据选择范围内的加班申请单的 最小/最大 日期
     * @param dynamicObjectList 申请单集合
     * @param isMin 获取最小
     * @return
     */
    public static Date getOtApplyEntryMaxOrMinWithScSelectDate(List<DynamicObject> dynamicObjectList, boolean isMin) {
        // Starts from the generic earliest or latest duty day across all bills, then separately
        // scans the otdate field of entries belonging to OT_SC bills only.
        Date oriDate = null;
        if (isMin) {
            oriDate =  getMinBelongDate(dynamicObjectList, 0);
        } else {
            oriDate = getMaxBelongDate(dynamicObjectList, 0);
        }
        Date resultDate = null;
        for (DynamicObject otDy : dynamicObjectList) {
            String otApplyType = otDy.getString("otapplytype");
            // Bills of any other apply type are skipped in this second pass, so their entries
            // count only through oriDate.
            if (!OtApplyTypeEnum.OT_SC.getNum().equals(otApplyType)) {
                continue;
            }
            // The OT_SC code serves as the entry collection key here, the same way the time-bucket
            // builders below read this collection.
            DynamicObjectCollection entries = otDy.getDynamicObjectCollection(OtApplyTypeEnum.OT_SC.getCode());
            for (DynamicObject entry : entries) {
                Date userSetDutyDate = entry.getDate("otdate");
                // Same null rule as getOtApplyEntryMaxOrMin: the first entry seeds resultDate even
                // when its otdate is null.
                boolean smallThan = resultDate == null  || (userSetDutyDate != null && userSetDutyDate.compareTo(resultDate) < 0);
                boolean largerThan = resultDate == null || (userSetDutyDate != null && userSetDutyDate.compareTo(resultDate) > 0);
                if (isMin && smallThan) {
                    resultDate = userSetDutyDate;
                } else if (!isMin && largerThan) {
                    resultDate = userSetDutyDate;
                }
            }
        }
        // When only one of the two passes produced a date, that one wins; when both are null the
        // result is null.
        if (oriDate == null) {
            return resultDate;
        }
        if (resultDate == null) {
            return oriDate;
        }
        // Otherwise the earlier (for isMin) or later of the two is returned, and a tie returns
        // oriDate. Example: oriDate day 5 and an otdate of day 3 with isMin give day 3.
        if (isMin) {
            if (resultDate.before(oriDate))  {
                return resultDate;
            }
            return oriDate;
        } else {
            if (resultDate.after(oriDate))  {
                return resultDate;
            }
            return oriDate;
        }
    }


    /**
     * 取值范围 根据考勤人员  上级加班总单中的明细 排班日期
     * @return 查询条件
     */
    public static QFilter[] getQuerySdentryWorkCondition(Collection<Long> attPersonIds, Date fromDate, Date toDate, Collection<DynamicObject> dynamicObjects) {
        // Builds five filters for other bills of the given persons whose sdentry overtime duty
        // date lies within fromDate and toDate inclusive, excluding change bills.
        QFilter attPersonIdsFilter = new QFilter("personid.id", "in", attPersonIds);

        // The ids of the passed-in bills are excluded so those bills do not come back in the
        // result.
        List<Long> pkIds = dynamicObjects.stream().map(ob -> ob.getLong("id")).collect(Collectors.toList());
        QFilter notContainPkIdsFilter = new QFilter("id", "not in", pkIds);
        // 单据状态为已提交 审批中 已审核
        QFilter billStatus = getBillStatusQFilter();
        // 排班日期在查询区间内
        QFilter sdDutyDateFilter = new QFilter("sdentry.otdutydate", "<=", toDate).and(new QFilter("sdentry.otdutydate", ">=", fromDate));
        // 过滤掉换班单
        QFilter isNotChange = new QFilter("ischange", "=", Boolean.FALSE);
        return new QFilter[]{attPersonIdsFilter, sdDutyDateFilter, billStatus, notContainPkIdsFilter, isNotChange};
    }


    /**
     * 取值范围 根据考勤人员  上级加班总单中的明细 排班日期
     * @return 查询条件
     */
    public static QFilter[] getQueryScentryWorkCondition(Collection<Long> attPersonIds, Date fromDate, Date toDate, Collection<DynamicObject> dynamicObjects) {
        // Same as getQuerySdentryWorkCondition but matches on scentry.dutydate; the returned array
        // keeps the same filter order.
        QFilter attPersonIdsFilter = new QFilter("personid.id", "in", attPersonIds);
        QFilter isNotChange = new QFilter("ischange", "=", Boolean.FALSE);
        // 单据状态为已提交 审批中 已审核
        QFilter billStatus = getBillStatusQFilter();
        // 排班日期在查询区间内
        QFilter scDutyDateFilter = new QFilter("scentry.dutydate", "<=", toDate).and(new QFilter("scentry.dutydate", ">=", fromDate));
        List<Long> pkIds = dynamicObjects.stream().map(ob -> ob.getLong("id")).collect(Collectors.toList());
        QFilter notContainPkIdsFilter = new QFilter("id", "not in", pkIds);

        return new QFilter[]{attPersonIdsFilter, scDutyDateFilter, billStatus, notContainPkIdsFilter, isNotChange};
    }

    /**
     * Only status codes B, C and D are matched; both query builders share this filter.
     */
    private static QFilter getBillStatusQFilter() {
        List<String> status = Lists.newArrayList("B", "C", "D");
        return new QFilter("billstatus", "in", status);
    }


    /**
     * 根据日期分组
     * @param minBelongDate 最小归属日期
     * @param maxBelongDate 最大归属日期
     * @param belongDateKey 归属日期在子表分录中的key
     * @param entryKey 申请单子表分录的key
     * @param workApplyBills 申请单
     * @return key:加班归属日期 value:当天所有人的加班单信息 包含单据头与分录行信息
     */
    private static Map<Date, Map<Long, List<Tuple<DynamicObject, DynamicObject>>>> getBillGroupByPersonAndDate(Date minBelongDate, Date maxBelongDate, String belongDateKey, String entryKey, List<DynamicObject> workApplyBills, boolean isFilterOffNoPlan, String startDateKey) {
        // 通过日期分组
        Map<Date, List<Tuple<DynamicObject, DynamicObject>>> map = Maps.newHashMapWithExpectedSize(16);
        // A null minimum yields an empty map; a null maximum makes the loop below run zero times,
        // with the same result.
        if (minBelongDate == null) {
            return Collections.emptyMap();
        }

        // Walks day by day from the zero-time start day up to maxBelongDate inclusive and scans
        // every bill each day, so the cost grows with days times bills; days with no matching row
        // get no key.
        for (Date belongDate = WTCDateUtils.getZeroDate(minBelongDate); belongDate != null && maxBelongDate != null && belongDate.compareTo(maxBelongDate) <= 0; belongDate = HRDateTimeUtils.addDay(belongDate, 1L)) {
            List<Tuple<DynamicObject, DynamicObject>> dynamicObjectList = getBillGroupByBelongDate(belongDate, workApplyBills, belongDateKey, entryKey);
            if (CollectionUtils.isEmpty(dynamicObjectList)) {
                continue;
            }
            map.put(belongDate, dynamicObjectList);
        }
        // 通过人员分组
        Map<Date, Map<Long, List<Tuple<DynamicObject, DynamicObject>>>> personDateDy = Maps.newHashMapWithExpectedSize(16);
        map.forEach((key, value) -> {
            Map<Long, List<Tuple<DynamicObject, DynamicObject>>> dyTupleMap;
            // With isFilterOffNoPlan, rows whose start-time field is null are dropped before
            // grouping; if every row of a day is dropped, the day still gets an empty person map.
            if (isFilterOffNoPlan) {
                // item1 is the bill header and item2 the entry row; grouping keys on the header's
                // personid.id.
                dyTupleMap = value.stream().filter(ob -> ob.item2.getDate(startDateKey) != null).collect(Collectors.groupingBy(ob -> ob.item1.getLong("personid.id")));
            } else {
                dyTupleMap = value.stream().collect(Collectors.groupingBy(ob -> ob.item1.getLong("personid.id")));
            }

            personDateDy.put(key, dyTupleMap);
        });


        return personDateDy;
    }


    /**
     * 根据归属日期获取加班申请单 加班申请单单据头与加班分录信息
     * @param belongDate 归属日期
     * @param workApplyBills 加班申请单
     * @param belongDateKey 归属日期key
     * @param entryKey 子表key
     * @return 单据头与分录明细信息
     */
    private static List<Tuple<DynamicObject, DynamicObject>> getBillGroupByBelongDate(Date belongDate, List<DynamicObject> workApplyBills, String belongDateKey, String entryKey) {
        if (belongDate == null) {
            return Collections.emptyList();
        }
        // 返回结果：单据头 -》 加班分录行
        List<Tuple<DynamicObject, DynamicObject>> list = Lists.newArrayListWithExpectedSize(16);
        // The same entryKey is used for every bill, so all bills passed here must share one entry
        // layout.
        for (DynamicObject dynamicObject : workApplyBills) {
            //  从单据头获取 分录信息
            DynamicObjectCollection dynamicObjectCollection = dynamicObject.getDynamicObjectCollection(entryKey);
            //  筛选与日期一致的信息
            List<DynamicObject> belongDateDy = dynamicObjectCollection.stream().filter(ob -> ob.getDate(belongDateKey) != null && belongDate.compareTo(ob.getDate(belongDateKey)) == 0).collect(Collectors.toList());
            // 添加
            for (DynamicObject dy : belongDateDy) {
                // A bill with several rows on the same day yields one tuple per row, each sharing
                // the same header object.
                list.add(new Tuple<>(dynamicObject, dy));
            }
        }
        return list;
    }

    /**
     * 获取当前 人员日期加班信息
     *
     * @param entryList       加班申请单单据头与分录信息
     * @param entryWorkBills  上级审批单 单据头与分录数据
     * @param minBelongDate   当前归属日 始
     * @param maxBelongDate   当前归属日 止
     * @return 申请单据信息
     */
    public static Map<Date, Map<Long, List<Tuple<DynamicObject, DynamicObject>>>> getTupleByPersonAndBgDate(List<DynamicObject> entryList, DynamicObject[] entryWorkBills, Date minBelongDate, Date maxBelongDate, String applyType, boolean isFilterOffNoPlan) {
        // Merges the bills being processed with the already stored bills into one list. The entry
        // key, duty-day key and start-time key are resolved once from applyType and then used for
        // all of them.
        List<DynamicObject> dynamicObjectList = Lists.newArrayListWithExpectedSize(16);
        dynamicObjectList.addAll(entryList);
        // A null or empty entryWorkBills array leaves the list holding entryList alone.
        if (entryWorkBills != null && entryWorkBills.length > 0) {
            dynamicObjectList.addAll(Arrays.asList(entryWorkBills));
        }
        Map<String, String> entryInfoByType = OTApplyBillAssemblyResultService.getEntryInfoByType(applyType);
        return getBillGroupByPersonAndDate(minBelongDate, maxBelongDate, entryInfoByType.get(OTApplyBillAssemblyResultService.DUTY_DAY_NAME), entryInfoByType.get(OTApplyBillAssemblyResultService.ENTRY_NAME), dynamicObjectList, isFilterOffNoPlan, entryInfoByType.get(OTApplyBillAssemblyResultService.START_TIME_NAME));
    }


    /**
     * 校验单据内 分录行 时间段冲突情况
     *
     * @param index 当前分录序号
     * @return 校验结果
     */
    public static boolean checkOtBillInSideRespect(DynamicObject dynamicObject, int index) {
        // True means no overlap was found; a null bill returns false, the same answer as an
        // overlap.
        if (dynamicObject == null) {
            return false;
        }
        String otApplyType = dynamicObject.getString("otapplytype");
        Map<String, String> entryInfoByType = OTApplyBillAssemblyResultService.getEntryInfoByType(otApplyType);
        String entryKey = entryInfoByType.get(OTApplyBillAssemblyResultService.ENTRY_NAME);
        String startDateKey = entryInfoByType.get(OTApplyBillAssemblyResultService.START_TIME_NAME);
        String endDateKey = entryInfoByType.get(OTApplyBillAssemblyResultService.END_TIME_NAME);

        DynamicObjectCollection dyCollection = dynamicObject.getDynamicObjectCollection(entryKey);
        // An empty collection, an index beyond the last row, or a checked row lacking a start or
        // end time all count as passing.
        if (CollectionUtils.isEmpty(dyCollection)) {
            return true;
        }
        if (dyCollection.size() < index + 1) {
            return true;
        }
        // 校验空间碰撞
        DynamicObject checkEntryDy = dyCollection.get(index);

        Date checkStartDate = checkEntryDy.getDate(startDateKey);
        Date checkEndDate = checkEntryDy.getDate(endDateKey);
        if (checkStartDate == null || checkEndDate == null) {
            return true;
        }
        // Compares the row at index with every other row and stops at the first overlap, skipping
        // rows with a missing time. Example: rows 18:00–20:00 and 19:00–21:00 with index 0 fail,
        // since 19:00 falls inside 18:00–20:00.
        for (int checkIndex = 0; checkIndex < dyCollection.size(); checkIndex++) {
            if (checkIndex == index) {
                continue;
            }
            DynamicObject entryDy = dyCollection.get(checkIndex);
            Date startDate = entryDy.getDate(startDateKey);
            Date endDate = entryDy.getDate(endDateKey);
            if (startDate == null || endDate == null) {
                continue;
            }
            boolean isError = inTimeBucketNotEquals(checkStartDate, checkEndDate, startDate, endDate);
            if (isError) {
                return false;
            }
        }
        return true;
    }


    /**
     * 比较前后时间段 头尾不相接
     *
     * @param startTime       前时间段 始
     * @param endTime         前时间段 止
     * @param verifyStartTime 后时间段 始
     * @param verifyEndTime   后时间段 止
     * @return 比较结果
     */
    private static boolean inTimeBucketNotEquals(Date startTime, Date endTime, Date verifyStartTime, Date verifyEndTime) {
        // Tests each of the four endpoints against the other range with betweenDayNotEquals and
        // adds an explicit clause for identical ranges, so two rows with the same start and end
        // always count as overlapping.
        return WTCDateUtils.betweenDayNotEquals(verifyStartTime, startTime, endTime)
                || WTCDateUtils.betweenDayNotEquals(verifyEndTime, startTime, endTime)
                || WTCDateUtils.betweenDayNotEquals(startTime, verifyStartTime, verifyEndTime)
                || WTCDateUtils.betweenDayNotEquals(endTime, verifyStartTime, verifyEndTime)
                || (startTime.getTime() == verifyStartTime.getTime() && endTime.getTime() == verifyEndTime.getTime());
    }


    /**
     * 当前始终返回空集合
     */
    public static Map<Long, List<VaValidateTimeRspModel>> getVaBucket(List<DynamicObject> otBillDys, List<Tuples.Tuple2<DutyShift, Shift>> shiftInfo) {
        return Collections.emptyMap();
    }

    /**
     * 获取明细加班申请单内已存在的时间桶，用于判断失效的时间桶
     *
     * @param applyBills 申请单信息
     */
    public static List<OtTimeBucket> getExistTimeBucketByScDy(List<DynamicObject> applyBills) {
        // Builds one bucket per row of the OT_SC entry collection, tagged OT with the bill number,
        // bill id and person; a bill without a person gives person id 0.
        if (CollectionUtils.isEmpty(applyBills)) {
            return Collections.emptyList();
        }
        List<OtTimeBucket> result = Lists.newArrayListWithExpectedSize(applyBills.size());
        for (DynamicObject dynamicObject : applyBills) {
            String billNo = dynamicObject.getString("billno");
            long billId = dynamicObject.getLong("id");
            DynamicObject personDy = dynamicObject.getDynamicObject("personid");
            long personId = personDy == null ? 0L : personDy.getLong("id");
            DynamicObjectCollection entryColl = dynamicObject.getDynamicObjectCollection(OtApplyTypeEnum.OT_SC.getCode());
            for (int index = 0; index < entryColl.size(); index++) {
                DynamicObject entryDy = entryColl.get(index);
                OtTimeBucket otTimeBucket = new OtTimeBucket();
                // checkingIndex is the row's position within its bill's entry collection.
                otTimeBucket.setCheckingIndex(index);
                otTimeBucket.setBillBucketEnum(BillBucketEnum.OT);
                otTimeBucket.setBillNo(billNo);
                otTimeBucket.setBillId(billId);
                otTimeBucket.setPresonId(personId);
                otTimeBucket.setId(entryDy.getLong("id"));
                Date startTime = entryDy.getDate("otdstarttime");
                Date endTime = entryDy.getDate("otdendtime");
                // Rows lacking either time are still added, with no start or end set, unlike
                // getExistTimeBucketBySdDy, which drops them.
                if (startTime != null && endTime != null) {
                    otTimeBucket.setStartTime(WTCDateUtils.toLocalDateTime(startTime));
                    otTimeBucket.setEndTime(WTCDateUtils.toLocalDateTime(endTime));
                }
                result.add(otTimeBucket);
            }
        }
        return result;
    }

    /**
     * 获取按时长的加班申请单内已存在的时间桶，用于判断失效的时间桶
     *
     * @param applyBills 申请单信息
     */
    public static List<OtTimeBucket> getExistTimeBucketBySdDy(List<DynamicObject> applyBills) {
        // Same as getExistTimeBucketByScDy but reads the OT_SD collection and its otstartdate and
        // otenddate fields.
        if (CollectionUtils.isEmpty(applyBills)) {
            return Collections.emptyList();
        }
        List<OtTimeBucket> result = Lists.newArrayListWithExpectedSize(applyBills.size());
        for (DynamicObject dynamicObject : applyBills) {
            String billNo = dynamicObject.getString("billno");
            long billId = dynamicObject.getLong("id");
            DynamicObject personDy = dynamicObject.getDynamicObject("personid");
            long personId = personDy == null ? 0L : personDy.getLong("id");
            DynamicObjectCollection entryColl = dynamicObject.getDynamicObjectCollection(OtApplyTypeEnum.OT_SD.getCode());
            for (int index = 0; index < entryColl.size(); index++) {
                OtTimeBucket otTimeBucket = new OtTimeBucket();
                DynamicObject entryDy = entryColl.get(index);
                otTimeBucket.setBillBucketEnum(BillBucketEnum.OT);
                otTimeBucket.setBillNo(billNo);
                otTimeBucket.setBillId(billId);
                otTimeBucket.setPresonId(personId);
                otTimeBucket.setId(entryDy.getLong("id"));
                Date startTime = entryDy.getDate("otstartdate");
                Date endTime = entryDy.getDate("otenddate");
                // The index counts every row, including skipped ones, so checkingIndex values in
                // the result can have gaps.
                otTimeBucket.setCheckingIndex(index);
                if (startTime != null && endTime != null) {
                    otTimeBucket.setStartTime(WTCDateUtils.toLocalDateTime(startTime));
                    otTimeBucket.setEndTime(WTCDateUtils.toLocalDateTime(endTime));
                } else {
                    LOG.warn("按时长申请的单据异常，开始时间与结束时间不能为空。");
                    // Rows missing either time are logged and left out of the result.
                    continue;
                }
                result.add(otTimeBucket);
            }
        }
        return result;
    }

    /**
     * Converts one person's leave validation results into VA-tagged buckets; the person id comes
     * from the argument, not from the models.
     */
    public static List<OtTimeBucket> getVaBucket(long personId, List<VaValidateTimeRspModel> vaValidateTimeRspModels) {
        if (CollectionUtils.isEmpty(vaValidateTimeRspModels)) {
            return Collections.emptyList();
        }
        List<OtTimeBucket> result = Lists.newArrayListWithExpectedSize(vaValidateTimeRspModels.size());
        for (VaValidateTimeRspModel vaValidateTimeRspModel : vaValidateTimeRspModels) {
            OtTimeBucket otTimeBucket = new OtTimeBucket();
            otTimeBucket.setStartTime(WTCDateUtils.toLocalDateTime(vaValidateTimeRspModel.getStartDate()));
            otTimeBucket.setEndTime(WTCDateUtils.toLocalDateTime(vaValidateTimeRspModel.getEndDate()));
            otTimeBucket.setPresonId(personId);
            otTimeBucket.setBillId(vaValidateTimeRspModel.getBillId());
            otTimeBucket.setBillNo(vaValidateTimeRspModel.getBillNo());
            otTimeBucket.setBillBucketEnum(BillBucketEnum.VA);
            // workTime is set from the duty shift's roster date only when a duty shift is
            // attached; entry id and checkingIndex stay unset.
            if (vaValidateTimeRspModel.getDutyShift() != null) {

                otTimeBucket.setWorkTime(WTCDateUtils.toLocalDateTime(vaValidateTimeRspModel.getDutyShift().getRosterDate()));
            }

            result.add(otTimeBucket);
        }
        return result;
    }


    /**
     * 获取自定义加班日期限制
     *
     * @param startTime       开始时间
     * @param endTime         结束时间
     * @param shiftInfoList   排班数据
     * @param exceptionalDate 生效例外规则日期
     * @return 结果
     */
    public static List<Date> allowAdjustmentOtDate(Date startTime, Date endTime, List<Tuple<DutyShift, Shift>> shiftInfoList, Set<Date> exceptionalDate) {
        // Without shift data nothing can be matched, so an empty list returns before
        // exceptionalDate is added.
        if (CollectionUtils.isEmpty(shiftInfoList)) {
            LOG.warn("UnifyEntryDutyDateOtService_getCustomDutyDate 排班数据为空");
            return Collections.emptyList();
        }
        if (startTime == null || endTime == null) {
            LOG.warn("UnifyEntryDutyDateOtService_getCustomDutyDate 开始时间与结束时间为空，startTime = {},endTime = {}", startTime, endTime);
        }
        // Sorts a copy, so the caller's list keeps its order. Rows without a duty shift or roster
        // date take WTCDateUtils.getMinEndDate() as their sort key.
        List<Tuple<DutyShift, Shift>> shiftInfoListAfterSort = Lists.newArrayList(shiftInfoList);
        // 按排班日期升序，缺少排班日期的使用默认日期比较
        shiftInfoListAfterSort.sort(new Comparator<Tuple<DutyShift, Shift>>() {
            @Override
            public int compare(Tuple<DutyShift, Shift> o1, Tuple<DutyShift, Shift> o2) {
                Date o1Date = WTCDateUtils.getMinEndDate();
                Date o2Date = WTCDateUtils.getMinEndDate();
                if (o1.item1 != null && o1.item1.getRosterDate() != null) {
                    o1Date = o1.item1.getRosterDate();
                }
                if (o2.item1 != null && o2.item1.getRosterDate() != null) {
                    o2Date = o2.item1.getRosterDate();
                }
                return o1Date.compareTo(o2Date);
            }
        });
        Date startDayStartTime = WTCDateUtils.getDayStartTime(startTime);
        Date endDayStartTime = WTCDateUtils.getDayStartTime(endTime);
        // 仅计算 加班申请日期前一天  当前申请的日期   申请日期后一天
        Set<String> effectShiftDate = Sets.newHashSet(HRDateTimeUtils.format(startDayStartTime, "yyyy-MM-dd"), HRDateTimeUtils.format(endDayStartTime, "yyyy-MM-dd"), HRDateTimeUtils.format(WTCDateUtils.addDays(startDayStartTime, -1), "yyyy-MM-dd"), HRDateTimeUtils.format(WTCDateUtils.addDays(endDayStartTime, 1), "yyyy-MM-dd"));
        List<Tuple<DutyShift, Shift>> effectShift = Lists.newArrayListWithExpectedSize(effectShiftDate.size());
        List<Tuple<Date, Date>> effectShiftWithTime = Lists.newArrayListWithExpectedSize(effectShiftDate.size());
        for (Tuple<DutyShift, Shift> shiftInfo : shiftInfoListAfterSort) {
            DutyShift dutyShift = shiftInfo.item1;
            if (dutyShift == null || dutyShift.getRosterDate() == null) {
                continue;
            }
            // Only shifts rostered on those days are kept. For each kept shift that has shift
            // details, a span is recorded from the first detail's start to the last detail's end.
            if (effectShiftDate.contains(HRDateTimeUtils.format(dutyShift.getRosterDate(), "yyyy-MM-dd"))) {
                effectShift.add(shiftInfo);
                List<Tuples.Tuple3<String, Date, Date>> shiftDetailAbsoluteTime = OtUnifyBillCommonHelper.getShiftDetailAbsoluteTime(dutyShift, shiftInfo.item2);
                if (CollectionUtils.isNotEmpty(shiftDetailAbsoluteTime)) {
                    effectShiftWithTime.add(new Tuple<>(shiftDetailAbsoluteTime.get(0).item2, shiftDetailAbsoluteTime.get(shiftDetailAbsoluteTime.size() - 1).item3));
                }
            }
        }
        List<Date> result = new ArrayList<>(10);
        // Three cases are tried in order. A same-day request on an off, non-planned day that
        // overlaps no span gets the day before, the start day and the day after. A request outside
        // every span gets the roster dates of the nearest shifts before and after. Any other
        // request gets the roster date of the first shift it overlaps.
        if (inNoPlanShift(effectShift, effectShiftWithTime, startTime, endTime)) {
            result = Lists.newArrayList(WTCDateUtils.addDays(startDayStartTime, -1), startDayStartTime, WTCDateUtils.addDays(startDayStartTime, 1));
        } else if (!crossShift(startTime, endTime, effectShiftWithTime)) {
            result = notInShift(effectShift, startTime, endTime);
        } else {
            result = inShift(effectShift, startTime, endTime);
        }
        // An empty result from any branch is an error; this also keeps addAll below from running
        // on the immutable empty list that inShift can return.
        if (CollectionUtils.isEmpty(result)) {
            throw new KDBizException(ResManager.loadKDString("无法匹配自定义加班日期限制。", "OTApplyUtil_0", "wtc-wtom-business", new Object[0]));
        }
        // Exceptional dates are appended after the computed ones without removing duplicates, so
        // the list can hold the same day twice.
        result.addAll(exceptionalDate);
        return result;
    }

    private static boolean inNoPlanShift(List<Tuple<DutyShift, Shift>> effectShift, List<Tuple<Date, Date>> effectShiftWithTime, Date startTime, Date endTime) {
        // Only a request that starts and ends on the same calendar day can qualify.
        String startDayStr = HRDateTimeUtils.format(startTime, "yyyy-MM-dd");
        String endDayStr = HRDateTimeUtils.format(endTime, "yyyy-MM-dd");
        // 同一天 非排班
        if (!HRStringUtils.equals(startDayStr, endDayStr)) {
            return false;
        }
        for (Tuple<DutyShift, Shift> dutyShiftShiftTuple : effectShift) {
            DutyShift dutyShift = dutyShiftShiftTuple.item1;
            if (dutyShift == null || dutyShift.getRosterDate() == null) {
                continue;
            }
            // 申请日期与排班日期为同一天
            if (endDayStr.equals(HRDateTimeUtils.format(dutyShift.getRosterDate(), "yyyy-MM-dd"))) {
                // A match needs a shift rostered on that day that is off and flagged non-planned,
                // and the request must overlap none of the collected spans. The span check does
                // not depend on the loop, so it gives the same answer for every matching shift.
                if (dutyShiftShiftTuple.item2.isOff() && dutyShiftShiftTuple.item2.getOffNonPlan()) {
                    if (!crossShift(startTime, endTime, effectShiftWithTime)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static List<Date> notInShift(List<Tuple<DutyShift, Shift>> effectShift, Date startTime, Date endTime) {
        List<Date> result = new ArrayList<>(10);
        Tuple<DutyShift, Shift> beforeShift = null;
        Tuple<DutyShift, Shift> afterShift = null;
        for (Tuple<DutyShift, Shift> shiftTuple : effectShift) {
            DutyShift dutyShift = shiftTuple.item1;
            Shift shift = shiftTuple.item2;
            // getRosterDate is called without a null check on dutyShift; this holds because
            // effectShift only receives tuples that carry a duty shift and a roster date.
            Date rosterDate = dutyShift.getRosterDate();
            // A candidate for the shift before is an off, non-planned day rostered on or before
            // the request's start day, or a shift whose last detail ends no later than startTime;
            // the latest roster date among the candidates wins.
            if (shift.isOff() && shift.getOffNonPlan() && rosterDate != null && !rosterDate.after(WTCDateUtils.getDayBegin(startTime))) {
                beforeShift = getOlderOrBefore(beforeShift, shiftTuple, true);

            } else {
                List<Tuples.Tuple3<String, Date, Date>> shiftDetailAbsoluteTime = OtUnifyBillCommonHelper.getShiftDetailAbsoluteTime(dutyShift, shift);
                if (CollectionUtils.isNotEmpty(shiftDetailAbsoluteTime)) {
                    Date shiftLast = shiftDetailAbsoluteTime.get(shiftDetailAbsoluteTime.size() - 1).item3;
                    if (!shiftLast.after(startTime)) {
                        beforeShift = getOlderOrBefore(beforeShift, shiftTuple, true);
                    }
                }
            }
            // The shift after is found the same way from the other side: an off, non-planned day
            // on or after the end day, or a shift whose first detail starts no earlier than
            // endTime; the earliest roster date wins. Example: a 20:00–22:00 request on day D with
            // 09:00–18:00 shifts on days D-1, D and D+1 gives before D and after D+1.
            if (shift.isOff() && shift.getOffNonPlan() && rosterDate != null && !rosterDate.before(WTCDateUtils.getDayBegin(endTime))) {
                afterShift = getOlderOrBefore(afterShift, shiftTuple, false);
            } else {
                List<Tuples.Tuple3<String, Date, Date>> shiftDetailAbsoluteTime = OtUnifyBillCommonHelper.getShiftDetailAbsoluteTime(dutyShift, shift);
                if (CollectionUtils.isNotEmpty(shiftDetailAbsoluteTime)) {
                    Date shiftFirst = shiftDetailAbsoluteTime.get(0).item2;
                    if (!shiftFirst.before(endTime)) {
                        afterShift = getOlderOrBefore(afterShift, shiftTuple, false);
                    }
                }
            }
        }

        // Both sides must be found; otherwise the request cannot be placed between two shifts, and
        // an exception is raised.
        if (beforeShift == null || afterShift == null) {
            throw new KDBizException(ResManager.loadKDString("无法匹配前后班次。", "OTApplyUtil_1", "wtc-wtom-business", new Object[0]));
        }
        if (beforeShift.item1 != null && beforeShift.item1.getRosterDate() != null) {
            result.add(beforeShift.item1.getRosterDate());
        }
        if (afterShift.item1 != null && afterShift.item1.getRosterDate() != null) {
            result.add(afterShift.item1.getRosterDate());
        }
        return result;
    }

    private static List<Date> inShift(List<Tuple<DutyShift, Shift>> effectShift, Date startTime, Date endTime) {
        // Shifts are tried in roster-date order and the first detail that overlaps the request
        // decides; a shift without a roster date is passed over even when it overlaps, and a
        // detail with null times makes isCross raise an exception.
        for (Tuple<DutyShift, Shift> dutyShiftShiftTuple : effectShift) {
            List<Tuples.Tuple3<String, Date, Date>> shiftInfo = OtUnifyBillCommonHelper.getShiftDetailAbsoluteTime(dutyShiftShiftTuple.item1, dutyShiftShiftTuple.item2);
            for (Tuples.Tuple3<String, Date, Date> shiftInfoWithTime : shiftInfo) {
                if (isCross(startTime, endTime, shiftInfoWithTime.item2, shiftInfoWithTime.item3)) {
                    if (dutyShiftShiftTuple.item1 != null && dutyShiftShiftTuple.item1.getRosterDate() != null) {
                        return Lists.newArrayList(dutyShiftShiftTuple.item1.getRosterDate());
                    }
                }
            }
        }
        return Collections.emptyList();
    }

    /**
     * Spans with a missing bound are skipped here, whereas isCross itself raises an exception on
     * null times.
     */
    private static boolean crossShift(Date startTime, Date endTime, List<Tuple<Date, Date>> effectShiftWithTime) {
        for (Tuple<Date, Date> shiftWithTime : effectShiftWithTime) {
            if (shiftWithTime.item1 == null || shiftWithTime.item2 == null) {
                continue;
            }
            if (isCross(startTime, endTime, shiftWithTime.item1, shiftWithTime.item2)) {
                return true;
            }
        }
        return false;
    }

    /**
     * With isOlder true it returns the tuple with the later roster date, with false the earlier
     * one. On a tie, or when second lacks a date, first is kept; a first without a date is always
     * replaced by second. Example: days 3 and 5 with isOlder true give day 5.
     */
    private static Tuple<DutyShift, Shift> getOlderOrBefore(Tuple<DutyShift, Shift> first, Tuple<DutyShift, Shift> second, boolean isOlder) {
        if (first == null || first.item1 == null || first.item1.getRosterDate() == null) {
            return second;
        }
        if (second == null || second.item1 == null || second.item1.getRosterDate() == null) {
            return first;
        }
        Date o1Date = WTCDateUtils.getMinEndDate();
        Date o2Date = WTCDateUtils.getMinEndDate();
        if (first.item1.getRosterDate() != null) {
            o1Date = first.item1.getRosterDate();
        }

        if (second.item1.getRosterDate() != null) {
            o2Date = second.item1.getRosterDate();
        }
        if (isOlder && o2Date.after(o1Date)) {
            return second;
        }
        if (!isOlder && o2Date.before(o1Date)) {
            return second;
        }


        return first;
    }

    /**
     * 判断是否存在交叉情况
     *
     * @param otStartTime    加班开始时间
     * @param otEndTime      加班结束时间
     * @param shiftStartTime 班次开始时间
     * @param shiftEndTime   班次结束时间
     * @return 比对结果
     */
    private static boolean isCross(Date otStartTime, Date otEndTime, Date shiftStartTime, Date shiftEndTime) {
        // Unlike crossShift, a null time here is a business error rather than a skip.
        if (otStartTime == null || otEndTime == null || shiftStartTime == null || shiftEndTime == null) {
            throw new KDBizException(ResManager.loadKDString("加班时段或班次时间不允许为空。", "OTApplyUtil_2", "wtc-wtom-business", new Object[0]));
        }
        // Same four-endpoint test plus exact-match clause as inTimeBucketNotEquals, so identical
        // ranges always cross.
        return WTCDateUtils.betweenDayNotEquals(otStartTime, shiftStartTime, shiftEndTime)
                || WTCDateUtils.betweenDayNotEquals(otEndTime, shiftStartTime, shiftEndTime)
                || WTCDateUtils.betweenDayNotEquals(shiftStartTime, otStartTime, otEndTime)
                || WTCDateUtils.betweenDayNotEquals(shiftEndTime, otStartTime, otEndTime)
                || (otStartTime.getTime() == shiftStartTime.getTime() && otEndTime.getTime() == shiftEndTime.getTime());
    }

    /**
     * 合并两条时间区间 重复校验通过后 重复部分
     *
     * @param verifyStart 基准 始
     * @param verifyEnd   基准 止
     * @param compareStart 待合并 始
     * @param compareEnd   待合并 止
     * @return result 是否有效(存在重叠),合并后为待验证时段,待合并时段 或者 待合并时段,合并后待验证时段
     */
    public static Tuples.Tuple3<Boolean, Date, Date> repeatTime(Date verifyStart, Date verifyEnd, Date compareStart, Date compareEnd) {
        // Any null bound means no overlap, returned as false with null start and end.
        if (verifyStart == null
                || verifyEnd == null
                || compareStart == null
                || compareEnd == null) {
            return  new Tuples.Tuple3<>(Boolean.FALSE, null, null);
        }
        // 待验证起止和规则起止一致
        if (verifyStart.equals(compareStart) && verifyEnd.equals(compareEnd)) {
            return new Tuples.Tuple3<>(Boolean.TRUE, verifyStart, verifyEnd);
        }
        // 待验证开始时间等于规则开始时间,且规则结束时间不晚于待验证结束时间
        else if (compareStart.equals(verifyStart) && !compareEnd.after(verifyEnd)) {
            return new Tuples.Tuple3<>(Boolean.TRUE, compareStart, compareEnd);
        }
        // 待验证开始时间等于规则开始时间,且规则结束时间晚于待验证结束时间
        else if (compareStart.equals(verifyStart) && compareEnd.after(verifyEnd)) {
            return new Tuples.Tuple3<>(Boolean.TRUE, compareStart, verifyEnd);
        }
        // 规则连续情况排除
        else if (compareStart.equals(verifyEnd)) {

            return new Tuples.Tuple3<>(Boolean.FALSE, null, null);
        }
        else if (compareEnd.equals(verifyStart)) {

            return new Tuples.Tuple3<>(Boolean.FALSE, null, null);
        }
        // 规则结束时间等于待验证结束时间、规则开始时间不早于待验证开始时间
        else if (compareEnd.equals(verifyEnd) && !compareStart.before(verifyStart)) {
            return new Tuples.Tuple3<>(Boolean.TRUE, compareStart, compareEnd);
        }
        // 规则结束时间等待于待验证结束时间,且规则开始时间小于待验证开始时间
        else if (compareEnd.equals(verifyEnd) && compareStart.before(verifyStart)) {
            return new Tuples.Tuple3<>(Boolean.TRUE, verifyStart, compareEnd);
        }
        // 规则起点在 待验证起始之间,尾部不相同不连续
        else if (WTCDateUtils.betweenTimeEquals(compareStart, verifyStart, verifyEnd) && !compareEnd.before(verifyEnd) && compareStart.compareTo(verifyEnd) != 0) {
            return new Tuples.Tuple3<>(Boolean.TRUE, compareStart, verifyEnd);
        }
        // 规则起点在 待验证起始之间, 规则尾部在 待验证尾部之前  待验证区间包含规则区间
        else if (WTCDateUtils.betweenTimeEquals(compareStart, verifyStart, verifyEnd) && compareEnd.before(verifyEnd)) {
            return new Tuples.Tuple3<>(Boolean.TRUE, compareStart, compareEnd);
        }
        // 规则起点在待验证开始之前, 有效终点在待验证起止之间
        else if (compareStart.before(verifyStart) && WTCDateUtils.betweenTimeEquals(compareEnd, verifyStart, verifyEnd) && compareEnd.compareTo(verifyEnd) != 0) {
            return new Tuples.Tuple3<>(Boolean.TRUE, verifyStart, compareEnd);
        }
        // 规则开始与结束均在 待验证加班之前
        else if (compareStart.before(verifyStart) && compareEnd.before(verifyStart)) {
            return new Tuples.Tuple3<>(Boolean.FALSE, null, null);
        }
        // 规则开始时间在待验证开始之前,且 有效结束时间在待验证结束之后
        else if (compareStart.before(verifyStart) && compareEnd.after(verifyEnd)) {
            return new Tuples.Tuple3<>(Boolean.TRUE, verifyStart, verifyEnd);
        }

        else if (compareStart.after(verifyEnd)) {
            return new Tuples.Tuple3<>(Boolean.FALSE, null, null);
        }

        // Reaching here means no listed case matched the four bounds, which is raised as a
        // business error.
        throw new KDBizException(ResManager.loadKDString("无法匹配重叠情况。", "OtTimeRepeatedService_0", "wtc-wtom-business", new Object[0]));
    }


    /**
     * 合并连续时间段
     * @param oriTimeLineList 原始时间轴
     * @return 结果
     */
    public static List<Tuples.Tuple2<Date, Date>> mergeAndSplitContinuousTime(List<Tuples.Tuple2<Date, Date>> oriTimeLineList) {
        // Null or empty input gives an empty list.
        if (CollectionUtils.isEmpty(oriTimeLineList)) {
            return Collections.emptyList();
        }
        // Works on a sorted copy, so the caller's list is not reordered.
        List<Tuples.Tuple2<Date, Date>> oriTimeLineListCopy = Lists.newArrayList(oriTimeLineList);
        sortTime(oriTimeLineListCopy);
        List<Tuples.Tuple2<Date, Date>> oriTimeLineListNew = new ArrayList<>(10);
        // Each interval spanning more than one day is replaced by per-day pieces cut at midnight;
        // same-day intervals stay as they are.
        for (Iterator<Tuples.Tuple2<Date, Date>> iterator = oriTimeLineListCopy.iterator(); iterator.hasNext();) {
            Tuples.Tuple2<Date, Date> oriTimeLine = iterator.next();
            Date repeatStart = oriTimeLine.item1;
            Date repeatEnd = oriTimeLine.item2;
            Date repeatStartBeginDay = WTCDateUtils.getDayStart(repeatStart);
            Date repeatEndBeginDay = WTCDateUtils.getDayStart(repeatEnd);
            // 同一天无需拆分
            if (repeatStartBeginDay.compareTo(repeatEndBeginDay) == 0) {
                continue;
            }
            // 跨天
            List<Date> dateRange = WTCDateUtils.getDateRange(repeatStartBeginDay, repeatEndBeginDay);
            for (Date date : dateRange) {
                // 起始日期
                if (date.compareTo(repeatStartBeginDay) == 0) {
                    // The first day's piece runs from the original start to the next midnight, the
                    // last day's piece from that day's start to the original end, and each day in
                    // between becomes a whole day.
                    oriTimeLineListNew.add(new Tuples.Tuple2<>(repeatStart, HRDateTimeUtils.addDay(date, 1L)));
                    continue;
                }
                // 结束日期
                if (date.compareTo(repeatEndBeginDay) == 0) {
                    oriTimeLineListNew.add(new Tuples.Tuple2<>(repeatEndBeginDay, repeatEnd));
                    continue;
                }
                // 除去首尾 的中间日期
                oriTimeLineListNew.add(new Tuples.Tuple2<>(date, HRDateTimeUtils.addDay(date, 1L)));
            }
            // Removing through the iterator lets the copy shrink while it is walked; the new
            // pieces are held in a separate list and added after the loop, since adding during the
            // walk would break the iterator.
            iterator.remove();
        }
        oriTimeLineListCopy.addAll(oriTimeLineListNew);
        // Re-sorting puts the pieces back in start order, which getContinuousTime relies on to
        // join neighbours.
        sortTime(oriTimeLineListCopy);
        List<Tuples.Tuple2<Date, Date>> handleResult = Lists.newArrayListWithExpectedSize(oriTimeLineList.size());
        int checkLineIndex = 0;
        // Example: 22:00 on day 1 to 03:00 on day 2, plus 03:00 to 05:00 on day 2, become
        // 22:00–00:00 on day 1 and 00:00–05:00 on day 2; the first piece stays alone because it
        // ends at midnight.
        while (checkLineIndex < oriTimeLineListCopy.size()) {
            Tuples.Tuple3<Date, Date, Integer> continuousTime = getContinuousTime(oriTimeLineListCopy, checkLineIndex);
            Date dateStart = continuousTime.item1;
            Date dateEnd = continuousTime.item2;
            // 起止相同的时段不计入结果
            if (dateStart != null && !dateStart.equals(dateEnd)) {
                handleResult.add(new Tuples.Tuple2<>(dateStart, dateEnd));
            }

            // Resumes after the last interval that was joined, so each interval is used once.
            checkLineIndex = continuousTime.item3 + 1;
        }

        return handleResult;
    }

    private static Tuples.Tuple3<Date, Date, Integer> getContinuousTime(List<Tuples.Tuple2<Date, Date>> timeLineList, int startIndex) {
        // Returns the joined start, the joined end and the index of the last interval absorbed;
        // the last element of the list is returned alone.
        if (startIndex == timeLineList.size() - 1) {
            // 最后一个
            Tuples.Tuple2<Date, Date> lastInfo = timeLineList.get(timeLineList.size() - 1);
            return new Tuples.Tuple3<>(lastInfo.item1, lastInfo.item2, startIndex);
        }
        Tuples.Tuple2<Date, Date> startPoint = timeLineList.get(startIndex);
        Tuples.Tuple3<Date, Date, Integer> resultTimePoint = new Tuples.Tuple3<>(startPoint.item1, startPoint.item2, startIndex);
        Date lastPoint = resultTimePoint.item2;
        int index = startIndex + 1;
        while (index < timeLineList.size()) {
            // A chain ending at midnight is closed before looking further, so pieces never join
            // across a day boundary.
            if (lastPoint.compareTo(WTCDateUtils.getDayStart(lastPoint)) == 0) {
                // 为零点
                return resultTimePoint;
            }
            // Only exact end-to-start contact joins two intervals; overlapping intervals, or
            // intervals with a gap, end the chain and are returned separately.
            if (lastPoint.compareTo(timeLineList.get(index).item1) == 0) {
                resultTimePoint = new Tuples.Tuple3<>(resultTimePoint.item1, timeLineList.get(index).item2, index);
                lastPoint = resultTimePoint.item2;
            }
            else {
                return resultTimePoint;
            }
            index++;
        }

        return resultTimePoint;
    }

    /**
     * 根据开始时间进行排序
     * @param oriTimeLineListCopy 原集合
     */
    private static void sortTime(List<Tuples.Tuple2<Date, Date>> oriTimeLineListCopy) {
        // A null start makes the pair compare as equal, so such entries keep whatever order the
        // sort leaves them in.
        oriTimeLineListCopy.sort((o1, o2) -> {
            Date o1Start = o1.item1;
            Date o2Start = o2.item1;
            if (o1Start == null || o2Start == null) {
                return 0;
            }
            // 按两个时段的开始时间比较
            return o1Start.compareTo(o2Start);
        });
    }

}
