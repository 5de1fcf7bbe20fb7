/*
 * Fills in and checks the derived fields of overtime application bills: row duty dates, the bill's
 * start and end dates, sd overtime durations, compensation types, sc overtime time buckets, new
 * primary keys, and sd start and end times. A bill's "otapplytype" picks its rows: the OT_SC
 * number uses "scentry", and the OT_SD number uses "sdentry". Most public methods take a map keyed
 * by bill id. An entry there that needs no check skips the whole bill, and its listed row indexes
 * skip single rows. Row work is delegated to OTBillHelper by bill and row index. A failed duty
 * date or bucket match throws KDBizException, while updateCompensate collects per-bill results
 * instead.
 */
package kd.wtc.wtom.business;

import java.text.MessageFormat;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.history.util.HistoryEntityUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.sdk.wtc.wtom.business.applytime.OtApplyTimeExtPlugin;
import kd.wtc.wtbs.business.bill.BillStyleService;
import kd.wtc.wtbs.business.bill.BillUnifyService;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.model.worktimebucket.OtTimeBucket;
import kd.wtc.wtbs.business.rulecondition.RuleConditionRetrieval;
import kd.wtc.wtbs.business.rulecondition.bill.RuleConditionBillDateRangeDto;
import kd.wtc.wtbs.business.rulecondition.bill.RuleConditionBillMatchService;
import kd.wtc.wtbs.common.model.bill.BillCheckResult;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtom.business.sdk.OTApplySdkHelper;
import kd.wtc.wtom.common.constants.OtApplyTypeEnum;
import kd.wtc.wtom.common.constants.SdkConstants;
import kd.wtc.wtom.common.model.otapply.OtUnUsedInfo;

/**
 * 加班申请单校验与更新工具类
 */
public class OTApplyValidateAndUpdateHelper {

    /**
     * The log category is BillUnifyService rather than this class, so warnings from here appear
     * under that name.
     */
    private static final Log logger = LogFactory.getLog(BillUnifyService.class);

    /**
     * Each bill gets duty dates only on rows of its own type, and then the other type's collection
     * is emptied, leaving one kind of row. A bill whose type matches neither number is not touched
     * in this loop.
     */
    public static void updateDutyInfo(DynamicObject[] dataEntities, OTBillHelper otBillHelper, Map<Long, OtUnUsedInfo> unCheckInfoMap) {
        for (DynamicObject dataEntity : dataEntities) {
            String applyType = dataEntity.getString("otapplytype");
            if (OtApplyTypeEnum.OT_SC.getNum().equals(applyType)) {
                setDataToScDy(dataEntity, otBillHelper, unCheckInfoMap);
                // 清除另一类型的分录
                dataEntity.getDynamicObjectCollection(OtApplyTypeEnum.OT_SD.getCode()).clear();
            } else if (OtApplyTypeEnum.OT_SD.getNum().equals(applyType)) {
                setDataToSdDy(dataEntity, otBillHelper, unCheckInfoMap);
                // 清除另一类型的分录
                dataEntity.getDynamicObjectCollection(OtApplyTypeEnum.OT_SC.getCode()).clear();
            }
        }
        // This runs after the loop because it reads the duty dates just written. It covers every
        // bill, including skipped ones, which keep the dates they already had.
        updateMaxAndMinDutyDateToBill(dataEntities);
    }

    /**
     * @deprecated 请使用 {@link #updateDutyInfo(DynamicObject[], OTBillHelper, Map)}
     */
    @Deprecated
    public static void updateDutyInfo(DynamicObject[] dataEntities, OTBillHelper otBillHelper) {
        updateDutyInfo(dataEntities, otBillHelper, Collections.emptyMap());
    }

    /**
     * @param unCheckInfoMap 按单据id记录的无需校验的单据及分录下标
     */
    public static Map<Long, BillCheckResult> updateCompensate(DynamicObject[] dataEntities, OTBillHelper otBillHelper, boolean needCheckEmpChoice, Map<Long, OtUnUsedInfo> unCheckInfoMap) {
        // First pass: the match data of every checked row goes into one list, so the rule
        // conditions are retrieved once for the whole batch rather than row by row.
        List<RuleConditionBillDateRangeDto> dateRangeDtos = new ArrayList<>(dataEntities.length);
        for (DynamicObject dataEntity : dataEntities) {
            long billId = dataEntity.getLong("id");
            OtUnUsedInfo otUnUsedInfo = unCheckInfoMap.get(billId);
            if (otUnUsedInfo != null && !otUnUsedInfo.isNeedCheck()) {
                continue;
            }
            // A missing map entry or an empty index list becomes an empty list, which means every
            // row is checked.
            List<Integer> uncheckIndex = otUnUsedInfo == null || CollectionUtils.isEmpty(otUnUsedInfo.getUnCheckIndex()) ? Collections.emptyList() : otUnUsedInfo.getUnCheckIndex();

            Map<String, String> entryInfo = OTApplyBillAssemblyResultService.getEntryInfo(dataEntity);

            DynamicObjectCollection entry = dataEntity.getDynamicObjectCollection(entryInfo.get(OTApplyBillAssemblyResultService.ENTRY_NAME));
            for (int i = 0; i < entry.size(); i++) {
                if (uncheckIndex.contains(i)) {
                    // 跳过无需校验的分录
                    continue;
                }
                // The rows come from whichever entry getEntryInfo names for this bill, and the
                // same lookup is repeated in the second pass, so both passes walk the same rows.
                otBillHelper.otApplyBillAssemblyResultService.collectMatchData(dataEntity, i, 2, dateRangeDtos);
            }
        }
        List<RuleConditionRetrieval> ruleConditionRetrievals = RuleConditionBillMatchService.billDateRangeMatch(dateRangeDtos);

        Map<Long, BillCheckResult> resultMap = new HashMap<>(16);

        String tip = ResManager.loadKDString("分录{0}行：员工自选补偿方式发生变化，请重新选择补偿方式。",
            "OTApplyValidateAndUpdateHelper_0", "wtc-wtom-business");
        String tipEmpty = ResManager.loadKDString("分录{0}行：当补偿方式为员工自选时，补偿方式不可为空。",
            "OTApplyValidateAndUpdateHelper_1", "wtc-wtom-business");
        String tipSingle = ResManager.loadKDString("员工自选补偿方式发生变化，请重新选择补偿方式。",
            "OTApplyValidateAndUpdateHelper_2", "wtc-wtom-business");
        String tipEmptySingle = ResManager.loadKDString("当补偿方式为员工自选时，补偿方式不可为空。",
            "OTApplyValidateAndUpdateHelper_3", "wtc-wtom-business");

        // Second pass: each checked row is resolved against the batch retrievals. Bills skipped
        // here get no entry in the returned map.
        for (DynamicObject dataEntity : dataEntities) {
            boolean openSingleStyle = BillStyleService.getInstance().isOpenSingleStyle(dataEntity);
            long billId = dataEntity.getLong("id");
            OtUnUsedInfo otUnUsedInfo = unCheckInfoMap.get(billId);
            if (otUnUsedInfo != null && !otUnUsedInfo.isNeedCheck()) {
                continue;
            }
            List<Integer> uncheckIndex = otUnUsedInfo == null || CollectionUtils.isEmpty(otUnUsedInfo.getUnCheckIndex()) ? Collections.emptyList() : otUnUsedInfo.getUnCheckIndex();

            BillCheckResult billCheckResult = BillCheckResult.success();

            Map<String, String> entryInfo = OTApplyBillAssemblyResultService.getEntryInfo(dataEntity);
            DynamicObjectCollection entry = dataEntity.getDynamicObjectCollection(entryInfo.get(OTApplyBillAssemblyResultService.ENTRY_NAME));
            for (int i = 0; i < entry.size(); i++) {
                if (uncheckIndex.contains(i)) {
                    // 跳过无需校验的分录
                    continue;
                }
                DynamicObject entryDy = entry.get(i);
                List<Long> compensateTypeDefList = otBillHelper.getCompensateTypeDefIdNew(dataEntity, i, ruleConditionRetrievals);
                // No compensation type matched, so the row's compensation reference is cleared by
                // setting its "_id" field to null.
                if (CollectionUtils.isEmpty(compensateTypeDefList)) {
                    entryDy.set(entryInfo.get(OTApplyBillAssemblyResultService.COMPENSATE_NAME) + "_" + "id", null);
                } else {
                    Boolean isChoseByEmp = otBillHelper.getCompensateIsEmpChoseNew(dataEntity, i, ruleConditionRetrievals);
                    // A null answer counts as not employee-chosen, so the first matched type is
                    // written directly.
                    isChoseByEmp = isChoseByEmp == null ? Boolean.FALSE : isChoseByEmp;
                    if (!isChoseByEmp) {
                        entryDy.set(entryInfo.get(OTApplyBillAssemblyResultService.COMPENSATE_NAME) + "_" + "id", compensateTypeDefList.get(0));
                    } else {
                        // For employee choice, the existing selection is kept and only checked,
                        // and only when needCheckEmpChoice is set. With the flag off, the row is
                        // left as it is.
                        if (needCheckEmpChoice) {
                            String keyCompen = entryInfo.get(OTApplyBillAssemblyResultService.COMPENSATE_NAME);
                            long oriCompenId = HistoryEntityUtils.getDynamicObjectFieldId(entryDy, keyCompen);
                            // An id of 0 means no compensation was chosen. The row message shows i
                            // + 1, so row index 0 appears as row 1. The single-style text carries
                            // no row number.
                            if (oriCompenId == 0) {
                                String msg = openSingleStyle ? tipEmptySingle : MessageFormat.format(tipEmpty, i + 1);
                                // The result is switched to failed once, and addFailInfo is keyed
                                // by row index, so one bill can collect a failure for each bad
                                // row.
                                if (billCheckResult.isVerifyResult()) {
                                    billCheckResult.setVerifyResult(false);
                                }
                                billCheckResult.addFailInfo(i, msg);
                            } else {
                                List<Long> compensateTypeDefIdList = otBillHelper.getCompensateTypeDefIdNew(dataEntity, i, ruleConditionRetrievals);
                                DynamicObject compenDy = entryDy.getDynamicObject(entryInfo.get(OTApplyBillAssemblyResultService.COMPENSATE_NAME));
                                // The chosen type must be among the types currently matched for
                                // the row; otherwise the bill fails with the "changed, choose
                                // again" text.
                                if (compenDy != null && !compensateTypeDefIdList.contains(compenDy.getLong("id"))) {
                                    String msg = openSingleStyle ? tipSingle : MessageFormat.format(tip, i + 1);
                                    if (billCheckResult.isVerifyResult()) {
                                        billCheckResult.setVerifyResult(false);
                                    }
                                    billCheckResult.addFailInfo(i, msg);
                                }
                            }
                        }
                    }
                }
            }
            resultMap.put(dataEntity.getLong("id"), billCheckResult);

        }
        return resultMap;
    }

    /**
     * @deprecated 请使用 {@link #updateCompensate(DynamicObject[], OTBillHelper, boolean, Map)}
     */
    @Deprecated
    public static Map<Long, BillCheckResult> updateCompensate(DynamicObject[] dataEntities, OTBillHelper otBillHelper) {
        return updateCompensate(dataEntities, otBillHelper, true, Collections.emptyMap());
    }

    /**
     * @deprecated 请使用 {@link #updateCompensate(DynamicObject[], OTBillHelper, boolean, Map)}
     */
    @Deprecated
    public static Map<Long, BillCheckResult> updateCompensate(DynamicObject[] dataEntities, OTBillHelper otBillHelper, boolean needCheckEmpChoice) {
        return updateCompensate(dataEntities, otBillHelper, needCheckEmpChoice, Collections.emptyMap());
    }

    /**
     * Sets "dutydate" on each checked scentry row from OTBillHelper.getDutyDate. A failed match
     * throws, so one bad row stops the whole batch.
     */
    public static void setDataToScDy(DynamicObject dataEntity,  OTBillHelper otBillHelper, Map<Long, OtUnUsedInfo> unCheckInfoMap) {
        long billId = dataEntity.getLong("id");
        OtUnUsedInfo otUnUsedInfo = unCheckInfoMap.get(billId);
        if (otUnUsedInfo != null && !otUnUsedInfo.isNeedCheck()) {
            return;
        }
        List<Integer> uncheckIndex = otUnUsedInfo == null || CollectionUtils.isEmpty(otUnUsedInfo.getUnCheckIndex()) ? Collections.emptyList() : otUnUsedInfo.getUnCheckIndex();

        DynamicObjectCollection entry = dataEntity.getDynamicObjectCollection("scentry");
        for (int i = 0; i < entry.size(); i++) {
            if (uncheckIndex.contains(i)) {
                // 跳过无需校验的分录
                continue;
            }
            DynamicObject entryDy = entry.get(i);
            BillCheckResult dutyDate = otBillHelper.getDutyDate(dataEntity, i);
            if (!dutyDate.isVerifyResult()) {
                throw new KDBizException("error in match duty data");
            }
            entryDy.set("dutydate", dutyDate.getData());
        }
    }

    /**
     * For sdentry rows, this writes the duty date and then the overtime duration.
     */
    public static void setDataToSdDy(DynamicObject dataEntity,  OTBillHelper otBillHelper, Map<Long, OtUnUsedInfo> unCheckInfoMap) {
        long billId = dataEntity.getLong("id");
        OtUnUsedInfo otUnUsedInfo = unCheckInfoMap.get(billId);
        if (otUnUsedInfo != null && !otUnUsedInfo.isNeedCheck()) {
            return;
        }
        DynamicObjectCollection entry = dataEntity.getDynamicObjectCollection("sdentry");
        List<Integer> uncheckIndex = otUnUsedInfo == null || CollectionUtils.isEmpty(otUnUsedInfo.getUnCheckIndex()) ? Collections.emptyList() : otUnUsedInfo.getUnCheckIndex();

        for (int i = 0; i < entry.size(); i++) {
            if (uncheckIndex.contains(i)) {
                // 跳过无需校验的分录
                continue;
            }
            DynamicObject entryDy = entry.get(i);

            // The start and end are read before any write, and the integer time derived from them
            // is the base value passed to the extension plugin.
            Date startTime = entryDy.getDate("otstartdate");
            Date endTime = entryDy.getDate("otenddate");

            BillCheckResult dutyDate = otBillHelper.getDutyDate(dataEntity, i);
            if (!dutyDate.isVerifyResult()) {
                throw new KDBizException("error in match dutyDate");
            }
            entryDy.set("otdutydate", dutyDate.getData());

            // A helper and a plugin proxy for the apply-time scene are built for every row. The
            // proxy result, not the raw start-to-end span, becomes the stored duration.
            OTApplySdkHelper sdkHelper = new OTApplySdkHelper();
            WTCPluginProxy<OtApplyTimeExtPlugin> plugin = WTCPluginProxyFactory.create(OtApplyTimeExtPlugin.class, SdkConstants.SCENE_APPLY_TIME_EXP);

            int applyTimeProxyResult = sdkHelper.getApplyTimeProxyResult(dataEntity, entryDy, i, otBillHelper.getDutyShiftsRange(dataEntity, i), OTBillHelper.getIntSdTime(startTime, endTime), plugin);

            // "intottime" keeps the integer result, and "ottime" keeps its text form from
            // getTimeBySec, so the two fields always come from one value.
            entryDy.set("intottime", applyTimeProxyResult);
            String otTime = OTBillHelper.getTimeBySec(applyTimeProxyResult);
            entryDy.set("ottime", otTime);

        }
    }

    /**
     * Only OT_SC bills get time buckets. sd bills and bills of other types pass through unchanged.
     * containAllOperatingDy is handed on to OTBillHelper as it stands.
     */
    public static void updateOtBucket(DynamicObject[] dataEntities, OTBillHelper otBillHelper, Map<Long, OtUnUsedInfo> unCheckInfoMap, boolean containAllOperatingDy) {
        for (DynamicObject dataEntity : dataEntities) {
            long billId = dataEntity.getLong("id");
            OtUnUsedInfo otUnUsedInfo = unCheckInfoMap.get(billId);
            if (otUnUsedInfo != null && !otUnUsedInfo.isNeedCheck()) {
                continue;
            }
            List<Integer> uncheckIndex = otUnUsedInfo == null || CollectionUtils.isEmpty(otUnUsedInfo.getUnCheckIndex()) ? Collections.emptyList() : otUnUsedInfo.getUnCheckIndex();

            String applyType = dataEntity.getString("otapplytype");
            if (OtApplyTypeEnum.OT_SC.getNum().equals(applyType)) {
                DynamicObjectCollection entry = dataEntity.getDynamicObjectCollection("scentry");
                for (int i = 0; i < entry.size(); i++) {
                    if (uncheckIndex.contains(i)) {
                        // 跳过无需校验的分录
                        continue;
                    }
                    DynamicObject entryDy = entry.get(i);
                    BillCheckResult entryOtBucket = otBillHelper.getEntryOtBucket(dataEntity, i, containAllOperatingDy);
                    updateEntryOtBucket(entryDy,entryOtBucket);
                }
            }
        }

    }

    /**
     * @deprecated 请使用 {@link #updateOtBucket(DynamicObject[], OTBillHelper, Map, boolean)}
     */
    @Deprecated
    public static void updateOtBucket(DynamicObject[] dataEntities, OTBillHelper otBillHelper) {
        updateOtBucket(dataEntities, otBillHelper, Collections.emptyMap(), true);
    }

    /**
     * A successful match without a bucket clears both bucket times. A bucket is converted from
     * LocalDateTime to Date. A failed match is logged and then thrown.
     */
    private static void updateEntryOtBucket(DynamicObject entryDy, BillCheckResult entryOtBucket) {
        if (entryOtBucket.isVerifyResult()) {
            OtTimeBucket otTimeBucket = (OtTimeBucket) entryOtBucket.getData();
            if (otTimeBucket == null) {
                // 无加班时段时清空起止时间
                entryDy.set("otdstarttime", null);
                entryDy.set("otdendtime", null);
                return;
            }
            LocalDateTime startTime = otTimeBucket.getStartTime();
            LocalDateTime endTime = otTimeBucket.getEndTime();
            Date startDate = HRDateTimeUtils.localDateTime2Date(startTime);
            Date endDate = HRDateTimeUtils.localDateTime2Date(endTime);

            entryDy.set("otdstarttime", startDate);
            entryDy.set("otdendtime", endDate);
        } else {
          OtTimeBucket otTimeBucket = (OtTimeBucket) entryOtBucket.getData();
          logger.warn("OtApplyAllValidator_updateEntryOtBucket ",otTimeBucket);
          throw new KDBizException("error in match updateOtBucket");
        }
    }

    /**
     * Writes the smallest and largest row duty dates to the bill's startdate and enddate. sd rows
     * use "otdutydate", and sc rows use "dutydate".
     */
    private static void updateMaxAndMinDutyDateToBill(DynamicObject[] dataEntities) {
        for (DynamicObject dataEntity : dataEntities) {

            String applyType = dataEntity.getString("otapplytype");

            String entryName = null;
            String dutyDateName = null;
            if (applyType.equals(OtApplyTypeEnum.OT_SD.getNum())) {
                entryName = "sdentry";
                dutyDateName = "otdutydate";
            } else if (applyType.equals(OtApplyTypeEnum.OT_SC.getNum())) {
                entryName = "scentry";
                dutyDateName = "dutydate";
            }

            DynamicObjectCollection entry = dataEntity.getDynamicObjectCollection(entryName);
            // The running max starts at the minimum end date and the running min at the maximum
            // end date, so the first non-null duty date replaces both. For example, rows dated the
            // 3rd, the 1st and null give startdate = the 1st and enddate = the 3rd. With no dated
            // rows, the two fields get the swapped sentinels.
            Date maxDate = WTCHisServiceHelper.getMinEndDate();
            Date minDate = WTCHisServiceHelper.getMaxEndDate();
            for (DynamicObject entryDy : entry) {
                Date dutyDay = entryDy.getDate(dutyDateName);
                if (dutyDay == null) {
                    continue;
                }
                if (dutyDay.getTime() >= maxDate.getTime()) {
                    maxDate = dutyDay;
                }
                if (dutyDay.getTime() <= minDate.getTime()) {
                    minDate = dutyDay;
                }
            }
            dataEntity.set("startdate", minDate);
            dataEntity.set("enddate", maxDate);
        }
    }

    /**
     * The first loop counts one id per bill plus one per sc and sd row, so that a single
     * genLongIds call covers the batch. For example, a bill with 3 sc rows and one with 1 sd row
     * ask for 2 + 3 + 1 = 6 ids.
     */
    public static void initId(DynamicObject[] dataEntities) {
        int idNum = dataEntities.length;
        for (DynamicObject dataEntity : dataEntities) {
            DynamicObjectCollection scEntry = dataEntity.getDynamicObjectCollection(OtApplyTypeEnum.OT_SC.getCode());
            DynamicObjectCollection sdEntry = dataEntity.getDynamicObjectCollection(OtApplyTypeEnum.OT_SD.getCode());
            int scEntryNum = scEntry == null ? 0 : scEntry.size();
            int sdEntryNum = sdEntry == null ? 0 : sdEntry.size();
            idNum += (scEntryNum + sdEntryNum);
        }
        long[] newPkIds = ORM.create().genLongIds("wtom_overtimeapplybill", idNum);
        // Ids are taken in order: bill, its sc rows, then its sd rows. Only a bill or row whose id
        // is 0 takes one, so ids counted for rows that already have keys stay unused.
        int idIndex = 0;
        for (DynamicObject dataEntity : dataEntities) {
            long pkId = dataEntity.getLong("id");
            if (pkId == 0L) {
                dataEntity.set("id", newPkIds[idIndex]);
                idIndex++;
            }
            DynamicObjectCollection scEntry = dataEntity.getDynamicObjectCollection(OtApplyTypeEnum.OT_SC.getCode());
            for (DynamicObject scDy : scEntry) {
                long scPkId = scDy.getLong("id");
                if (scPkId == 0L) {
                    scDy.set("id", newPkIds[idIndex]);
                    idIndex++;
                }
            }
            DynamicObjectCollection sdEntry = dataEntity.getDynamicObjectCollection(OtApplyTypeEnum.OT_SD.getCode());
            for (DynamicObject sdDy : sdEntry) {
                long sdPkId = sdDy.getLong("id");
                if (sdPkId == 0L) {
                    sdDy.set("id", newPkIds[idIndex]);
                    idIndex++;
                }
            }

        }
    }

    /**
     * Only sdentry rows of OT_SD bills are changed. Both otstartdate and otenddate are replaced by
     * the result of WTCDateUtils.getDayStartSec, and sc bills are left as they are.
     */
    public static void updateTimeToZeroSec(DynamicObject[] dataEntities) {
        for (DynamicObject dataEntity : dataEntities) {

            String applyType = dataEntity.getString("otapplytype");

            if (OtApplyTypeEnum.OT_SD.getNum().equals(applyType)) {
                DynamicObjectCollection entry = dataEntity.getDynamicObjectCollection("sdentry");
                for (DynamicObject entryDy : entry) {
                    entryDy.set("otstartdate", WTCDateUtils.getDayStartSec(entryDy.getDate("otstartdate")));
                    entryDy.set("otenddate", WTCDateUtils.getDayStartSec(entryDy.getDate("otenddate")));
                }
            }
        }
    }
}
