/*
 * Runs overtime bill checks and lookups by delegating to an OTApplyBillAssemblyResultService. Each
 * constructor builds or receives that service, bound either to one bill with an entry index or to
 * an array of bills, and stores it in a shared field. Most instance methods go through that field,
 * so it must be set before they are called. Entry checks are picked by an OTCheckTypeEnum value,
 * and other calls fetch duty dates, shifts, policy, buckets and compensation settings. Static
 * helpers turn millisecond or second spans into hour/minute text, compute whole-second gaps
 * between two dates, and fetch one entry row of a bill by its index.
 */
package kd.wtc.wtom.business;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.history.util.HistoryEntityUtils;
import kd.wtc.wtbs.business.rulecondition.RuleConditionRetrieval;
import kd.wtc.wtbs.business.rulecondition.bill.RuleConditionBillDateRangeDto;
import kd.wtc.wtbs.business.rulecondition.bill.RuleConditionBillMatchService;
import kd.wtc.wtbs.business.util.ApplyUtil;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyRuleEnum;
import kd.wtc.wtbs.common.model.bill.BillCheckResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtom.common.constants.OTCheckTypeEnum;

/**
 * 加班单的一些基础信息获取
 */
public class OTBillHelper {
    private static final Log LOG = LogFactory.getLog(OTBillHelper.class);

    /**
     * Shared service behind every check and lookup; it holds the bill data the checks read, so
     * refreshBillDy forwards new bills to it.
     */
    protected OTApplyBillAssemblyResultService otApplyBillAssemblyResultService;
    /**
     * Bills given to the array-based constructors or to refreshBillDy; the single-bill
     * constructors leave it null.
     */
    protected DynamicObject[] billDys;

    // 获取是否有考勤档案，有考勤档案之后是否有有效的考勤方案
    public BillCheckResult checkHaveAttFileHavePlan(DynamicObject checkingDy){
        // Unlike the entry checks, this takes only the bill header and no entry index.
        return otApplyBillAssemblyResultService.existOnePlan(checkingDy);
    }

    /**
     * Single-bill form: the service is tied to one bill and the entry index to check. This variant
     * takes an F7 permission entity string instead of a UnifyBillApplyAttr.
     */
    @Deprecated
    public OTBillHelper(DynamicObject billDy, Integer checkIndex, String attFileF7AuthEntity) {
        otApplyBillAssemblyResultService = new OTApplyBillAssemblyResultService(billDy, checkIndex, attFileF7AuthEntity);
    }

    public OTBillHelper(DynamicObject billDy, Integer checkIndex, UnifyBillApplyAttr unifyBillApplyAttr) {
        otApplyBillAssemblyResultService = new OTApplyBillAssemblyResultService(billDy, checkIndex, unifyBillApplyAttr);
    }

    /**
     * Multi-bill form taking an F7 permission entity string; the UnifyBillApplyAttr variant below
     * builds the same service from the unified apply attributes.
     */
    @Deprecated
    public OTBillHelper(DynamicObject[] billDys, String attFileF7AuthEntity) {
        this.billDys = billDys;
        otApplyBillAssemblyResultService = new OTApplyBillAssemblyResultService(billDys, attFileF7AuthEntity);
    }

    public OTBillHelper(DynamicObject[] billDys, UnifyBillApplyAttr unifyBillApplyAttr) {
        this.billDys = billDys;
        otApplyBillAssemblyResultService = new OTApplyBillAssemblyResultService(billDys, unifyBillApplyAttr);
    }

    /**
     * Reuses a service the caller already built. If that service is null, the field keeps its
     * default null, which refreshBillDy tests for before forwarding.
     */
    public OTBillHelper(DynamicObject[] billDys, OTApplyBillAssemblyResultService otApplyBillAssemblyResultService) {
        this.billDys = billDys;
        if (otApplyBillAssemblyResultService != null) {
            this.otApplyBillAssemblyResultService = otApplyBillAssemblyResultService;
        }
    }

    /**
     * Keeps this helper and its service looking at the same bills; skipping the forward would
     * leave the service checking the old array.
     */
    public void refreshBillDy(DynamicObject[] billDys) {
        this.billDys = billDys;
        if (otApplyBillAssemblyResultService != null) {
            otApplyBillAssemblyResultService.refreshBillDy(billDys);
        }
    }

    /**
     * Turns each attachment's byte size into megabytes before the service compares them with its
     * limit, keeping list order the same as the input.
     */
    public BillCheckResult checkAttachmentFile(DynamicObject checkingDy,List<Map<String,Object>> attachmentFiles){
        List<BigDecimal> info = Lists.newArrayListWithExpectedSize(attachmentFiles.size());
        for (Map<String, Object> stringObjectMap : attachmentFiles) {
            Object size = stringObjectMap.get("size");
            // Bytes divided by 1024*1024, rounded half-up to two places: 1572864 gives 1.50 and
            // 5000000 gives 4.77. A size whose text is not a whole number makes Long.parseLong
            // throw NumberFormatException.
            BigDecimal fileSize = BigDecimal.valueOf(Long.parseLong(size.toString())).divide(BigDecimal.valueOf(1024*1024), 2, RoundingMode.HALF_UP);
            info.add(fileSize);
        }
        return otApplyBillAssemblyResultService.verifyAttachmentFile(checkingDy, info);
    }

    /**
     * 获取所有的最新的类型（规则）类型
     *
     * @return 最新的类型与规则计算数据
     */
    public static Map<Long, DynamicObject> getLatestTypeAndRuleCalDy(LinkedHashSet<Long> otTypeBoIds, long attFileBoId) {
        // A null or empty set returns an immutable empty map at once; otherwise the lookup goes to
        // ApplyUtil with the attendance-file id and the overtime bill kind.
        if (otTypeBoIds == null || otTypeBoIds.isEmpty()) {
            return Collections.emptyMap();
        }
        return ApplyUtil.getLatestTypeAndRuleCalDy(attFileBoId, UnifyBillEnum.OT);

    }

    /**
     * Copies the rule's calculation entries (the entry name comes from UnifyRuleEnum.OT) into a
     * new list, so callers can change the list without touching the rule's collection. A null rule
     * gives an immutable empty list.
     */
    private static List<DynamicObject> getAllCalByRule(DynamicObject ruleDy) {
        if (ruleDy == null) {
            return Collections.emptyList();
        }
        List<DynamicObject> ruleCalDys = new ArrayList<>(10);
        DynamicObjectCollection calRule = ruleDy.getDynamicObjectCollection(UnifyRuleEnum.OT.getCalEntry());
        ruleCalDys.addAll(calRule);
        return ruleCalDys;
    }

    /**
     * Shorthand for the check below with no message; only the FROZEN check reads the message.
     */
    public BillCheckResult checkEntry(OTCheckTypeEnum otCheckTypeEnum, DynamicObject checkingDy, Integer checkingIndex) {
        return verifyEvent(otCheckTypeEnum, checkingDy, checkingIndex, null);
    }

    public BillCheckResult checkEntry(OTCheckTypeEnum otCheckTypeEnum, DynamicObject checkingDy, Integer checkingIndex, String msg) {
        return verifyEvent(otCheckTypeEnum, checkingDy, checkingIndex, msg);
    }

    /**
     * Maps each check type to one service call. Any type with no case here returns the initial
     * success result, so the entry passes.
     */
    private BillCheckResult verifyEvent(OTCheckTypeEnum otCheckTypeEnum, DynamicObject checkingDy, Integer checkingIndex, String msg) {
        BillCheckResult billCheckResult = BillCheckResult.success();
        switch (otCheckTypeEnum) {
            case LARGERTIME:
                billCheckResult = otApplyBillAssemblyResultService.checkEndTimeLarger(checkingDy, checkingIndex);
                break;
            case REPEATINONEBILL:
                billCheckResult = otApplyBillAssemblyResultService.checkRepeatInOneBill(checkingDy, checkingIndex);
                break;
            case OVER24INONEBILL:
                billCheckResult = otApplyBillAssemblyResultService.verifyOver24InOneBill(checkingDy, checkingIndex);
                break;
            case DUTYAUTH:
                billCheckResult = otApplyBillAssemblyResultService.verifyDutyAuth(checkingDy, checkingIndex);
                break;
            case FLXS:
                billCheckResult = otApplyBillAssemblyResultService.verifyFlxOtResult(checkingDy, checkingIndex);
                break;
            case SCFLXS:
                billCheckResult = otApplyBillAssemblyResultService.verifyFlxOtResultSc(checkingDy, checkingIndex);
                break;
            case INSHIF:
                billCheckResult = otApplyBillAssemblyResultService.verifyInShift(checkingDy, checkingIndex);
                break;
            case EACHDATESHIFT:
                billCheckResult = otApplyBillAssemblyResultService.verifyEachDateShift(checkingDy, checkingIndex);
                break;
            case EXISTDUTYDATE:
                billCheckResult = otApplyBillAssemblyResultService.existDutyDate(checkingDy, checkingIndex);
                break;
            case FROZEN:
                billCheckResult = otApplyBillAssemblyResultService.verifyFrozen(checkingDy, checkingIndex, msg);
                break;
            case SHIFT:
                billCheckResult = otApplyBillAssemblyResultService.verifyHaveShift(checkingDy, checkingIndex);
                break;
            case SUSPEND:
                billCheckResult = otApplyBillAssemblyResultService.verifySuspend(checkingDy, checkingIndex);
                break;
            case PLANS:
                billCheckResult = otApplyBillAssemblyResultService.verifyHavePlan(checkingDy, checkingIndex);
                break;
            case REASON:
                billCheckResult = otApplyBillAssemblyResultService.verifyNeedReason(checkingDy, checkingIndex);
                break;
            case OVER24:
                // OVER24 and REPEAT pass true as an extra flag to the service, unlike their
                // one-bill counterparts.
                billCheckResult = otApplyBillAssemblyResultService.verifyOver24(checkingDy, checkingIndex, true);
                break;
            case RULE:
                billCheckResult = otApplyBillAssemblyResultService.verifyHaveRule(checkingDy, checkingIndex);
                break;
            case BASESET:
                billCheckResult = otApplyBillAssemblyResultService.verifyHaveBaseSet(checkingDy, checkingIndex);
                break;
            case MINOT:
                billCheckResult = otApplyBillAssemblyResultService.verifyMinOTTime(checkingDy, checkingIndex);
                break;
            case ADVANCE_AND_AFTER:
                billCheckResult = otApplyBillAssemblyResultService.verifyAdvanceAndAfter(checkingDy, checkingIndex);
                break;
            case MAX_LIMIT_ADVANCE:
                billCheckResult = otApplyBillAssemblyResultService.verifyMaxAdvanceLimit(checkingDy, checkingIndex);
                break;
            case REPEAT:
                billCheckResult = otApplyBillAssemblyResultService.checkRepeat(checkingDy, checkingIndex, true);
                break;
            // This case needs rule-condition matching first: the service fills a date-range list
            // for this entry, the match service turns those ranges into retrievals, and the
            // base-date-range check then runs against them.
            case BASERANGE:
                List<RuleConditionBillDateRangeDto> dateRangeDtos = new ArrayList<>(1);
                otApplyBillAssemblyResultService.collectMatchData(checkingDy, checkingIndex, 1, dateRangeDtos);
                List<RuleConditionRetrieval> ruleConditionRetrievals = RuleConditionBillMatchService.billDateRangeMatch(dateRangeDtos);
                billCheckResult = otApplyBillAssemblyResultService.verifyBaseDateRange(checkingDy, checkingIndex, ruleConditionRetrievals);
                break;
            case LARGETZERO:
                billCheckResult = otApplyBillAssemblyResultService.verifyLargerZero(checkingDy, checkingIndex);
                break;
            default:
                break;
        }
        return billCheckResult;
    }

    public BillCheckResult getDutyDate(DynamicObject checkingDy, Integer checkingIndex) {
        return otApplyBillAssemblyResultService.getDutyDate(checkingDy, checkingIndex);
    }

    /**
     * Returns the duty-date/shift pairs the service finds for the checked entry, unchanged.
     */
    public List<Tuple<DutyShift, Shift>> getDutyShiftsRange(DynamicObject checkingBillDy, Integer checkIndex) {
        return otApplyBillAssemblyResultService.getDutyShiftsRange(checkingBillDy, checkIndex);
    }

    public BillCheckResult getPolicy(DynamicObject checkingDy, Integer checkingIndex) {
        return otApplyBillAssemblyResultService.getPolicy(checkingDy, checkingIndex);
    }

    /**
     * The flag is passed through as is and tells the service whether to count every bill being
     * operated on.
     */
    public BillCheckResult getEntryOtBucket(DynamicObject checkingDy, Integer checkingIndex, boolean containAllOperatingDy) {
        return otApplyBillAssemblyResultService.getOtBucket(checkingDy, checkingIndex, containAllOperatingDy);
    }

    /**
     * Overtime type ids that the service reads from the attendance file of the given bill.
     */
    public Set<Long> getAllOTType(DynamicObject checkingDy) {
        return otApplyBillAssemblyResultService.getOtTypeInAttFile(checkingDy);
    }

    /**
     * 根据实际的加班的类型和规则获取可以补，可以调的补偿类型
     * @param checkingDy 加班单据头
     * @param checkingIndex 校验分录的序号，从0开始
     * @return 补偿方式id列表
     */
    @Deprecated
    public List<Long> getCompensateTypeDefId(DynamicObject checkingDy, Integer checkingIndex) {
        // The calculation data is picked from the entry's type and rule. An empty list comes back
        // when there is none or when it has no overworkcaldetail rows.
        DynamicObject calDy = otApplyBillAssemblyResultService.getCalDy(checkingDy, checkingIndex);
        List<Long> compenList = new ArrayList<>(10);
        if (calDy != null) {
            DynamicObjectCollection subEntryColl = calDy.getDynamicObjectCollection("overworkcaldetail");
            if (CollectionUtils.isEmpty(subEntryColl)) {
                return new ArrayList<>(10);
            }
            for (DynamicObject subEntry : subEntryColl) {
                Long compenId = HistoryEntityUtils.getDynamicObjectFieldId(subEntry, "otcompenmode");
                // Rows with no compensation mode, or a zero id, are skipped, so only real ids are
                // returned, in row order; duplicates are kept.
                if (compenId != null && compenId != 0) {
                    compenList.add(compenId);
                }
            }
        }
        return compenList;
    }

    /**
     * 根据加班规则获取补偿方式
     * @param checkingDy 加班单据头
     * @param checkingIndex 校验分录的序号，从0开始
     * @return 补偿方式id列表
     */
    public List<Long> getCompensateTypeDefIdNew(DynamicObject checkingDy, Integer checkingIndex, List<RuleConditionRetrieval> retrievals) {
        // Same as the deprecated version, except the calculation data is chosen with the caller's
        // rule-condition retrievals. The caller must match them first, for example as the
        // BASERANGE check does.
        DynamicObject calDy = otApplyBillAssemblyResultService.getCalDy(checkingDy, checkingIndex, retrievals);
        List<Long> compenList = new ArrayList<>(10);
        if (calDy != null) {
            DynamicObjectCollection subEntryColl = calDy.getDynamicObjectCollection("overworkcaldetail");
            if (CollectionUtils.isEmpty(subEntryColl)) {
                return new ArrayList<>(10);
            }
            for (DynamicObject subEntry : subEntryColl) {
                Long compenId = HistoryEntityUtils.getDynamicObjectFieldId(subEntry, "otcompenmode");
                if (compenId != null && compenId != 0) {
                    compenList.add(compenId);
                }
            }
        }
        return compenList;
    }

    /**
     * 获取补偿方式是否可选
     * @param checkingDy 加班单据头数据包
     * @param checkingIndex 校验分录的序号，从0开始
     * @return Boolean 是否可选
     */
    @Deprecated
    public Boolean getCompensateIsEmpChose(DynamicObject checkingDy, Integer checkingIndex) {
        // Null, rather than false, tells callers that no calculation data was found for this
        // entry, as opposed to employee choice being turned off.
        DynamicObject calDy = otApplyBillAssemblyResultService.getCalDy(checkingDy, checkingIndex);
        if (calDy == null) {
            return null;
        }
        return calDy.getBoolean("isempchoice");
    }

    /**
     * 获取补偿方式是否可选
     * @param checkingDy 加班单据头数据包
     * @param checkingIndex 校验分录的序号，从0开始
     * @return Boolean 是否可选
     */
    public Boolean getCompensateIsEmpChoseNew(DynamicObject checkingDy, Integer checkingIndex, List<RuleConditionRetrieval> retrievals) {
        // Retrieval-based variant; it keeps the three results: null for no calculation data,
        // otherwise the isempchoice flag.
        DynamicObject calDy = otApplyBillAssemblyResultService.getCalDy(checkingDy, checkingIndex, retrievals);
        if (calDy == null) {
            return null;
        }
        return calDy.getBoolean("isempchoice");
    }

    // 计算两个时间之间相差的秒数
    public static int getIntSdTime(Date startTime, Date endTime) {
        // Either date null gives 0. The millisecond gap is divided by 1000 at four places and then
        // cut toward zero: 90500 ms gives 90.5000 and then 90. If the end is before the start, the
        // result is negative.
        if (startTime != null && endTime != null) {
            BigDecimal start = new BigDecimal(startTime.getTime());
            BigDecimal end = new BigDecimal(endTime.getTime());
            return end.subtract(start).divide(new BigDecimal(1000), 4, BigDecimal.ROUND_HALF_UP).intValue();
        }
        return 0;
    }

    /**
     * Formats the millisecond gap between two dates. It returns "" if either is null, and also
     * when the gap rounds to zero hours and zero minutes.
     */
    public static String getTimeStr(Date startTime, Date endTime) {
        if (startTime != null && endTime != null) {
            long start = startTime.getTime();
            long end = endTime.getTime();
            BigDecimal otTime = BigDecimal.valueOf(end).subtract(BigDecimal.valueOf(start));
            return getTimeStr(otTime);
        }
        return "";
    }

    /**
     * Negative seconds give "". Otherwise seconds are scaled to milliseconds for the shared
     * formatter, so 5400 gives "1h 30min" and 0 gives "".
     */
    public static String getTimeBySec(int sec) {
        if (sec < 0) {
            return "";
        }
        return getTimeStr(new BigDecimal(sec + "").multiply(BigDecimal.valueOf(1000)));
    }

    /**
     * Default units are "h " and "min". The trailing space keeps the hour and minute parts apart
     * when both appear.
     */
    public static String getTimeStr(BigDecimal time) {
        return getTimeStrWithUnit(time, "h ", "min");
    }

    public static String getTimeStrWithUnit(BigDecimal time, String hourStr, String minStr) {
        // Milliseconds become seconds. divideAndRemainder by 3600 then gives whole hours and the
        // leftover seconds, and the leftover is turned into minutes rounded half-up.
        time = time.divide(BigDecimal.valueOf(1000), 6, BigDecimal.ROUND_HALF_UP);
        BigDecimal[] hourAndMin = time.divideAndRemainder(BigDecimal.valueOf(3600));
        int min = 0, hour = 0;
        if (hourAndMin.length > 0) {
            hour = hourAndMin[0].intValue();
        }
        if (hourAndMin.length > 1) {
            // Leftover seconds are rounded to the nearest minute, so 29 s gives 0 and 30 s gives
            // 1. 7170 s gives 1 hour and 3570 s, which rounds to 60 minutes.
            min = hourAndMin[hourAndMin.length - 1].divide(BigDecimal.valueOf(60), 0, RoundingMode.HALF_UP).intValue();
        }
        // A rounded 60 minutes carries into the hour, so the 7170 s example prints "2h " instead
        // of "1h 60min".
        if (min == 60) {
            hour++;
            min = 0;
        }
        StringBuilder stringBuilder = new StringBuilder();
        // A part that is zero is left out: 3600 s gives "1h " and 1800 s gives "30min".
        if (hour != 0) {
            stringBuilder.append(hour).append(hourStr);
        }
        if (min != 0) {
            stringBuilder.append(min).append(minStr);
        }
        return stringBuilder.toString();
    }

    /**
     * Returns null for a null bill or an index past the end; the index is zero-based. The entry
     * collection name is not fixed: it comes from the service's entry info for this bill, under
     * the ENTRY_NAME key.
     */
    public static DynamicObject getEntryDyByBillDy(DynamicObject billDy, int index) {
        if (billDy == null) {
            return null;
        }
        Map<String, String> entryInfo = OTApplyBillAssemblyResultService.getEntryInfo(billDy);
        String entryName = entryInfo.get(OTApplyBillAssemblyResultService.ENTRY_NAME);
        DynamicObjectCollection dynamicObjectCollection = billDy.getDynamicObjectCollection(entryName);
        // An index equal to the size fails this test: with 2 rows, index 2 needs 3 rows, so null
        // is returned instead of an out-of-range error.
        if (dynamicObjectCollection.size() < index + 1) {
            return null;
        }
        return dynamicObjectCollection.get(index);
    }

    /**
     * Exposes the shared service so callers can run service checks this helper does not wrap. The
     * service still holds whichever bills were last given to it.
     */
    public OTApplyBillAssemblyResultService getOtApplyBillAssemblyResultService() {
        return otApplyBillAssemblyResultService;
    }
}
