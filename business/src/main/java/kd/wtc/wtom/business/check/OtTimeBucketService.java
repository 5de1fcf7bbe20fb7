/*
 * Assigns concrete start and end times to the entries of the period-type overtime bills being
 * operated on. Each entry's required seconds are carved out of a time line built around its
 * overtime day, and any time already taken is excluded. getOtTimeBucketResult groups the operating
 * bills by person and collects that person's occupied buckets from stored period bills, duration
 * bills and leave. It then calls getOtTimeBucketByScEntryDy bill by bill, feeding each bill's
 * results back so later bills cannot reuse the same time. Per entry, getInitTimeLine builds the
 * window, getExistBucketByShift marks shift working segments as occupied, filterByExistTimeBucket
 * and splitTimeLine cut occupied spans out, and getEntryDyBucketResult takes the first free span
 * that is long enough.
 */
package kd.wtc.wtom.business.check;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.wtc.wtbs.business.model.worktimebucket.OtTimeBucket;
import kd.wtc.wtbs.business.model.worktimebucket.OtTimeBucketResult;
import kd.wtc.wtbs.business.util.signcard.SignCardHelper;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.enums.overwork.OtTimeBucketResultEnum;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.util.Tuples;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCSerializationUtils;
import kd.wtc.wtbs.wtabm.common.entity.VaValidateTimeRspModel;
import kd.wtc.wtbs.wtte.common.enums.OutWorkType;
import kd.wtc.wtom.business.OTApplyBillInitData;
import kd.wtc.wtom.business.OTApplyUtil;
import kd.wtc.wtom.business.unifybill.commonhelper.OtUnifyBillCommonHelper;
import kd.wtc.wtom.common.constants.OtApplyTypeEnum;
import kd.wtc.wtom.common.model.otapply.AttFileDutyDateShift;

/**
 * Holds no instance state, so one instance can serve repeated calls; everything a call needs
 * travels through parameters and local collections.
 */
public class OtTimeBucketService {
    private static final Log log = LogFactory.getLog(OtTimeBucketService.class);
    private static final Long MILLIS = 1000L;


    /**
     * Returns one result per bill entry, plus stored periods for frozen bills. The list is empty
     * when reqInfo or its init data is null, or when no operating period bill is left after
     * filtering. The stored period and duration arrays of the init data must be non-null, since
     * Arrays.asList and Lists.newArrayList reject a null array.
     */
    public List<OtTimeBucketResult> getOtTimeBucketResult(OtCalculateBucketReqInfo reqInfo){
        if(reqInfo == null){
            return Collections.emptyList();
        }
        //加班申请单初始化数据
        OTApplyBillInitData otApplyBillInitData = reqInfo.getOtApplyBillInitData();
        //考勤档案各日期的班次
        List<AttFileDutyDateShift> attFileDutyDateShifts = reqInfo.getAttFileDutyDateShifts();
        //按人员分组的休假时间
        Map<Long, List<VaValidateTimeRspModel>>  vaValidateTimeRspDtoMap = reqInfo.getVaValidateTimeRspDtoMap();
        if(otApplyBillInitData == null){
            return Collections.emptyList();
        }
        //不为空时只检查该单据
        DynamicObject onlyCheckOperatingDy = reqInfo.getOnlyCheckOperatingDy();

        //操作中的加班申请单（时段）
        List<DynamicObject> operatingScDyList = otApplyBillInitData.getScOperatingOtBillList();

        //用于后续数据过滤
        List<DynamicObject> finalOperatingScDyList = Lists.newArrayList(operatingScDyList);

        // With a single bill to check, every other operating period bill is dropped here, and the
        // operating duration bills are left out just below, so only stored duration bills count as
        // occupied time.
        if(onlyCheckOperatingDy != null){
            finalOperatingScDyList.removeIf(next -> next.getLong("id") != onlyCheckOperatingDy.getLong("id"));
        }

        if(CollectionUtils.isEmpty(finalOperatingScDyList)){
            log.info("OtTimeBucketService_getOtTimeBucketResult finalOperatingScDyList is null");
            return Collections.emptyList();
        }
        List<DynamicObject> finalOperatingSdDyList = new ArrayList<>(10);
        //只检查单个单据时，不加入操作中的时长单
        if(onlyCheckOperatingDy == null && CollectionUtils.isNotEmpty(otApplyBillInitData.getSdOperatingOtBillList())){
            //操作中的时长单
            finalOperatingSdDyList.addAll(otApplyBillInitData.getSdOperatingOtBillList());
        }
        //数据库中的加班申请单（时长）
        DynamicObject[] dbSdDyArr = otApplyBillInitData.getSdFromDBOtBillArr();

        // Stored duration bills are always counted as occupied, whether or not a single bill is
        // being checked.
        finalOperatingSdDyList.addAll(Arrays.asList(dbSdDyArr));


        //休息日的首次打卡点
        Map<String, Date> effectCardInfoForOff = getEffectCardInfo(attFileDutyDateShifts);

        DynamicObject[] dbScDyArr =otApplyBillInitData.getScFromDBOtBillArr();


        //状态为B、C、D的操作中单据不重新计算，按数据库中的单据处理
        List<DynamicObject> tripScDataFromOperating = new ArrayList<>(10);
        // Bills in status B, C or D are not recalculated. They leave the operating list, join the
        // stored bills as occupied time for the other bills of the same person, and are reported
        // at the end as successes with their existing periods. If the single bill being checked
        // has one of these statuses, no recalculation runs and only its stored periods come back.
        List<String> tripStatus = Lists.newArrayList("B","C","D");
        Iterator<DynamicObject> iterator = finalOperatingScDyList.iterator();
        while (iterator.hasNext()){
            DynamicObject operatingScDy = iterator.next();
            String status = operatingScDy.getString("billstatus");
            if(tripStatus.contains(status)){
                tripScDataFromOperating.add(operatingScDy);
                iterator.remove();
            }
        }


        //operating scdata
        Map<Long, List<DynamicObject>> personIdAndOperatingScDy = Lists.newArrayList(finalOperatingScDyList).stream()
                .collect(Collectors.groupingBy(scDy -> scDy.getLong("personid.id")));

        // Stored period bills plus the frozen B/C/D bills form each person's occupied period
        // bills. The operating bills grouped just above keep their list order inside each person,
        // so an earlier bill claims free time before a later one.
        List<DynamicObject> dbScDyList = Lists.newArrayList(dbScDyArr);
        dbScDyList.addAll(tripScDataFromOperating);
        Map<Long, List<DynamicObject>> personIdAndDBScDy = dbScDyList.stream()
                .collect(Collectors.groupingBy(scDy -> scDy.getLong("personid.id")));


        Map<Long, List<DynamicObject>> personIdAndAllSdDy = finalOperatingSdDyList.stream()
                .collect(Collectors.groupingBy(sdDy -> sdDy.getLong("personid.id")));

        // A null leave map is replaced by an empty one, so the lookup below yields null for every
        // person instead of throwing.
        if(vaValidateTimeRspDtoMap == null){
            vaValidateTimeRspDtoMap = new HashMap<>(16);
        }

        List<OtTimeBucketResult> result = new ArrayList<>(10);
        //遍历操作中的时段单据
        for (Map.Entry<Long, List<DynamicObject>> personIdAndScData : personIdAndOperatingScDy.entrySet()) {
            // Built fresh for each person, so occupied time never crosses persons. It keeps
            // growing as each bill of this person is processed.
            List<OtTimeBucket> allExistTimeBucket = new ArrayList<>(10);
            Long personId = personIdAndScData.getKey();
            //当前人员已有时段单的时间桶
            allExistTimeBucket.addAll(OTApplyUtil.getExistTimeBucketByScDy(personIdAndDBScDy.get(personId)));
            //当前人员时长单的时间桶
            allExistTimeBucket.addAll(OTApplyUtil.getExistTimeBucketBySdDy(personIdAndAllSdDy.get(personId)));

            //当前人员休假的时间桶
            allExistTimeBucket.addAll(OTApplyUtil.getVaBucket(personId,vaValidateTimeRspDtoMap.get(personId)));


            //当前人员待申请的加班申请单
            for (DynamicObject operatingScDy : personIdAndScData.getValue()) {
                // Every result is fed back, failed ones too. A failed bucket carries no start or
                // end time, and splitTimeLine passes over a bucket without both ends, so it blocks
                // nothing.
                List<OtTimeBucketResult> otTimeBucketByScEntryDy =
                        getOtTimeBucketByScEntryDy(operatingScDy, attFileDutyDateShifts, allExistTimeBucket, effectCardInfoForOff);
                result.addAll(otTimeBucketByScEntryDy);
                //将本单计算出的时间桶加入已有时间桶，供后续单据使用
                allExistTimeBucket.addAll(convert2TimeBucket(otTimeBucketByScEntryDy));
            }
        }

        //状态为B、C、D的单据直接按其已有时段返回成功结果
        for (DynamicObject dynamicObject : tripScDataFromOperating) {
            // These periods are returned as successes without any overlap check against other
            // bills.
            List<OtTimeBucket> existTimeBucketByScDy = OTApplyUtil.getExistTimeBucketByScDy(Lists.newArrayList(dynamicObject));
            if(WTCCollections.isNotEmpty(existTimeBucketByScDy)){
                for (OtTimeBucket otTimeBucket : existTimeBucketByScDy) {
                    result.add(OtTimeBucketResult.getSuccessResult(otTimeBucket));
                }
             }
        }


        return result;

    }

    /**
     * Maps file boId plus duty date to the first punch point on rest days. Only dates whose shift
     * is off are collected, but they are gathered across all files, so every person is queried for
     * every such date. For example, boId 12 with a date whose getTime() is 3456 is stored under
     * key "123456".
     */
    private Map<String,Date> getEffectCardInfo(List<AttFileDutyDateShift> attFileDutyDateShifts) {
        if(CollectionUtils.isEmpty(attFileDutyDateShifts)){
            return Collections.emptyMap();
        }
        Set<Long> attFileBoIdSet = Sets.newHashSetWithExpectedSize(attFileDutyDateShifts.size());
        Set<Date> shiftDateSet = Sets.newHashSetWithExpectedSize(attFileDutyDateShifts.size());
        for(AttFileDutyDateShift attFileDutyDateShift : attFileDutyDateShifts){
            attFileBoIdSet.add(attFileDutyDateShift.getAttFileBoId());
            // A row without a shift or with a working shift adds only its file boId, not its date.
            if(attFileDutyDateShift.getShift() !=null && attFileDutyDateShift.getShift().isOff()){
                shiftDateSet.add(attFileDutyDateShift.getDutyDate());
            }
        }


        // The current versions of the files are read only to learn which person owns each file
        // boId, because SignCardHelper is queried by person.
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam();
        //不需要鉴权
        attFileQueryParam.setAuthCheck(Boolean.FALSE);
        //只取当前版本
        attFileQueryParam.setBeCurrent(Boolean.TRUE);
        //不需要考虑状态
        attFileQueryParam.setAttStatus(null);
        //传入设置boId
        attFileQueryParam.setSetBoIds(attFileBoIdSet);
        //需要获取的字段
        attFileQueryParam.setProperties("attperson,boid");
        List<DynamicObject> attFileVersionList =
                AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);

        Map<Long,Set<Long>> personIdAndAttFileMap = Maps.newHashMapWithExpectedSize(attFileDutyDateShifts.size());
        for (DynamicObject attFileBoDy : attFileVersionList) {
            long personId = attFileBoDy.getLong("attperson");
            // Rows with no person value are skipped, so their files get no punch entries.
            if(personId == 0L){
                continue;
            }
            // One person may own several files, hence a set per person.
            Set<Long> attFileBoIdInPerson = personIdAndAttFileMap.computeIfAbsent(personId, key -> new HashSet<>(16));
            attFileBoIdInPerson.add(attFileBoDy.getLong("boid"));
        }

        Map<String,Date> result = Maps.newHashMapWithExpectedSize(shiftDateSet.size());

        for (Date shiftDate : shiftDateSet) {
            // One query per rest date covers all persons. Each person's punch point is then copied
            // to every file of that person, so a lookup by file boId and date finds it.
            Map<Long, Date> firstMap = SignCardHelper.getFirstSignPoint(personIdAndAttFileMap.keySet(), shiftDate);
            //同一人员的每个考勤档案都记录该人员的首次打卡点
            for (Map.Entry<Long, Date> personIdAndPoint : firstMap.entrySet()) {
                Set<Long> attFileBoIdInPerson = personIdAndAttFileMap.get(personIdAndPoint.getKey());
                attFileBoIdInPerson.forEach(attFileBoId->{
                    result.put(getCardPointKey(attFileBoId, shiftDate), personIdAndPoint.getValue());
                });
            }
        }
        return result;
    }

    /**
     * Strips results down to their buckets. Failed results still yield a bucket, one without start
     * and end times.
     */
    private List<OtTimeBucket> convert2TimeBucket(List<OtTimeBucketResult> otTimeBucketResults) {
        if(CollectionUtils.isEmpty(otTimeBucketResults)){
            return Collections.emptyList();
        }
        return otTimeBucketResults.stream()
                .map(OtTimeBucketResult::getOtTimeBucket)
                .collect(Collectors.toList());
    }


    /**
     * Assigns times to each entry of one period bill and returns one result per entry, in entry
     * order. Failures are NOT_ENOUGH_PARAM for a missing date or non-positive seconds,
     * FAIL_NOT_SHIFT when the overtime day has no shift, FAIL_NOT_PLAN_TIMEBUCKET when no window
     * can be built, and FAIL_NOT_ENOUGH_ENABLE_TIMEBUCKET when no free span is long enough.
     */
    private List<OtTimeBucketResult> getOtTimeBucketByScEntryDy(DynamicObject scOtDy,
                                                                List<AttFileDutyDateShift> attFileDutyDateShifts,
                                                                List<OtTimeBucket> existTimeBucket,
                                                                Map<String, Date> effectCardInfoForOff) {
        long personId = scOtDy.getLong("personid.id");
        long attFileBoId = scOtDy.getLong("attfile.id");
        long billId = scOtDy.getLong("id");
        DynamicObjectCollection entryColl = scOtDy.getDynamicObjectCollection(OtApplyTypeEnum.OT_SC.getCode());
        if(CollectionUtils.isEmpty(entryColl)){
            return Collections.emptyList();
        }
        List<OtTimeBucketResult> otTimeBucketResultList = Lists.newArrayListWithExpectedSize(entryColl.size());
        // A copy, so the entries of this bill block each other without changing the caller's list.
        // The caller adds this bill's results to its own list afterwards.
        List<OtTimeBucket> existTimeBucketTmp = Lists.newArrayList(existTimeBucket);

        for(int index = 0; index < entryColl.size(); index++){
            DynamicObject entryDy = entryColl.get(index);
            OtTimeBucket otTimeBucket = new OtTimeBucket();
            otTimeBucket.setPresonId(personId);
            // The entry's position in the entry collection identifies it within the result set.
            otTimeBucket.setCheckingIndex(index);
            otTimeBucket.setBillId(billId);
            otTimeBucket.setId(entryDy.getLong("id"));
            Date dutyDate = entryDy.getDate("otdate");
            int otTimeSec = entryDy.getInt("otdtime");

            // For example, an entry with otdtime 0 fails here with NOT_ENOUGH_PARAM, and no time
            // is assigned to it.
            if(dutyDate== null || otTimeSec <= 0){
                otTimeBucketResultList.add(OtTimeBucketResult.getFailResult(OtTimeBucketResultEnum.NOT_ENOUGH_PARAM,otTimeBucket));
                log.info("OtTimeBucketService_getOtTimeBucketByScEntryDy OtTimeBucketResultEnum.NOT_ENOUGH_PARAM");
                continue;
            }

            //获取加班日、次日、第三日的班次
            AttFileDutyDateShift dutyDateShiftInfo = filterShift(attFileBoId,dutyDate,attFileDutyDateShifts);
            // The next and after-next shifts may be null. The window-end helpers pick their rule
            // based on which of them exist.
            AttFileDutyDateShift nextDateShiftInfo = filterShift(attFileBoId,WTCDateUtils.addDays(dutyDate,1),attFileDutyDateShifts);
            AttFileDutyDateShift afterNextDateShiftInfo = filterShift(attFileBoId,WTCDateUtils.addDays(dutyDate,2),attFileDutyDateShifts);

            // Only the overtime day's own shift is required; without it no window can be built.
            if(dutyDateShiftInfo == null || dutyDateShiftInfo.getShift() == null){
                OtTimeBucketResult failResult = OtTimeBucketResult.getFailResult(OtTimeBucketResultEnum.FAIL_NOT_SHIFT, otTimeBucket);
                otTimeBucketResultList.add(failResult);
                log.info("OtTimeBucketService_getOtTimeBucketByScEntryDy OtTimeBucketResultEnum.FAIL_NOT_SHIFT");
                continue;
            }
            //获取时间桶剔除需要用的时段信息
            List<OtTimeBucket> existBucketEntryTmp = new ArrayList<>(10);

            // Working segments of all three days count as occupied. For example, a 09:00-18:00 day
            // segment inside the window is cut out, so overtime must fall outside it.
            existBucketEntryTmp.addAll(getExistBucketByShift(Lists.newArrayList(dutyDateShiftInfo, nextDateShiftInfo, afterNextDateShiftInfo)));

            existBucketEntryTmp.addAll(existTimeBucketTmp);

            // Start comes from the overtime day, via its first segment or rest-day punch point.
            // End comes from the following days' shifts.
            Tuples.Tuple2<LocalDateTime,LocalDateTime> initTimeLine = getInitTimeLine(dutyDateShiftInfo,nextDateShiftInfo,afterNextDateShiftInfo, effectCardInfoForOff);
            log.info("OtTimeBucketService_getOtTimeBucketByScEntryDy initTimeLine={}",initTimeLine);
            // A missing bound, such as a rest day without plan and with no punch, gives a result
            // built as a success whose code and message are then overwritten with
            // FAIL_NOT_PLAN_TIMEBUCKET. Its bucket keeps only the ids and workTime, with no start
            // or end.
            if(initTimeLine.item1 == null || initTimeLine.item2 == null){
                otTimeBucket.setBillId(billId);
                otTimeBucket.setId(entryDy.getLong("id"));
                otTimeBucket.setWorkTime(WTCDateUtils.toLocalDateTime(dutyDate));
                OtTimeBucketResult successResult = OtTimeBucketResult.getSuccessResult(otTimeBucket);
                successResult.setResultCode(OtTimeBucketResultEnum.FAIL_NOT_PLAN_TIMEBUCKET.getNumber());
                successResult.setResultMsg(OtTimeBucketResultEnum.FAIL_NOT_PLAN_TIMEBUCKET.getDesc());
                otTimeBucketResultList.add(successResult);
                log.info("OtTimeBucketService_getOtTimeBucketByScEntryDy OtTimeBucketResultEnum.FAIL_NOT_PLAN_TIMEBUCKET");
                continue;
            }
            TimeInfo timeInfo = new TimeInfo(initTimeLine.item1, initTimeLine.item2);
            //基于已存在的时间桶，剔除时间段，取出可以用的时间
            Tuples.Tuple2<Boolean, List<TimeInfo>> allCanUseTime = filterByExistTimeBucket(Lists.newArrayList(timeInfo), existBucketEntryTmp);
            if(log.isDebugEnabled()){
                log.info("OtTimeBucketService_getOtTimeBucketByScEntryDy timeInfo={},existBucketEntryTmp = {},allCanUseTime={}",
                        timeInfo,JSON.toJSONString(existBucketEntryTmp),JSON.toJSON(allCanUseTime));
            }
            log.info("OtTimeBucketService_getOtTimeBucketByScEntryDy timeInfo={},existBucketEntryTmp = {},allCanUseTime = {}",
                    timeInfo, existBucketEntryTmp,allCanUseTime.item2);
            // The bucket is chosen first-fit from the sorted free pieces and gets this entry's ids
            // and duty date.
            OtTimeBucketResult entryDyBucketResult = getEntryDyBucketResult(otTimeSec, allCanUseTime.item2, dutyDate,personId,billId,entryDy.getLong("id"));
            // The bucket is also appended to the bill-local occupied list, so the next entry of
            // the same bill cannot take this span. A failed bucket has no times and blocks
            // nothing.
            otTimeBucketResultList.add(entryDyBucketResult);
            //将此时段加入不可用时段，避免同一单据的多个分录重复使用同一时间段
            existTimeBucketTmp.add(entryDyBucketResult.getOtTimeBucket());
        }
        return otTimeBucketResultList;
    }


    /**
     * Turns each working day's shift segments into occupied buckets. Null rows, rows missing a
     * shift or duty shift, and off shifts add nothing.
     */
    private List<OtTimeBucket> getExistBucketByShift(List<AttFileDutyDateShift> attFileDutyDateShifts) {
        if(CollectionUtils.isEmpty(attFileDutyDateShifts)){
            return Collections.emptyList();
        }
        List<OtTimeBucket> result = new ArrayList<>(10);
        for (AttFileDutyDateShift attFileDutyDateShift : attFileDutyDateShifts) {
            if(attFileDutyDateShift == null){
                continue;
            }
            Shift shift = attFileDutyDateShift.getShift();
            DutyShift dutyShift = attFileDutyDateShift.getDutyShift();
            if(shift == null || dutyShift == null){
                continue;
            }
            if (log.isDebugEnabled()) {
                log.debug("shift.is off = {},dutyShift.date = {}", shift.isOff(), dutyShift.getRosterDate());
            }
            // Every rest day is skipped, including one with planned segments, so planned rest-day
            // time stays free for overtime.
            if(shift.isOff()){
                continue;
            }
            List<Tuples.Tuple3<String,Date,Date>> shiftDetailAbsoluteTime = OtUnifyBillCommonHelper.getShiftDetailAbsoluteTime(attFileDutyDateShift.getDutyShift(),attFileDutyDateShift.getShift());

            // Break and overtime segments are left free, so overtime may be placed in them; only
            // the remaining segment types block time.
            List<String> unVerifyTypeCodeList = Lists.newArrayList(OutWorkType.BREAK.code, OutWorkType.OT.code);
            for(Tuples.Tuple3<String,Date,Date> shiftInfo : shiftDetailAbsoluteTime){
                //休息时间和加班时间不应该被检查
                if(unVerifyTypeCodeList.contains(shiftInfo.item1)){
                    continue;
                }
                OtTimeBucket otTimeBucket = new OtTimeBucket();
                // A segment with a null bound yields a bucket missing that end, which
                // splitTimeLine treats as having no effect.
                if(shiftInfo.item2!=null){
                    otTimeBucket.setStartTime(WTCDateUtils.toLocalDateTime(shiftInfo.item2));
                }
                if(shiftInfo.item3!=null){
                    otTimeBucket.setEndTime(WTCDateUtils.toLocalDateTime(shiftInfo.item3));
                }
                result.add(otTimeBucket);
            }
        }
        log.info("OtTimeBucketService_getExistBucketByShift result={}",result);
        if(log.isDebugEnabled()){
            try {
                log.debug("OtTimeBucketService_getExistBucketByShift attFileDutyDateShifts={}", WTCSerializationUtils.toJsonString(attFileDutyDateShifts));
            }catch (Exception e){
                log.debug("OtTimeBucketService_getExistBucketByShift attFileDutyDateShifts to json error");
            }
        }
        return result;
    }

    /**
     * First-fit choice over spans sorted by start. For example, with free spans 18:00-19:00 (3600
     * s) and 20:00-23:00 and sec 7200, the first is too short and the result is 20:00-22:00. The
     * bucket always starts at the span's start.
     */
    private OtTimeBucketResult getEntryDyBucketResult(long sec,
                                                      List<TimeInfo> allCanUseTimeList,
                                                      Date dutyDate, long personId,Long billId,Long entryId) {
        OtTimeBucket otTimeBucket = new OtTimeBucket();
        otTimeBucket.setBillId(billId);
        otTimeBucket.setId(entryId);
        otTimeBucket.setPresonId(personId);
        otTimeBucket.setWorkTime(WTCDateUtils.toLocalDateTime(dutyDate));
        // No free span at all, for example when the window is fully covered by shift segments or
        // other bills.
        if(CollectionUtils.isEmpty(allCanUseTimeList)){
            return OtTimeBucketResult.getFailResult(OtTimeBucketResultEnum.FAIL_NOT_ENOUGH_ENABLE_TIMEBUCKET,otTimeBucket);
        }
        for(TimeInfo allCanUseTime : allCanUseTimeList){
            Duration duration = Duration.between(allCanUseTime.getStartTime(), allCanUseTime.getEndTime());
            long seconds = duration.getSeconds();
            if(seconds >= sec){
                otTimeBucket.setStartTime(allCanUseTime.getStartTime());
                otTimeBucket.setEndTime(allCanUseTime.getStartTime().plusSeconds(sec));
                return OtTimeBucketResult.getSuccessResult(otTimeBucket);
            }
        }
        // Every span was shorter than sec. The failed result still carries ids and workTime but no
        // start or end time.
        return OtTimeBucketResult.getFailResult(OtTimeBucketResultEnum.FAIL_NOT_ENOUGH_ENABLE_TIMEBUCKET,otTimeBucket);
    }

    /**
     * Recursively removes every occupied bucket from the given spans. The flag tells whether any
     * span was cut. The pieces come back sorted by start. The TimeInfo objects passed in are
     * marked as split when cut.
     */
    private Tuples.Tuple2<Boolean,List<TimeInfo>> filterByExistTimeBucket(List<TimeInfo> needFilterTimeInfo, List<OtTimeBucket> existTimeBucket) {
        List<TimeInfo> result = new ArrayList<>(10);
        if(CollectionUtils.isEmpty(needFilterTimeInfo)){
            return  new Tuples.Tuple2<>(Boolean.FALSE,result);
        }
        boolean haveChange = false;
        for(TimeInfo timeInfo : needFilterTimeInfo){
            LocalDateTime startTime = timeInfo.getStartTime();
            LocalDateTime endTime = timeInfo.getEndTime();
            //是否循环到所有时间桶均未被切分
            boolean passAllExistTimeBucket = true;
            //依次用已有时间桶切分，切分后的时间段递归继续切分
            for (OtTimeBucket otTimeBucket : existTimeBucket) {
                // Once a span is cut, the remaining buckets are no longer applied to it directly.
                // Its pieces are run against the whole bucket list again in the recursive call.
                if(timeInfo.isSplit()){
                    break;
                }
                // For example, span 08:00-20:00 and bucket 12:00-13:00 give pieces 08:00-12:00 and
                // 13:00-20:00. Each piece is then filtered against all buckets again.
                Tuples.Tuple2<Boolean,List<TimeInfo>> splitTimeLineList = splitTimeLine(startTime, endTime, otTimeBucket.getStartTime(), otTimeBucket.getEndTime());
                if(splitTimeLineList.item1){
                    timeInfo.setSplit(true);
                    haveChange = true;
                    passAllExistTimeBucket = false;
                    result.addAll(filterByExistTimeBucket(splitTimeLineList.item2, existTimeBucket).item2);
                }
            }
            // A span that no bucket changed is kept whole.
            if(passAllExistTimeBucket){
                result.add(timeInfo);
            }

        }

        // Sorted by start so getEntryDyBucketResult picks the earliest usable span. A null start
        // is treated as the maximum end date and sorts last.
        result.sort(new Comparator<TimeInfo>() {
            @Override
            public int compare(TimeInfo o1, TimeInfo o2) {
                LocalDateTime o1Date = o1.getStartTime() == null? WTCDateUtils.toLocalDateTime(WTCDateUtils.getMaxEndDate()): o1.getStartTime();
                LocalDateTime o2Date = o2.getStartTime() == null? WTCDateUtils.toLocalDateTime(WTCDateUtils.getMaxEndDate()): o2.getStartTime();
                return o1Date.compareTo(o2Date);
            }
        });
        return new Tuples.Tuple2<>(haveChange,result);
    }

    /**
     * Removes one occupied span from one window and returns whether the window changed, with the
     * remaining pieces. In the inline examples the first pair is the window and the second the
     * occupied span.
     */
    private   Tuples.Tuple2<Boolean,List<TimeInfo>> splitTimeLine(LocalDateTime startTimeLine, LocalDateTime endTimeLine, LocalDateTime splitStartTimeLine, LocalDateTime splitEndTimeLine) {
        //分割后的时间段
        List<TimeInfo> result = Lists.newArrayListWithExpectedSize(10);

        Date start = WTCDateUtils.toDate(startTimeLine);
        Date end = WTCDateUtils.toDate(endTimeLine);
        Date splitStart = WTCDateUtils.toDate(splitStartTimeLine);
        Date splitEnd = WTCDateUtils.toDate(splitEndTimeLine);
        // A bucket missing either end, such as a failed result's bucket, leaves the window
        // unchanged with flag FALSE.
        if(splitStart == null || splitEnd == null){
            return new Tuples.Tuple2<>(Boolean.FALSE, Lists.newArrayList(new TimeInfo(startTimeLine,endTimeLine)));
        }
        // The cases are tested in order, so the first matching case decides. In the first case the
        // occupied span starts inside the window and reaches past its end, keeping only the head.
        if(WTCDateUtils.betweenTimeEquals(splitStart, start, end) && !splitEnd.before(end)){
            //10-14  12-16
            result.add(new TimeInfo(startTimeLine,splitStartTimeLine));
        }else if(WTCDateUtils.betweenTimeEquals(splitStart, start, end) && splitEnd.before(end)){
            //12-16  13-14
            result.add(new TimeInfo(startTimeLine,splitStartTimeLine));
            result.add(new TimeInfo(splitEndTimeLine,endTimeLine));
        }else if(splitStart.before(start) && WTCDateUtils.betweenTimeEquals(splitEnd, start, end)){
            //12-16   10-14
            result.add(new TimeInfo(splitEndTimeLine,endTimeLine));
        }else if(splitStart.before(start) && splitEnd.before(start)){
            //15-16  12-14
            result.add(new TimeInfo(startTimeLine,endTimeLine));
        }else if(splitStart.before(start) && splitEnd.after(end)){
            //10-16  9-17 已有时段完全覆盖，无可用时段
        }else if(splitStart.after(end)){
            //12-16   17-18 splitStart 和 splitEnd都在结束时间之后
            result.add(new TimeInfo(startTimeLine,endTimeLine));
        }else{
            // Any overlap not covered by the cases above aborts the whole calculation with this
            // error.
            throw new KDBizException(
                    ResManager.loadKDString(
                            "无法匹配切割情况。",
                            "OtTimeBucketService_1",
                            "wtc-wtom-business",
                            new Object[0]));
        }
        // The flag is true when the piece count is not one, or when the single piece differs from
        // the window. For example, window 10-16 fully covered by 9-17 gives zero pieces and true,
        // while window 12-16 against 17-18 gives one identical piece and false.
        boolean haveChange = result.size() != 1;
        if(!haveChange){
            haveChange =  !result.get(0).getStartTime().equals(startTimeLine) ||  !result.get(0).getEndTime().equals(endTimeLine);
        }
        // Zero-length pieces are removed after the flag is set, so a cut that leaves only empty
        // pieces still counts as a change and returns an empty list.
        return new Tuples.Tuple2<>(haveChange,result.stream().filter(timeInfo -> !timeInfo.getStartTime().equals(timeInfo.getEndTime())).collect(Collectors.toList()));
    }

    /**
     * Window start depends on the overtime day's shift. A rest day without plan uses the first
     * punch point, or returns null for both bounds when there is none. A planned rest day prefers
     * the punch point over its first segment start. A working day uses its first segment start.
     */
    private Tuples.Tuple2<LocalDateTime,LocalDateTime> getInitTimeLine(AttFileDutyDateShift dutyDateShiftInfo,AttFileDutyDateShift nextDateShiftInfo,AttFileDutyDateShift afterNextDateShiftInfo, Map<String, Date> effectCardInfoForOff) {
        LocalDateTime timeLineStart = null;
        Shift shift = dutyDateShiftInfo.getShift();
        DutyShift dutyShift = dutyDateShiftInfo.getDutyShift();
        long attFileBoId = dutyDateShiftInfo.getAttFileBoId();
        Date shiftDate = dutyDateShiftInfo.getDutyDate();
        log.info("OtTimeBucketService_getInitTimeLine shiftDate = {}",shiftDate);
        // No-plan rest days have no segments, so the first punch is the only possible anchor for
        // the window start.
        if(shift.isOff() && shift.getOffNonPlan()){
            //休息日无计划时，以当日首次打卡点为起点，无打卡点则无法计算
            Date cardPoint = effectCardInfoForOff.get(getCardPointKey(attFileBoId, shiftDate));
            log.info("OtTimeBucketService_getInitTimeLine is off,no plan,cardPoint = {}",cardPoint);
            if(cardPoint == null){
                return new Tuples.Tuple2<>(null,null);
            }
            timeLineStart = WTCDateUtils.toLocalDateTime(cardPoint);
        }else if(shift.isOff() && !shift.getOffNonPlan()){
            //休息日有计划时，优先取首次打卡点，否则取首个时段的开始时间
            List<Tuples.Tuple3<String,Date,Date>> shiftDetailAbsoluteTime = OtUnifyBillCommonHelper
                    .getShiftDetailAbsoluteTime(dutyShift, shift);
            Date cardPoint = effectCardInfoForOff.get(getCardPointKey(attFileBoId, shiftDate));
            log.info("OtTimeBucketService_getInitTimeLine is off,no havePlan,cardPoint = {}",cardPoint);
            // A punch point overrides the planned start even when it is earlier or later than the
            // first segment.
            if(cardPoint != null){
                timeLineStart = WTCDateUtils.toLocalDateTime(cardPoint);
            }else{
                timeLineStart = WTCDateUtils.toLocalDateTime(shiftDetailAbsoluteTime.get(0).item2);
            }
        }else{
            log.info("OtTimeBucketService_getInitTimeLine normal shift");
            List<Tuples.Tuple3<String,Date,Date>> shiftDetailAbsoluteTime = OtUnifyBillCommonHelper
                    .getShiftDetailAbsoluteTime(dutyShift, shift);
            // A working shift without segments is treated as corrupt data and aborts the
            // calculation.
            if(CollectionUtils.isEmpty(shiftDetailAbsoluteTime)){
                throw new KDBizException(
                        ResManager.loadKDString(
                                "班次数据异常，有时段的数据返回分段数据不能为空。",
                                "OtTimeBucketService_2",
                                "wtc-wtom-business",
                                new Object[0])
                );
            }
            timeLineStart = WTCDateUtils.toLocalDateTime(shiftDetailAbsoluteTime.get(0).item2);
        }
        log.info("OtTimeBucketService_getInitTimeLine timeLineStart = {}",timeLineStart);
        // The end is computed independently of the start and may come from the overtime day itself
        // or either following day.
        LocalDateTime timeLineEnd = getInitTimeLine_end(dutyDateShiftInfo,nextDateShiftInfo,afterNextDateShiftInfo);
        return new Tuples.Tuple2<>(timeLineStart,timeLineEnd);
    }

    /**
     * Concatenates the boId and the epoch milliseconds with no separator; getEffectCardInfo stores
     * keys the same way it is read here.
     */
    private String getCardPointKey(long attFileBoId, Date shiftDate) {
        return attFileBoId+""+shiftDate.getTime();
    }

    /*
     * 计算时间线的结束时间：次日和第三日都有班次时按两日班次计算；
     * 否则根据已有的最后一日班次，取其结束时间或最后一个时段的结束时间
     */
    private LocalDateTime getInitTimeLine_end(AttFileDutyDateShift dutyDateShift, AttFileDutyDateShift nextDateShiftInfo, AttFileDutyDateShift afterNextDateShiftInfo) {
        Date shiftDutyDate = dutyDateShift.getDutyDate();
        Shift shift = dutyDateShift.getShift();
        // Fetched before branching, but only read in the branch where no next-day shift exists and
        // the overtime day is not a no-plan rest day.
        List<Tuples.Tuple3<String,Date,Date>> dutyDateShiftDetail = OtUnifyBillCommonHelper.getShiftDetailAbsoluteTime(dutyDateShift.getDutyShift(), dutyDateShift.getShift());


        if(nextDateShiftInfo!=null&&nextDateShiftInfo.getShift()!=null){
            //nextShift不为空
            if(afterNextDateShiftInfo!=null&&afterNextDateShiftInfo.getShift()!=null){
                //afterDutyDate不为空
                log.info("OtTimeBucketService getInitTimeLine_end enter normal time line end");
                return getNormalTimeLine_end(dutyDateShift,nextDateShiftInfo,afterNextDateShiftInfo);
            }else{
                //afterDutyDate为空
                log.info("OtTimeBucketService getInitTimeLine_end enter afterNextDateShiftInfo is null");
                // For example, with no third-day shift and a no-plan rest day after the overtime
                // day, the window runs to the end of that rest day.
                if(nextDateShiftInfo.getShift().isOff() && nextDateShiftInfo.getShift().getOffNonPlan()){
                    //次日休息日无计划，取次日的结束时间
                    return WTCDateUtils.toLocalDateTime(WTCDateUtils.getDayEnd(nextDateShiftInfo.getDutyDate()));
                }else{
                    List<Tuples.Tuple3<String,Date,Date>> nextDateShiftDetail = OtUnifyBillCommonHelper.getShiftDetailAbsoluteTime(nextDateShiftInfo.getDutyShift(), nextDateShiftInfo.getShift());
                    if(CollectionUtils.isEmpty(nextDateShiftDetail)){
                        log.warn("班次数据异常，有时段的数据返回分段数据不能为空。");
                        throw new KDBizException(
                                ResManager.loadKDString(
                                        "班次数据异常，有时段的数据返回分段数据不能为空。",
                                        "OtTimeBucketService_2",
                                        "wtc-wtom-business",
                                        new Object[0])
                        );
                    }
                // Otherwise the window closes at the end of the next day's last segment, which is
                // item3 of the last tuple.
                return WTCDateUtils.toLocalDateTime(nextDateShiftDetail.get(nextDateShiftDetail.size()-1).item3) ;
                }
            }
        }else{
            //nextShift为空
            log.info("OtTimeBucketService getInitTimeLine_end enter nextShift is null");
            // With no next-day shift, the window ends on the overtime day itself.
            if(shift.isOff() && shift.getOffNonPlan()){
                //取当日的结束时间
                return WTCDateUtils.toLocalDateTime(WTCDateUtils.getDayEnd(shiftDutyDate));
            }else{
                if(CollectionUtils.isEmpty(dutyDateShiftDetail)){
                    log.warn("班次数据异常，有时段的数据返回分段数据不能为空。");
                    throw new KDBizException(
                            ResManager.loadKDString(
                                    "班次数据异常，有时段的数据返回分段数据不能为空。",
                                    "OtTimeBucketService_2",
                                    "wtc-wtom-business",
                                    new Object[0])
                    );
                }
                return WTCDateUtils.toLocalDateTime(dutyDateShiftDetail.get(dutyDateShiftDetail.size()-1).item3) ;
            }
        }
    }

    /*
     * 次日和第三日都有班次时的结束时间：
     * 次日休息且第三日休息无计划，取次日结束时间；
     * 次日休息且第三日有时段，取第三日首个时段的开始时间；
     * 次日有时段，取次日首个时段的开始时间
     */
    private LocalDateTime getNormalTimeLine_end(AttFileDutyDateShift dutyDateShift, AttFileDutyDateShift nextDateShiftInfo, AttFileDutyDateShift afterNextDateShiftInfo) {
        Date shiftDutyDate = dutyDateShift.getDutyDate();
        Shift nextShift = nextDateShiftInfo.getShift();
        Shift afterNextShift = afterNextDateShiftInfo.getShift();
        Date endTime = null;
        if(nextShift.isOff() && afterNextShift.isOff() && afterNextShift.getOffNonPlan()){
            //次日的24:00结束
            endTime = WTCDateUtils.getDayEnd(WTCDateUtils.addDays(shiftDutyDate, 1));
            log.info("OtTimeBucketService_getNormalTimeLine_end  nextShift.isOff() && afterNextShift.isOff() && afterNextShift.getOffNonPlan(),endTime = {}",endTime);

        }else if(nextShift.isOff() && (!afterNextShift.isOff() || (afterNextShift.isOff() && !afterNextShift.getOffNonPlan()))){
            //第三日首个时段的开始时间
            List<Tuples.Tuple3<String,Date,Date>> afterNextDetail = OtUnifyBillCommonHelper.getShiftDetailAbsoluteTime(afterNextDateShiftInfo.getDutyShift(), afterNextDateShiftInfo.getShift());
            if(CollectionUtils.isEmpty(afterNextDetail)){
                throw new KDBizException(
                        ResManager.loadKDString(
                                "班次数据异常，有时段的数据返回分段数据不能为空。",
                                "OtTimeBucketService_2",
                                "wtc-wtom-business",
                                new Object[0])
                );
            }
            // item2 is a segment's start time, so the window closes when the third day's work
            // begins.
            endTime = afterNextDetail.get(0).item2;
            log.info("OtTimeBucketService_getNormalTimeLine_end  nextShift.isOff() && (!afterNextShift.isOff() || (afterNextShift.isOff() && !afterNextShift.getOffNonPlan())) ,afterNextDetail = {},endTime= {}",afterNextDetail,endTime);
        }else if((!nextShift.isOff() || (nextShift.isOff() && !nextShift.getOffNonPlan()))){
            //次日首个时段的开始时间
            List<Tuples.Tuple3<String,Date,Date>> nextDetail = OtUnifyBillCommonHelper.getShiftDetailAbsoluteTime(nextDateShiftInfo.getDutyShift(), nextDateShiftInfo.getShift());
            if(CollectionUtils.isEmpty(nextDetail)){
                throw new KDBizException(
                        ResManager.loadKDString(
                                "班次数据异常，有时段的数据返回分段数据不能为空。",
                                "OtTimeBucketService_2",
                                "wtc-wtom-business",
                                new Object[0])
                );
            }
            // The window closes at the next day's first segment start, so overnight overtime may
            // fill the gap between shifts.
            endTime = nextDetail.get(0).item2;
            log.info("OtTimeBucketService_getNormalTimeLine_end  (!nextShift.isOff() || (nextShift.isOff() && !nextShift.getOffNonPlan())) ,nextDetail = {},endTime= {}",nextDetail,endTime);
        }
        //以上情形都不满足
        if(endTime == null){
            // Any case leaving endTime null ends here, including a chosen segment whose start is
            // null.
            throw new KDBizException(
                    ResManager.loadKDString(
                            "计算时段场景未处理，请联系开发人员。",
                            "OtTimeBucketService_3",
                            "wtc-wtom-business",
                            new Object[0])
            );
        }
        return WTCDateUtils.toLocalDateTime(endTime);
    }

    /**
     * Finds the file's shift row for a calendar day by comparing yyyy-MM-dd strings, so
     * time-of-day differences in stored dates are ignored. The first match wins, and null is
     * returned when the date is null or no row matches.
     */
    private   AttFileDutyDateShift filterShift(long attFileBoId,Date dutyDate,List<AttFileDutyDateShift> attFileDutyDateShifts) {
        if(dutyDate == null){
            return null;
        }
        List<AttFileDutyDateShift> collect = attFileDutyDateShifts.stream().filter(attFileDutyDateShift -> {
                    Date shiftDutyDate = attFileDutyDateShift.getDutyDate();
                    if (shiftDutyDate == null) {
                        return false;
                    }
                    return attFileDutyDateShift.getAttFileBoId() == attFileBoId && HRDateTimeUtils.format(dutyDate,"yyyy-MM-dd").equals(HRDateTimeUtils.format(shiftDutyDate,"yyyy-MM-dd"));
                }
        ).collect(Collectors.toList());
        if(CollectionUtils.isEmpty(collect)){
            return null;
        }
        return collect.get(0);
    }
    /**
     * Mutable time span used while cutting windows; instances are created only inside this file.
     */
    private static class TimeInfo{
        private LocalDateTime startTime;
        private LocalDateTime endTime;

        /**
         * Set once the span has been cut by some bucket, so the bucket loop in
         * filterByExistTimeBucket stops applying further buckets to it.
         */
        private boolean isSplit;

        public TimeInfo(LocalDateTime startTime, LocalDateTime endTime){
            this.startTime = startTime;
            this.endTime = endTime;
            this.isSplit = false;
        }

        public LocalDateTime getStartTime() {
            return startTime;
        }

        public void setStartTime(LocalDateTime startTime) {
            this.startTime = startTime;
        }

        public LocalDateTime getEndTime() {
            return endTime;
        }

        public void setEndTime(LocalDateTime endTime) {
            this.endTime = endTime;
        }

        public boolean isSplit() {
            return isSplit;
        }

        public void setSplit(boolean split) {
            isSplit = split;
        }

        @Override
        public String toString() {
            return "TimeInfo{" +
                    "startTime=" + startTime +
                    ", endTime=" + endTime +
                    ", isSplit=" + isSplit +
                    '}';
        }
    }

}
