/*
 * Batch validation of overtime bills, run phase by phase over the bill array and result service
 * inherited from OTBillHelper. Each public check builds its own map from bill id to
 * BillCheckResult. Bills whose OtUnUsedInfo says they need no check are left out of the map, and
 * rows listed in a bill's uncheck index are not checked. Per-row results are folded together with
 * mergeBillCheckResult. The check-type lists pick which entry checks run for each apply type and
 * phase, minus any types excluded at construction.
 */
package kd.wtc.wtom.business;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.rulecondition.RuleConditionRetrieval;
import kd.wtc.wtbs.business.rulecondition.bill.RuleConditionBillDateRangeDto;
import kd.wtc.wtbs.business.rulecondition.bill.RuleConditionBillMatchService;
import kd.wtc.wtbs.common.enums.bill.BillApplyTypeEnum;
import kd.wtc.wtbs.common.model.bill.BillCheckResult;
import kd.wtc.wtbs.common.model.bill.BillSystemParam;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.util.SystemParamQueryUtil;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtom.common.constants.OTCheckTypeEnum;
import kd.wtc.wtom.common.constants.OtApplyTypeEnum;
import kd.wtc.wtom.common.model.otapply.OtUnUsedInfo;

/**
 * @description: 加班单批量校验
 */
public class OTBillVerifyAllHelper extends OTBillHelper {

    /**
     * Entry checks for the before-duty-date phase on bills whose otapplytype matches OT_SC. List
     * order matters: within a row, the first failing check stops the rest of that row's checks.
     */
    private List<OTCheckTypeEnum> scBeforeDutyDayCheckEvent = Lists.newArrayList(OTCheckTypeEnum.LARGETZERO,
            OTCheckTypeEnum.OVER24INONEBILL, OTCheckTypeEnum.REPEATINONEBILL,OTCheckTypeEnum.EACHDATESHIFT);


    /**
     * Entry checks for the before-rule phase on OT_SC bills, run in this order by
     * checkBeforeBaseInfo.
     */
    private List<OTCheckTypeEnum> scBeforeRuleCheckEvent = Lists.newArrayList(OTCheckTypeEnum.SHIFT,
            OTCheckTypeEnum.EXISTDUTYDATE,OTCheckTypeEnum.DUTYAUTH,
            OTCheckTypeEnum.SUSPEND, OTCheckTypeEnum.FROZEN,
            OTCheckTypeEnum.PLANS, OTCheckTypeEnum.RULE, OTCheckTypeEnum.BASESET);

    /**
     * Entry checks for the after-rule phase on OT_SC bills, run in this order by
     * checkAfterBaseInfo.
     */
    private List<OTCheckTypeEnum> scAfterRuleCheckEvent = Lists.newArrayList(
            OTCheckTypeEnum.MINOT,OTCheckTypeEnum.ADVANCE_AND_AFTER,
            OTCheckTypeEnum.MAX_LIMIT_ADVANCE,
            OTCheckTypeEnum.REASON, OTCheckTypeEnum.SCFLXS);


    /**
     * Entry checks for the before-duty-date phase on bills whose otapplytype matches OT_SD.
     */
    private List<OTCheckTypeEnum> sdBeforeDutyDayCheckEvent = Lists.newArrayList(OTCheckTypeEnum.LARGERTIME,
            OTCheckTypeEnum.OVER24INONEBILL, OTCheckTypeEnum.REPEATINONEBILL,OTCheckTypeEnum.INSHIF,
            OTCheckTypeEnum.EACHDATESHIFT, OTCheckTypeEnum.EXISTDUTYDATE);


    /**
     * Entry checks for the before-rule phase on OT_SD bills.
     */
    private List<OTCheckTypeEnum> sdBeforeRuleCheckEvent = Lists.newArrayList(
            OTCheckTypeEnum.DUTYAUTH, OTCheckTypeEnum.SHIFT,
            OTCheckTypeEnum.SUSPEND, OTCheckTypeEnum.FROZEN, OTCheckTypeEnum.PLANS, OTCheckTypeEnum.RULE,
            OTCheckTypeEnum.BASESET);

    /**
     * Entry checks for the after-rule phase on OT_SD bills.
     */
    private List<OTCheckTypeEnum> sdAfterRuleCheckEvent = Lists.newArrayList(OTCheckTypeEnum.ADVANCE_AND_AFTER,
            OTCheckTypeEnum.MAX_LIMIT_ADVANCE, OTCheckTypeEnum.MINOT, OTCheckTypeEnum.FLXS, OTCheckTypeEnum.REASON);


    /**
     * Same setup as the attribute-based constructor, except that the parent is given an F7
     * authority entity name.
     */
    @Deprecated
    public OTBillVerifyAllHelper(DynamicObject[] billDys, List<OTCheckTypeEnum> unCheckEvent, String attFileF7AuthEntity) {
        super(billDys, attFileF7AuthEntity);
        init(unCheckEvent);
    }

    /**
     * The check lists are instance fields, so excluding types here changes only this helper's
     * lists, not those of other instances.
     */
    public OTBillVerifyAllHelper(DynamicObject[] billDys, List<OTCheckTypeEnum> unCheckEvent, UnifyBillApplyAttr attr) {
        super(billDys, attr);
        init(unCheckEvent);
    }

    /**
     * Removes every excluded check type from all six lists. The argument must not be null, because
     * ArrayList.removeAll rejects a null collection.
     */
    private void init(List<OTCheckTypeEnum> unCheckEvent) {
        scBeforeDutyDayCheckEvent.removeAll(unCheckEvent);
        scBeforeRuleCheckEvent.removeAll(unCheckEvent);
        scAfterRuleCheckEvent.removeAll(unCheckEvent);
        sdBeforeDutyDayCheckEvent.removeAll(unCheckEvent);
        sdBeforeRuleCheckEvent.removeAll(unCheckEvent);
        sdAfterRuleCheckEvent.removeAll(unCheckEvent);
    }


    /**
     * 校验出勤前-事务校验
     */
    public Map<Long, BillCheckResult> checkBeforeDutyDate(boolean needCheckBoAuth, Map<Long, OtUnUsedInfo> unCheckInfoMap) {
        // Map keys are bill ids. When needCheckBoAuth is false, nothing is seeded here, and the
        // entry checks start from whatever resultMap.get returns for each bill.
        Map<Long, BillCheckResult> resultMap = Maps.newHashMapWithExpectedSize(billDys.length);
        // The attachment-file authority check runs once per bill, not per row. Its result becomes
        // the seed that the row checks merge into.
        if (needCheckBoAuth) {
            for (DynamicObject billDy : billDys) {
                long billId = billDy.getLong("id");
                OtUnUsedInfo otOpUnCheckInfo = unCheckInfoMap.get(billId);
                //不使用的不校验
                if (otOpUnCheckInfo == null || otOpUnCheckInfo.isNeedCheck()) {
                    BillCheckResult billCheckResult = otApplyBillAssemblyResultService.existAttFileAuth(billDy);
                    resultMap.put(billDy.getLong("id"), billCheckResult);
                }
            }
        }
        return checkAllDyEvent(resultMap, sdBeforeDutyDayCheckEvent, scBeforeDutyDayCheckEvent, unCheckInfoMap);
    }

    /**
     * Passing an empty map means no bill is marked as not needing a check, so every bill and every
     * row is checked.
     */
    @Deprecated
    public Map<Long, BillCheckResult> checkBeforeDutyDate(boolean needCheckBoAuth) {
        return checkBeforeDutyDate(needCheckBoAuth, Collections.emptyMap());
    }


    /**
     * 校验出勤前-基础信息
     */
    public Map<Long, BillCheckResult> checkBeforeBaseInfo( Map<Long, OtUnUsedInfo> unCheckInfoMap) {
        // Each bill is seeded with success, so a bill keeps a success entry even when no check
        // runs on it.
        Map<Long, BillCheckResult> resultMap = Maps.newHashMapWithExpectedSize(billDys.length);
        for (DynamicObject billDy : billDys) {
            resultMap.put(billDy.getLong("id"), BillCheckResult.success());
        }
        return checkAllDyEvent(resultMap, sdBeforeRuleCheckEvent, scBeforeRuleCheckEvent, unCheckInfoMap);
    }


    /**
     * 校验出勤后-基础信息
     */
    public Map<Long, BillCheckResult> checkAfterBaseInfo(Map<Long, OtUnUsedInfo> unCheckInfoMap) {
        // Same seeding as checkBeforeBaseInfo, but for the after-rule check lists.
        Map<Long, BillCheckResult> resultMap = Maps.newHashMapWithExpectedSize(billDys.length);
        for (DynamicObject billDy : billDys) {
            resultMap.put(billDy.getLong("id"), BillCheckResult.success());
        }
        return checkAllDyEvent(resultMap, sdAfterRuleCheckEvent, scAfterRuleCheckEvent, unCheckInfoMap);
    }

    /**
     * Walks every bill and fills the shared resultMap in place. The same map instance is then
     * returned.
     */
    private Map<Long, BillCheckResult> checkAllDyEvent(Map<Long, BillCheckResult> resultMap, List<OTCheckTypeEnum> sdEvent, List<OTCheckTypeEnum> scEvent,  Map<Long, OtUnUsedInfo> unCheckInfoMap) {
        for (DynamicObject billDy : billDys) {
            checkAllDyEvent(resultMap, sdEvent, scEvent, billDy, unCheckInfoMap);
        }
        return resultMap;
    }

    /**
     * Picks the list for the bill's apply type, then runs it over each row that is not excluded.
     * Each merged result is written back under the bill id right away.
     */
    private void checkAllDyEvent(Map<Long, BillCheckResult> resultMap, List<OTCheckTypeEnum> sdEvent,
                                 List<OTCheckTypeEnum> scEvent, DynamicObject billDy, Map<Long, OtUnUsedInfo> unCheckInfoMap) {
        long billId = billDy.getLong("id");
        OtUnUsedInfo otOpUnCheckInfo = unCheckInfoMap.get(billId);
        if (otOpUnCheckInfo == null || otOpUnCheckInfo.isNeedCheck()) {
            Long pkId = billDy.getLong("id");
            BillCheckResult billCheckResult = resultMap.get(pkId);
            // An otapplytype that is neither the OT_SD nor the OT_SC number keeps this empty list.
            // The rows are still walked, but no check runs and the seed result stays as it was.
            List<OTCheckTypeEnum> needCheck = Collections.emptyList();
            String otApplyType = billDy.getString("otapplytype");
            if (OtApplyTypeEnum.OT_SD.getNum().equals(otApplyType)) {
                needCheck = sdEvent;
            } else if (OtApplyTypeEnum.OT_SC.getNum().equals(otApplyType)) {
                needCheck = scEvent;
            }
            Map<String, String> entryInfo = OTApplyBillAssemblyResultService.getEntryInfo(billDy);
            DynamicObjectCollection entry = billDy.getDynamicObjectCollection(entryInfo.get(OTApplyBillAssemblyResultService.ENTRY_NAME));
            // Row indexes to skip come from the bill's OtUnUsedInfo. The int j is autoboxed, so
            // contains compares Integer values.
            List<Integer> uncheckIndex = otOpUnCheckInfo != null && !CollectionUtils.isEmpty(otOpUnCheckInfo.getUnCheckIndex()) ? otOpUnCheckInfo.getUnCheckIndex() : Collections.emptyList();
            for (int j = 0; j < entry.size(); j++) {
                if (!uncheckIndex.contains(j)) {
                    for (OTCheckTypeEnum otCheckTypeEnum : needCheck) {
                        // Example: with scBeforeDutyDayCheckEvent, if LARGETZERO fails on row 0,
                        // the other three checks on row 0 are skipped, but row 1 still starts
                        // again from LARGETZERO.
                        BillCheckResult oriBillCheckResult = checkEntry(otCheckTypeEnum, billDy, j);
                        billCheckResult = OTApplyBillAssemblyResultService.mergeBillCheckResult(billCheckResult, oriBillCheckResult);
                        resultMap.put(billDy.getLong("id"), billCheckResult);
                        // 该分录某项校验失败后不再继续校验后续项
                        if (oriBillCheckResult != null && !oriBillCheckResult.isVerifyResult()) {
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * 单据转换详情后 校验各分录的加班时段
     */
    public Map<Long, BillCheckResult> checkAllTimeBucket(boolean containAllOperatingDy, Map<Long, OtUnUsedInfo> unCheckInfoMap) {
        // Merges the time-bucket result of every checked row into one result per bill.
        Map<Long, BillCheckResult> resultMap = Maps.newHashMapWithExpectedSize(billDys.length);
        for (DynamicObject billDy : billDys) {
            long billId = billDy.getLong("id");
            OtUnUsedInfo otOpUnCheckInfo = unCheckInfoMap.get(billId);
            if (otOpUnCheckInfo == null || otOpUnCheckInfo.isNeedCheck()) {
                BillCheckResult initResult = BillCheckResult.success();
                Map<String, String> entryInfo = OTApplyBillAssemblyResultService.getEntryInfo(billDy);
                // Bills whose entry key equals OT_SD's code are skipped, and they get no entry in
                // the returned map.
                if (!OtApplyTypeEnum.OT_SD.getCode().equals(entryInfo.get(OTApplyBillAssemblyResultService.ENTRY_NAME))) {
                    DynamicObjectCollection entry = billDy.getDynamicObjectCollection(entryInfo.get(OTApplyBillAssemblyResultService.ENTRY_NAME));
                    List<Integer> uncheckIndex = otOpUnCheckInfo != null && !CollectionUtils.isEmpty(otOpUnCheckInfo.getUnCheckIndex()) ? otOpUnCheckInfo.getUnCheckIndex() : Collections.emptyList();
                    for (int j = 0; j < entry.size(); j++) {
                        if (!uncheckIndex.contains(j)) {
                            // Every non-excluded row is checked, and a failing row does not stop
                            // the rows after it.
                            BillCheckResult otBucket = otApplyBillAssemblyResultService.getOtBucket(billDy, j, containAllOperatingDy);
                            initResult = OTApplyBillAssemblyResultService.mergeBillCheckResult(initResult, otBucket);
                        }
                    }
                    resultMap.put(billDy.getLong("id"), initResult);
                }
            }
        }
        return resultMap;
    }

    @Deprecated
    public Map<Long, BillCheckResult> checkAllTimeBucket(boolean containAllOperatingDy) {
        return checkAllTimeBucket(containAllOperatingDy, Collections.emptyMap());
    }

    /**
     * 单据转换详情后 校验超24小时，通过后再校验时间重复
     */
    public Map<Long, BillCheckResult> checkAllTime(boolean containAllOperatingDy,
                                                   Map<Long, OtUnUsedInfo> unCheckInfoMap) {

        // For each row, checks the 24-hour limit first. The repeat check runs only when that row
        // passes.
        Map<Long, BillCheckResult> resultMap = Maps.newHashMapWithExpectedSize(billDys.length);
        for (DynamicObject billDy : billDys) {
            long billId = billDy.getLong("id");
            OtUnUsedInfo otOpUnCheckInfo = unCheckInfoMap.get(billId);
            if (otOpUnCheckInfo == null || otOpUnCheckInfo.isNeedCheck()) {
                resultMap.put(billDy.getLong("id"), BillCheckResult.success());
                Map<String, String> entryInfo = OTApplyBillAssemblyResultService.getEntryInfo(billDy);
                DynamicObjectCollection entry = billDy.getDynamicObjectCollection(entryInfo.get(OTApplyBillAssemblyResultService.ENTRY_NAME));
                BillCheckResult result = BillCheckResult.success();
                List<Integer> uncheckIndex = otOpUnCheckInfo != null && !CollectionUtils.isEmpty(otOpUnCheckInfo.getUnCheckIndex()) ? otOpUnCheckInfo.getUnCheckIndex() : Collections.emptyList();
                for (int j = 0; j < entry.size(); j++) {
                    if (!uncheckIndex.contains(j)) {
                        BillCheckResult over24 = otApplyBillAssemblyResultService.verifyOver24(billDy, j, containAllOperatingDy);
                        resultMap.put(billDy.getLong("id"), over24);
                        result = OTApplyBillAssemblyResultService.mergeBillCheckResult(result, over24);
                        // Example: if row 0 fails verifyOver24, its repeat check is skipped, but
                        // row 1 still gets both checks when it passes.
                        if (over24.isVerifyResult()) {
                            BillCheckResult repeat = otApplyBillAssemblyResultService.checkRepeat(billDy, j, containAllOperatingDy);
                            result = OTApplyBillAssemblyResultService.mergeBillCheckResult(result, repeat);
                        }
                    }
                }
                // The merged result of all rows replaces the earlier puts made for this bill.
                resultMap.put(billDy.getLong("id"), result);
            }
        }
        return resultMap;
    }

    /**
     * An empty map means every bill and every row is checked.
     */
    @Deprecated
    public Map<Long, BillCheckResult> checkAllTime(boolean containAllOperatingDy) {
        return checkAllTime(containAllOperatingDy, Collections.emptyMap());
    }


    /**
     * Works in two passes. The first pass gathers date-range match data from every checked row of
     * every bill, so that rule matching runs as one batch call. The second pass verifies each row
     * against that shared batch result.
     */
    public Map<Long, BillCheckResult> checkDateRange(Map<Long, OtUnUsedInfo> unCheckInfoMap) {
        List<RuleConditionBillDateRangeDto> dateRangeDtos = new ArrayList<>(billDys.length);
        for (DynamicObject billDy : billDys) {
            long billId = billDy.getLong("id");
            OtUnUsedInfo otOpUnCheckInfo = unCheckInfoMap.get(billId);
            if (otOpUnCheckInfo == null || otOpUnCheckInfo.isNeedCheck()) {
                Map<String, String> entryInfo = OTApplyBillAssemblyResultService.getEntryInfo(billDy);
                DynamicObjectCollection entry = billDy.getDynamicObjectCollection(entryInfo.get(OTApplyBillAssemblyResultService.ENTRY_NAME));
                List<Integer> uncheckIndex = otOpUnCheckInfo != null && !CollectionUtils.isEmpty(otOpUnCheckInfo.getUnCheckIndex()) ? otOpUnCheckInfo.getUnCheckIndex() : Collections.emptyList();
                for (int j = 0; j < entry.size(); j++) {
                    if (!uncheckIndex.contains(j)) {
                        // Adds this row's match data to dateRangeDtos. Both passes apply the same
                        // skip rules, so the batch covers exactly the rows checked later.
                        otApplyBillAssemblyResultService.collectMatchData(billDy, j, 1, dateRangeDtos);
                    }
                }
            }
        }

        // A single matching call for the whole batch, rather than one call per row.
        List<RuleConditionRetrieval> ruleConditionRetrievals = RuleConditionBillMatchService.billDateRangeMatch(dateRangeDtos);
        Map<Long, BillCheckResult> resultMap = Maps.newHashMapWithExpectedSize(billDys.length);
        for (DynamicObject billDy : billDys) {
            long billId = billDy.getLong("id");
            OtUnUsedInfo otOpUnCheckInfo = unCheckInfoMap.get(billId);
            if (otOpUnCheckInfo == null || otOpUnCheckInfo.isNeedCheck()) {
                // 默认成功
                resultMap.put(billDy.getLong("id"), BillCheckResult.success());
                Map<String, String> entryInfo = OTApplyBillAssemblyResultService.getEntryInfo(billDy);
                String entryKey = entryInfo.get(OTApplyBillAssemblyResultService.ENTRY_NAME);
                DynamicObjectCollection entry = billDy.getDynamicObjectCollection(entryKey);
                List<Integer> uncheckIndex = otOpUnCheckInfo != null && !CollectionUtils.isEmpty(otOpUnCheckInfo.getUnCheckIndex()) ? otOpUnCheckInfo.getUnCheckIndex() : Collections.emptyList();
                for (int j = 0; j < entry.size(); j++) {
                    if (!uncheckIndex.contains(j)) {
                        // Every row gets the full retrieval list. Rows are not stopped after a
                        // failure.
                        BillCheckResult baseDateRange = otApplyBillAssemblyResultService.verifyBaseDateRange(billDy,
                                j, ruleConditionRetrievals);
                        // Success was put for this bill before the loop, so the first row also
                        // merges into a prior value.
                        BillCheckResult oldResult = resultMap.get(billDy.getLong("id"));
                        if (oldResult != null) {
                            baseDateRange = OTApplyBillAssemblyResultService.mergeBillCheckResult(oldResult, baseDateRange);
                        }
                        resultMap.put(billDy.getLong("id"), baseDateRange);
                    }
                }
            }

        }
        return resultMap;
    }

    /**
     * Queries attachments per bill through AttachmentServiceHelper instead of using attachments
     * passed in.
     */
    public Map<Long, BillCheckResult> checkAttachmentFile() {
        return checkAttachmentFile(true, null);
    }

    /**
     * 单据提交后校验附件
     */
    public Map<Long, BillCheckResult> checkAttachmentFile(boolean isFromList, List<Map<String, Object>> billAttachments) {
        // An empty bill array returns at once, before any attachment query or system-parameter
        // read.
        Map<Long, BillCheckResult> resultMap = Maps.newHashMapWithExpectedSize(billDys.length);
        if (billDys.length == 0) {
            return Collections.emptyMap();
        }

        Map<String, List<Map<String, Object>>> attachments = new HashMap<>(16);
        if (isFromList) {//列表加班单按单据批量查询附件信息
            // Primary keys are deduplicated, so a bill that appears twice is queried once.
            Object[] pkIds = Arrays.stream(billDys).map(DataEntityBase::getPkValue).distinct().toArray();
            Set<String> entityByOtBillDy = getEntityByOtBillDy(billDys);
            for (String entity : entityByOtBillDy) {
                // Queries the attachmentpanel of each form entity found among the bills. The
                // result is keyed by bill primary key as a string.
                Map<String, List<Map<String, Object>>> attachmentsInfo = AttachmentServiceHelper.getAttachments(entity, pkIds, "attachmentpanel", false);
                if (!CollectionUtils.isEmpty(attachmentsInfo)) {
                    // If two entities return the same key, the later entity's list replaces the
                    // earlier one.
                    attachments.putAll(attachmentsInfo);
                }
            }
        } else {
            // Outside list mode, only the first bill gets the supplied attachments, keyed by its
            // id as a string. Any other bill finds no list below.
            DynamicObject billDy = billDys[0];
            long billId = billDy.getLong("id");
            if (WTCCollections.isNotEmpty(billAttachments)) {
                attachments.put(String.valueOf(billId), billAttachments);
            }
        }

        for (DynamicObject billDy : billDys) {
            BillCheckResult result = BillCheckResult.success();
            // Looked up by the primary key's string form, which must match the keys stored above.
            List<Map<String, Object>> attachmentFiles = attachments.get(billDy.getPkValue().toString());
            if (attachmentFiles == null) {
                // With no attachment list, only the size and count verification runs, with an
                // empty size list, and the format check is skipped.
                resultMap.put(billDy.getLong("id"), otApplyBillAssemblyResultService.verifyAttachmentFile(billDy, Collections.emptyList()));
                continue;
            }

            // 附件大小（MB）
            List<BigDecimal> info = Lists.newArrayListWithExpectedSize(attachmentFiles.size());
            // 系统参数附件格式的校验要一起验证，一起输出结果
            BillSystemParam billSystemParam = SystemParamQueryUtil.getBillSystemParam();
            // The allowed formats form a comma-separated list, lowercased with Locale.ROOT. Empty
            // pieces are dropped and pieces are not trimmed. Example: "PDF,,jpg" becomes {pdf,
            // jpg}. An empty set puts no limit on extensions.
            String attachmentFormat = billSystemParam.getAttachmentFormat();
            Set<String> formatSet = new HashSet<>(16);
            if (HRStringUtils.isNotEmpty(attachmentFormat)) {
                String[] formatArr = attachmentFormat.split(",");
                for (String type : formatArr) {
                    if (HRStringUtils.isNotEmpty(type)) {
                        formatSet.add(type.toLowerCase(Locale.ROOT));
                    }
                }
            }

            for (Map<String, Object> attachment : attachmentFiles) {
                Object size = attachment.get("size");
                // Converts the byte size to MB with two decimals, rounding half up. Example:
                // 1572864 bytes gives 1.50, and 5000000 bytes gives 4.77. Size must be present and
                // parse as a long.
                BigDecimal fileSize = BigDecimal.valueOf(Long.parseLong(size.toString())).divide(BigDecimal.valueOf(1024 * 1024), 2, RoundingMode.HALF_UP);
                info.add(fileSize);

                // 格式
                String name = (String) attachment.getOrDefault("name", "");
                // The extension is the text after the last dot. A name without a dot yields the
                // whole name, and a missing name yields an empty string. Example: "report.PDF"
                // gives "PDF", which is compared as "pdf".
                String type = name.substring(name.lastIndexOf(".") + 1);
                // Every file is checked, so each disallowed extension adds its own failure message
                // to this bill's result.
                if (!CollectionUtils.isEmpty(formatSet) && !formatSet.contains(type.toLowerCase(Locale.ROOT))) {
                    result.setVerifyResult(false);
                    String tip = ResManager.loadKDString("系统参数不支持{0}拓展名文件。", "OTBillVerifyAllHelper_0", "wtc-wtom-business", new Object[]{});
                    String tipInfo = MessageFormat.format(tip, type);
                    // The message is added with row index -1, meaning it belongs to the bill as a
                    // whole rather than to one entry row.
                    result.addFailInfo(-1, tipInfo);
                }
            }
            // Size rules are checked on the collected MB values for this bill.
            BillCheckResult billCheckResult = otApplyBillAssemblyResultService.verifyAttachmentFile(billDy, info);

            // Merged only on failure, so a passing size check cannot overwrite a failed format
            // result.
            if (!billCheckResult.isVerifyResult()) {
                result = OTApplyBillAssemblyResultService.mergeBillCheckResult(result, billCheckResult);
            }
            // 格式验证和附件大小验证结果合并作为最终结果
            resultMap.put(billDy.getLong("id"), result);
        }

        return resultMap;
    }

    /**
     * Finds which form entities to query attachments from. The parameter is not read; the helper's
     * own bills are scanned.
     */
    private Set<String> getEntityByOtBillDy(DynamicObject[] billDys) {
        Set<String> needQueryAttachmentEntity = Sets.newLinkedHashSetWithExpectedSize(2);
        for (DynamicObject billDy : this.billDys) {
            // Only two entity names are possible, so the scan stops once both have been found.
            if (needQueryAttachmentEntity.size() == 2) {
                break;
            }
            String applyType = billDy.getString("applytyperadio");
            // Bills applied for others and self-applied bills keep their attachments under
            // different entities. Any other apply type adds no entity.
            if (BillApplyTypeEnum.OTHER.getCode().equals(applyType)) {//请他人
                needQueryAttachmentEntity.add("wtom_overtimeapplybill");
            } else if (BillApplyTypeEnum.SELF.getCode().equals(applyType)) {//自己申请
                needQueryAttachmentEntity.add("wtom_otbillself");
            }
        }
        return needQueryAttachmentEntity;
    }

}
