/*
 * Works out, for each person and attendance belong date, the total overtime seconds, the total
 * leave seconds and their combined total, and flags whether the combined total stays within one
 * day (DAY_SECOND). getBelongAndPersonDuration turns overtime bill entries and leave time models
 * into OverTwentyFour items. Each item is grouped under a "personId_millis" signature, mergeOver24
 * sums each group into one item, and mergeResultToVo joins the three sums by person and date.
 * Every method is static and keeps no state between calls.
 */
package kd.wtc.wtom.business.check;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.wtabm.common.entity.VaValidateTimeRspModel;
import kd.wtc.wtom.business.OTApplyBillAssemblyResultService;
import kd.wtc.wtom.business.OTApplyBillInitData;
import kd.wtc.wtom.business.OTApplyUtil;
import kd.wtc.wtom.common.constants.OtApplyTypeEnum;
import kd.wtc.wtom.common.model.otapply.OverTwentyFour;
import kd.wtc.wtom.common.model.otapply.OverTwentyFourVo;

/**
 * 加班申请单24小时校验，按人员和归属日期汇总加班与休假时长。
 */
public class TwentyFourCheck {

    private static final Log log = LogFactory.getLog(OTApplyUtil.class);

    /**
     * Throwing here, and not only making the constructor private, also stops instantiation through
     * reflection.
     */
    private TwentyFourCheck() {
        // Avoid instantiate && const don't have implement
        throw new IllegalStateException("Utility class");
    }

    /**
     * Returns an empty list when the request or its init data is null. Otherwise it builds three
     * independent sums from the same inputs: overtime without the bills being edited, leave alone,
     * and overtime including the edited bills plus leave. Each returned item describes one
     * person-day from the combined sum.
     */
    public static List<OverTwentyFourVo> getBelongAndPersonDuration(OtCalculateTwentyFourReqInfo reqInfo) {
        if (reqInfo == null) {
            return Collections.emptyList();
        }
        OTApplyBillInitData otApplyBillInitData = reqInfo.getOtApplyBillInitData();
        Map<Long, List<VaValidateTimeRspModel>> vaValidateTimeRspDtoMap = reqInfo.getVaValidateTimeRspDtoMap();
        if (otApplyBillInitData == null) {
            return Collections.emptyList();
        }


        // Passing true skips the operating bill lists, so otSum covers only the bills in the two
        // arrays fetched by getScFromDBOtBillArr and getSdFromDBOtBillArr.
        Map<String, List<OverTwentyFour>> beforeSumForOtOnProcess = getOtSumResult(otApplyBillInitData, true, reqInfo.getOnlyCheckOperatingDy());
        List<OverTwentyFour> otSum = mergeOver24(beforeSumForOtOnProcess, BillTypeEnum.OVERTIMEBILL);


        // Leave groups are copied into fresh lists here so that the later merge into allInfo does
        // not add overtime items to the lists behind vaSum.
        Map<String, List<OverTwentyFour>> beforeSumForVa = Maps.newHashMapWithExpectedSize(10);
        // 假转换
        Map<String, List<OverTwentyFour>> va24Data = convertVaBill(vaValidateTimeRspDtoMap);
        for (Map.Entry<String, List<OverTwentyFour>> signatureAndData : va24Data.entrySet()) {
            List<OverTwentyFour> overTwentyFourList = beforeSumForVa.computeIfAbsent(signatureAndData.getKey(), key -> new ArrayList<>(10));
            overTwentyFourList.addAll(signatureAndData.getValue());
        }

        List<OverTwentyFour> vaSum = mergeOver24(beforeSumForVa, BillTypeEnum.VACATIONBILL);



        log.info("TwentyFourCheck_getBelongAndPersonDuration otSumAll.size = {}",vaSum.size());


        Map<String, List<OverTwentyFour>> allInfo = new HashMap<>(16);
        // Passing false adds the operating bills, optionally narrowed to onlyCheckOperatingDy.
        // This means the combined total can differ from otSum plus vaSum for the same person-day.
        Map<String, List<OverTwentyFour>> beforeSumForOtAll = getOtSumResult(otApplyBillInitData, false,reqInfo.getOnlyCheckOperatingDy());
        allInfo.putAll(beforeSumForOtAll);
        // The leave keys use the same "personId_millis" format as the overtime keys, so a day that
        // has both overtime and leave lands in one list and is summed together.
        for (Map.Entry<String, List<OverTwentyFour>> signatureAndData : va24Data.entrySet()) {
            List<OverTwentyFour> overTwentyFourList = allInfo.computeIfAbsent(signatureAndData.getKey(), key -> new ArrayList<>(10));
            overTwentyFourList.addAll(signatureAndData.getValue());
        }

        // A null bill type marks the summed item as a mix of overtime and leave.
        List<OverTwentyFour> otAndVaSum = mergeOver24(allInfo, null);

        log.info("TwentyFourCheck_getBelongAndPersonDuration otAndVaSum.size = {}",otAndVaSum.size());

        return mergeResultToVo(otAndVaSum, otSum, vaSum);
    }

    /**
     * 将已有的 加班数据 结合 本次所编辑的加班单
     * @param onlyOnOProcess 是否只校验流程中的数据
     * @param onlyCheckOperatingDy 如果onlyOnOProcess=false 则本次编辑的加班单中只加入该单据
     */
    private static Map<String, List<OverTwentyFour>> getOtSumResult(OTApplyBillInitData otApplyBillInitData, boolean onlyOnOProcess,DynamicObject onlyCheckOperatingDy) {
        // The sc and sd arrays are combined into one list because convertOtBill picks the entry
        // layout and duration rule from each bill itself.
        DynamicObject[] scEntryWorkBills = otApplyBillInitData.getScFromDBOtBillArr();
        DynamicObject[] sdEntryWorkBills = otApplyBillInitData.getSdFromDBOtBillArr();
        List<DynamicObject> entryWorkBill = Lists.newArrayList(scEntryWorkBills);
        entryWorkBill.addAll(Lists.newArrayList(sdEntryWorkBills));

        List<DynamicObject> finalOperatingScDyList = new ArrayList<>(10);
        List<DynamicObject> finalOperatingSdDyList = new ArrayList<>(10);
        // The bills being edited are added only for the combined pass.
        if(!onlyOnOProcess){
            finalOperatingScDyList.addAll(otApplyBillInitData.getScOperatingOtBillList());
            finalOperatingSdDyList.addAll(otApplyBillInitData.getSdOperatingOtBillList());
            // When a single bill is named, both operating lists are filtered by id. For example,
            // operating ids 5 and 7 with onlyUseDyId 7 keep only bill 7. An id found in neither
            // list adds no operating bill at all.
            if(onlyCheckOperatingDy != null){
                long onlyUseDyId = onlyCheckOperatingDy.getLong("id");
                Iterator<DynamicObject> scIterator = finalOperatingScDyList.iterator();
                while(scIterator.hasNext()){
                    DynamicObject next = scIterator.next();
                    if(next.getLong("id") != onlyUseDyId){
                        scIterator.remove();
                    }
                }
                Iterator<DynamicObject> sdIterator = finalOperatingSdDyList.iterator();
                while(sdIterator.hasNext()){
                    DynamicObject next = sdIterator.next();
                    if(next.getLong("id") != onlyUseDyId){
                        sdIterator.remove();
                    }
                }
            }
        }

        entryWorkBill.addAll(finalOperatingScDyList);
        entryWorkBill.addAll(finalOperatingSdDyList);

        Map<String, List<OverTwentyFour>> beforeSumForOt = Maps.newHashMapWithExpectedSize(10);
        // Lists from different bills under the same signature are concatenated, so two bills for
        // the same person and date end up in one group.
        for (DynamicObject otBillDy : entryWorkBill) {
            Map<String, List<OverTwentyFour>> afterConvertData = convertOtBill(otBillDy);
            for (Map.Entry<String, List<OverTwentyFour>> signatureAndData : afterConvertData.entrySet()) {
                List<OverTwentyFour> overTwentyFourList = beforeSumForOt.computeIfAbsent(signatureAndData.getKey(), key -> new ArrayList<>(10));
                overTwentyFourList.addAll(signatureAndData.getValue());
            }
        }

        return beforeSumForOt;
    }

    /**
     * 计算结果处理
     */
    private static List<OverTwentyFourVo> mergeResultToVo(List<OverTwentyFour> otAndVaSum,
                                                          List<OverTwentyFour> otSum,
                                                          List<OverTwentyFour> vaSum) {
        // All three sums are re-keyed the same way so their values can be looked up for a given
        // person-day.
        Map<String, OverTwentyFour> otVaMap = getPersonDateMap(otAndVaSum);
        Map<String, OverTwentyFour> otMap = getPersonDateMap(otSum);
        Map<String, OverTwentyFour> vaMap = getPersonDateMap(vaSum);

        List<OverTwentyFourVo> result = Lists.newArrayListWithExpectedSize(otAndVaSum.size());
        // Only the combined map drives the output. otSec or vaSec stays unset when that person-day
        // has no overtime or no leave in the matching sum.
        for (Map.Entry<String, OverTwentyFour> otVa : otVaMap.entrySet()) {
            String key = otVa.getKey();
            OverTwentyFour value = otVa.getValue();
            OverTwentyFourVo newResult = new OverTwentyFourVo();

            // A combined duration equal to DAY_SECOND still passes. Only a strictly greater total
            // gives a false checkResult.
            newResult.setCheckResult(value.getDuration().compareTo(OTApplyBillAssemblyResultService.DAY_SECOND) <= 0);
            newResult.setDutyDate(value.getBelongDate());
            newResult.setPersonId(value.getPersonId());
            if (vaMap.get(key) != null) {
                newResult.setVaSec(vaMap.get(key).getDuration());
            }
            if (otMap.get(key) != null) {
                newResult.setOtSec(otMap.get(key).getDuration());
            }

            result.add(newResult);
        }

        return result;
    }



    /**
     * Returns an empty map for a null or empty list. The key is the person id followed directly by
     * the date's millisecond value, or just the person id when the date is null. A later item with
     * the same key replaces an earlier one.
     */
    private static Map<String, OverTwentyFour> getPersonDateMap(List<OverTwentyFour> otAndVaSum) {
        if (CollectionUtils.isEmpty(otAndVaSum)) {
            return Collections.emptyMap();
        }
        Map<String, OverTwentyFour> result = Maps.newHashMapWithExpectedSize(otAndVaSum.size());
        for (OverTwentyFour overTwentyFour : otAndVaSum) {
            Long personId = overTwentyFour.getPersonId();
            Date belongDate = overTwentyFour.getBelongDate();
            String key = personId + "";
            if(belongDate != null){
                key += belongDate.getTime();
            }

            result.put(key, overTwentyFour);
        }
        return result;
    }

    /**
     * 一个人和天 的计算公式  求和处理
     */
    private static List<OverTwentyFour> mergeOver24(Map<String, List<OverTwentyFour>> beforeSum,BillTypeEnum billTypeEnum) {
        // Produces one item per non-empty group and skips empty lists. Person and date are copied
        // from the first element, since every element in a group was stored under the same person
        // and date signature.
        List<OverTwentyFour> afterSum = Lists.newArrayListWithExpectedSize(beforeSum.size());
        for (Map.Entry<String, List<OverTwentyFour>> inOnePersonAndDate : beforeSum.entrySet()) {
            List<OverTwentyFour> value = inOnePersonAndDate.getValue();
            if(CollectionUtils.isEmpty(value)) {
                continue;
            }
            OverTwentyFour overTwentyFour = new OverTwentyFour();
            overTwentyFour.setBelongDate(value.get(0).getBelongDate());
            overTwentyFour.setPersonId(value.get(0).getPersonId());
            overTwentyFour.setBillTypeEnum(billTypeEnum);
            BigDecimal totalSec = BigDecimal.ZERO;
            // Durations are added exactly with BigDecimal. For example, 3600 and 7200.5 give
            // 10800.5.
            for (OverTwentyFour twentyFour : value) {
                totalSec = totalSec.add(twentyFour.getDuration());
            }
            overTwentyFour.setDuration(totalSec);
            afterSum.add(overTwentyFour);
        }
        return afterSum;
    }

    /**
     * Returns an empty map when no leave data is given. Each leave segment becomes one item keyed
     * by the person and its roster day.
     */
    private static Map<String, List<OverTwentyFour>> convertVaBill(Map<Long, List<VaValidateTimeRspModel>> vaValidateTimeRspDtoMap) {
        if (vaValidateTimeRspDtoMap == null) {
            return Collections.emptyMap();
        }
        Map<String, List<OverTwentyFour>> result = Maps.newHashMapWithExpectedSize(10);
        for (Map.Entry<Long, List<VaValidateTimeRspModel>> personIdAndVaData : vaValidateTimeRspDtoMap.entrySet()) {
            Long personId = personIdAndVaData.getKey();
            List<VaValidateTimeRspModel> vaValidateTimeRspDtoList = personIdAndVaData.getValue();
            for (VaValidateTimeRspModel vaValidateTimeRspDto : vaValidateTimeRspDtoList) {
                DutyShift dutyShift = vaValidateTimeRspDto.getDutyShift();
                // A segment without a duty shift cannot be given a belong date, so the whole check
                // stops with a business exception.
                if (dutyShift == null) {
                    throw new KDBizException(ResManager.loadKDString("休假时段返回的归属班次不可为空。", "TwentyFourCheck_0", "wtc-wtom-business"));
                }
                // Truncating to the start of the day puts every segment on the same roster day
                // under one key. An overtime entry joins that key only if its duty date has the
                // same millisecond value.
                Date rosterDate = WTCDateUtils.getDayStart(dutyShift.getRosterDate());
                BigDecimal vaTimeSec = vaValidateTimeRspDto.getVaTimeSec();
                String signature =  personId + "_" + rosterDate.getTime();
                List<OverTwentyFour> overTwentyFourList = result.computeIfAbsent(signature, key -> new ArrayList<>(10));
                OverTwentyFour overTwentyFour = new OverTwentyFour();
                overTwentyFour.setDuration(vaTimeSec);
                overTwentyFour.setPersonId(personId);
                overTwentyFour.setBelongDate(rosterDate);
                overTwentyFour.setBillTypeEnum(BillTypeEnum.VACATIONBILL);
                overTwentyFourList.add(overTwentyFour);
            }
        }

        return result;
    }

    /**
     * 将加班单分录按人员和日期转换为时长数据
     */
    private static Map<String, List<OverTwentyFour>> convertOtBill(DynamicObject otDyn) {
        // A bill without a person object is grouped under person id 0.
        long personId = 0L;
        DynamicObject personDy = otDyn.getDynamicObject("personid");
        if (personDy != null) {
            personId = personDy.getLong("id");
        }
        // getEntryInfo supplies the entry collection and field names for this bill, which lets one
        // loop read both bill layouts.
        Map<String, String> entryInfo = OTApplyBillAssemblyResultService.getEntryInfo(otDyn);
        String otApplyType = otDyn.getString("otapplytype");
        DynamicObjectCollection entryColl = otDyn.getDynamicObjectCollection(entryInfo.get(OTApplyBillAssemblyResultService.ENTRY_NAME));

        Map<String, List<OverTwentyFour>> result = Maps.newHashMapWithExpectedSize(entryColl.size());
        for (DynamicObject entryDy : entryColl) {
            OverTwentyFour overTwentyFour = new OverTwentyFour();
            overTwentyFour.setBillTypeEnum(BillTypeEnum.OVERTIMEBILL);
            Date date = entryDy.getDate(entryInfo.get(OTApplyBillAssemblyResultService.DUTY_DAY_NAME));
            // Entries without a duty date are skipped, because they cannot be placed on a day.
            if (date == null) {
                continue;
            }
            overTwentyFour.setPersonId(personId);
            overTwentyFour.setBelongDate(date);
            BigDecimal duration = BigDecimal.ZERO;
            // For OT_SD bills, the duration is end minus start in milliseconds, divided by 1000 to
            // four decimals with HALF_UP rounding. For example, 18:00 to 20:30 is 9,000,000 ms,
            // which gives 9000.0000 seconds. A missing start or end time throws a business
            // exception.
            if (OtApplyTypeEnum.OT_SD.getNum().equals(otApplyType)) {
                Date entryEndDate = entryDy.getDate(entryInfo.get(OTApplyBillAssemblyResultService.END_TIME_NAME));
                Date entryStartDate = entryDy.getDate(entryInfo.get(OTApplyBillAssemblyResultService.START_TIME_NAME));
                if (entryEndDate == null || entryStartDate == null) {
                    throw new KDBizException(ResManager.loadKDString("单据的开始时间与结束时间不可为空,请联系管理员。", "TwentyFourCheck_1", "wtc-wtom-business"));
                }
                duration = BigDecimal.valueOf(entryEndDate.getTime()).subtract(BigDecimal.valueOf(entryStartDate.getTime())).divide(new BigDecimal("1000"), 4, RoundingMode.HALF_UP);
            } else if (OtApplyTypeEnum.OT_SC.getNum().equals(otApplyType)) {
                duration = new BigDecimal(entryDy.getInt("otdtime") + "");
            }
            overTwentyFour.setDuration(duration);

            // The signature uses the unmodified duty date, so two entries on the same date from
            // the same bill share one list.
            String signature =  personId + "_" + date.getTime();
            List<OverTwentyFour> overTwentyFourList = result.computeIfAbsent(signature, key -> new ArrayList<>(10));
            overTwentyFourList.add(overTwentyFour);
        }


        return result;
    }



}
