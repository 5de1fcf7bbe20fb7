/*
 * Runs per-row validation checks on overtime application bills and collects the data later
 * calculation needs, such as duty dates, shifts, rule settings and date-range match inputs. A
 * constructor turns every bill entry that has usable times into a UnifyBillApplyInitInfo and wraps
 * them in an OTApplyBillOperator, which most checks then query by bill id and entry index. Each
 * public check first calls initCheckingInfo, which rewrites the shared "checking" fields, so those
 * fields describe the last bill and row passed in. Failures come back as BillCheckResult keyed by
 * row index, and mergeBillCheckResult combines them. Costly cross-bill results (time buckets,
 * repeats, 24-hour durations, leave data, max-advance limits) are cached in fields.
 */
package kd.wtc.wtom.business;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.history.util.HistoryEntityUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.bill.BillStyleService;
import kd.wtc.wtbs.business.daterange.DateRangeServiceImpl;
import kd.wtc.wtbs.business.daterange.IDateRangeService;
import kd.wtc.wtbs.business.model.worktimebucket.OtTimeBucketResult;
import kd.wtc.wtbs.business.model.worktimebucket.OtTimeRepeated;
import kd.wtc.wtbs.business.rulecondition.RuleConditionRetrieval;
import kd.wtc.wtbs.business.rulecondition.bill.RuleConditionBillDateRangeDto;
import kd.wtc.wtbs.business.rulecondition.bill.RuleConditionCommonService;
import kd.wtc.wtbs.business.rulecontrol.ConditionValidateService;
import kd.wtc.wtbs.business.util.ApplyUtil;
import kd.wtc.wtbs.business.web.applybill.service.AdvanceAfterValidateUtil;
import kd.wtc.wtbs.business.web.billservice.baseset.BillBaseStateLessService;
import kd.wtc.wtbs.common.enums.ApplyBillCheckMsgEnum;
import kd.wtc.wtbs.common.enums.bill.ApplyBillDutyDateErrorEnum;
import kd.wtc.wtbs.common.enums.bill.BaseSetUnitTypeEnum;
import kd.wtc.wtbs.common.enums.bill.BillAdvanceAfterEnum;
import kd.wtc.wtbs.common.enums.bill.BillAdvanceAfterFieldEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.enums.overwork.OtTimeBucketResultEnum;
import kd.wtc.wtbs.common.model.TimeInterval;
import kd.wtc.wtbs.common.model.bill.BillCheckResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyAdvanceAndAfterDetail;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillAdvanceAfterInfo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyInitInfo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyServiceEntryInitInfo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillAttachmentInfo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillInfoContext;
import kd.wtc.wtbs.common.model.billservice.BillPeriodInfoResp;
import kd.wtc.wtbs.common.model.billservice.BillServiceAdvAfterResp;
import kd.wtc.wtbs.common.model.billservice.BillServiceBaseNewSetInfo;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.DutyShiftResponse;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.model.evaluation.ShiftDetail;
import kd.wtc.wtbs.common.util.Tuples;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCSymbolMultiLanguageUtil;
import kd.wtc.wtbs.wtabm.common.entity.VaValidateTimeRspModel;
import kd.wtc.wtom.business.check.OtCalculateBucketReqInfo;
import kd.wtc.wtom.business.check.OtCalculateRepeatReqInfo;
import kd.wtc.wtom.business.check.OtCalculateTwentyFourReqInfo;
import kd.wtc.wtom.business.check.OtTimeBucketService;
import kd.wtc.wtom.business.check.OtTimeRepeatedService;
import kd.wtc.wtom.business.check.TwentyFourCheck;
import kd.wtc.wtom.business.unifybill.commonhelper.OtUnifyBillCommonHelper;
import kd.wtc.wtom.business.unifybill.operatecore.OTApplyBillOperator;
import kd.wtc.wtom.common.constants.OtApplyTypeEnum;
import kd.wtc.wtom.common.constants.TimeUnitEnum;
import kd.wtc.wtom.common.model.otapply.AttFileDutyDateShift;
import kd.wtc.wtom.common.model.otapply.OTBillServiceResult;
import kd.wtc.wtom.common.model.otapply.OverTwentyFourVo;

/**
 * 输入：加班单单据数据（可批量） <br/>
 * 输出：加班单每行的检查结果，计算时需要的数据等
 */
public class OTApplyBillAssemblyResultService {



    private static final Log logger = LogFactory.getLog(OTApplyBillAssemblyResultService.class);

    /**
     * Bills this instance works on. The single-row constructors store a one-element array, and
     * refreshBillDy replaces it without rebuilding the operator or clearing any cache.
     */
    private DynamicObject[] billDys;

    /**
     * Built once at construction from the init infos, and queried by nearly every check through
     * bill id plus entry index. A result map keyed by date is read from it for each row.
     */
    private OTApplyBillOperator otApplyBillOperator;

    /**
     * Bill passed to the most recent check, set by initCheckingInfo.
     */
    private DynamicObject checkingBillDy;

    /**
     * Apply type code of the last checked bill. It selects between the SD field names
     * (otstartdate, otenddate) and the SC field names (otdate, otdtime).
     */
    private String checkingOtApplyType;

    /**
     * One-based row number used in multi-row messages. It is left unchanged when a check is called
     * with a null index, so it can still hold the row from an earlier call.
     */
    private Integer checkingShowIndex;

    /**
     * Entry row picked by the last non-null checkIndex. Checks read the row's time, duration and
     * reason fields from it.
     */
    private DynamicObject checkingEntryDy;

    /**
     * For SD rows this is the entry's otstartdate. For SC rows it is otdate, and the end time
     * below holds the same value.
     */
    private Date checkQueryStartTime;

    private Date checkQueryEndTime;

    /**
     * Date text used in messages. It is a single "yyyy-MM-dd" date when start and end fall on the
     * same day, otherwise start, the localized "to" word, then end.
     */
    private String checkingTimeInfo;

    /**
     * Id of the bill the cached bucket result was restricted to, or -1 when all bills were
     * included. The cache is reused only when the next request has the same id.
     */
    private Long needCheckBucketId = -1L;

    /**
     * Restriction id for the cached belongAndPersonDuration, following the same -1 convention as
     * needCheckBucketId.
     */
    private Long needCheck24Id = -1L;

    /**
     * Restriction id for the cached respectBill map.
     */
    private Long needCheckRepeatId = -1L;

    /**
     * Cached time-bucket results from OtTimeBucketService. getOtTimeBucketResult looks up rows in
     * this list.
     */
    private List<OtTimeBucketResult> otTimeBucketResult;

    /**
     * Cached duration records from TwentyFourCheck. verifyOver24 matches them by duty date and
     * person.
     */
    private List<OverTwentyFourVo> belongAndPersonDuration;

    /**
     * Cached conflicts from OtTimeRepeatedService, keyed by bill primary key. Each value lists the
     * conflicting rows of that bill.
     */
    private Map<Long, List<OtTimeRepeated>> respectBill;

    /**
     * Max-advance check results for every bill, entry and duty date. They are computed once per
     * instance and never keyed by restriction.
     */
    private List<BillServiceAdvAfterResp> maxLimitInfo;

    /**
     * Leave data used by the bucket, repeat and 24-hour services. It is computed once for all
     * bills and reused whatever restriction is asked for.
     */
    private Map<Long, List<VaValidateTimeRspModel>> vaInfoMap;

    /**
     * Lazily built by getApplyBillInitData from billDys and shared by the bucket, repeat and
     * duration requests.
     */
    private OTApplyBillInitData applyBillInitDataContext;

    /**
     * 一分钟的秒数
     */
    private static final int SEC_IN_MIN = 60;
    /**
     * Seconds per hour, used in verifyMinOTTime: a minimum of 2 hours becomes 7200 seconds.
     */
    private static final int SEC_IN_HOUR = 3600;

    /**
     * Keys of the map returned by getEntryInfoByType. Each key maps to the real field or entry
     * name for the bill's apply type.
     */
    public static final String ENTRY_NAME = "ENTRY_NAME";
    public static final String OT_TYPE_NAME = "OT_TYPE_NAME";
    public static final String START_TIME_NAME = "START_TIME_NAME";
    public static final String END_TIME_NAME = "END_TIME_NAME";
    public static final String DUTY_DAY_NAME = "DUTY_DAY_NAME";
    public static final String COMPENSATE_NAME = "COMPENSATE_NAME";
    public static final String OT_TIME_NAME = "OT_TIME_NAME";
    /**
     * 86,400,000 milliseconds. verifyOver24InOneBill compares the SD row span in milliseconds
     * against it.
     */
    public static final BigDecimal DAY_MILLISECOND = BigDecimal.valueOf(24 * 60 * 60 * 1000L);

    /**
     * 86,400 seconds. It is the limit for SC durations and the base from which restSec subtracts.
     */
    public static final BigDecimal DAY_SECOND = BigDecimal.valueOf(24 * 60 * 60L);

    /**
     * @param billDys            加班单据动态属性对象
     * @param attFileF7AuthEntity 基础资料的表单标识，用于查询考勤档案f7权限。
     */
    @Deprecated
    public OTApplyBillAssemblyResultService(DynamicObject[] billDys, String attFileF7AuthEntity) {
        // Fills fixed authorization app and field settings around the supplied entity, then
        // delegates to the attr-based initialisation.
        UnifyBillApplyAttr attr = new UnifyBillApplyAttr();
        attr.setAttFileF7AuthAppId("wtam");
        attr.setAttFileF7AuthEntity(attFileF7AuthEntity);
        attr.setAttFileAuthField("attfilebasef7");
        init(billDys, attr);
    }

    public OTApplyBillAssemblyResultService(DynamicObject[] billDys, UnifyBillApplyAttr attr) {
        init(billDys, attr);
    }

    /**
     * Builds one init info per bill, each covering every entry, and hands the context plus a list
     * copy of the bills to a new operator. Later operator queries for any row of any of these
     * bills rely on this.
     */
    private void init(DynamicObject[] billDys, UnifyBillApplyAttr attr) {
        List<UnifyBillApplyInitInfo> initInfos = Lists.newArrayListWithExpectedSize(10);
        for (DynamicObject billDy : billDys) {
            // A null index makes getTimePairInfo include every entry that has usable times.
            initInfos.add(getTimePairInfo(billDy, null));
        }
        UnifyBillInfoContext context = new UnifyBillInfoContext(initInfos, attr);
        this.otApplyBillOperator = new OTApplyBillOperator(context, Lists.newArrayList(billDys));
        this.billDys = billDys;
    }

    /**
     * 查询加班单据某个明细校验时使用
     *
     * @param attFileF7AuthEntity 基础资料的表单标识，用于查询考勤档案f7权限。
     */
    @Deprecated
    public OTApplyBillAssemblyResultService(DynamicObject billDy, Integer checkIndex, String attFileF7AuthEntity) {
        UnifyBillApplyAttr attr = new UnifyBillApplyAttr();
        attr.setAttFileF7AuthAppId("wtam");
        attr.setAttFileF7AuthEntity(attFileF7AuthEntity);
        attr.setAttFileAuthField("attfilebasef7");
        initEntryData(billDy, checkIndex, attr);
    }

    public OTApplyBillAssemblyResultService(DynamicObject billDy, Integer checkIndex, UnifyBillApplyAttr applyAttr) {
        initEntryData(billDy, checkIndex, applyAttr);
    }

    /**
     * Single-row setup. Only the entry at checkIndex goes into the init info, so the operator is
     * built with data for that one row. The row's real index is kept as entryIndex, so later
     * lookups still use the original position.
     */
    private void initEntryData(DynamicObject billDy, Integer checkIndex, UnifyBillApplyAttr applyAttr) {
        // Sets the apply type here already, so checks that read it before initCheckingInfo runs
        // see the right value.
        this.checkingOtApplyType = billDy.getString("otapplytype");
        this.billDys = new DynamicObject[]{billDy};
        List<UnifyBillApplyInitInfo> initInfos = Lists.newArrayListWithExpectedSize(10);
        initInfos.add(getTimePairInfo(billDy, checkIndex));
        UnifyBillApplyAttr attr = new UnifyBillApplyAttr();
        attr.setAttFileF7AuthAppId("wtam");
        attr.setAttFileAuthField("attfilebasef7");
        UnifyBillInfoContext context = new UnifyBillInfoContext(initInfos, applyAttr);
        this.otApplyBillOperator = new OTApplyBillOperator(context, Lists.newArrayList(billDy));
        this.billDys = new DynamicObject[]{billDy};
    }

    /**
     * Called at the start of nearly every check; it resets the shared "checking" fields for the
     * given bill and row. With a null index only the bill and type change, and the row, index,
     * times and time text keep their previous values. When the row's times are missing, the index
     * and row are updated but the query times and time text are not.
     */
    private void initCheckingInfo(DynamicObject billDy, Integer checkIndex) {
        String applyType = billDy.getString("otapplytype");
        this.checkingBillDy = billDy;
        this.checkingOtApplyType = applyType;
        if (checkIndex == null) {
            return;
        }
        // Converts the zero-based index to the one-based number shown to users, so index 0 becomes
        // row 1.
        this.checkingShowIndex = checkIndex + 1;
        Map<String, String> entryInfo = getEntryInfo(billDy);
        //记录每行校验时的动态属性和开始时间、结束时间
        DynamicObject entryDy = billDy.getDynamicObjectCollection(entryInfo.get(ENTRY_NAME)).get(checkIndex);
        this.checkingEntryDy = entryDy;
        Tuple<Date, Date> initStartTimeAndEndTime = getContextStartTimeAndEndTime(entryDy, applyType);
        entryDy.getDynamicObject(entryInfo.get(OT_TYPE_NAME));
        // Null means the row lacks its time fields or the apply type is neither SD nor SC. In that
        // case the query times stay as they were.
        if (initStartTimeAndEndTime == null) {
            return;
        }
        this.checkQueryStartTime = initStartTimeAndEndTime.item1;
        this.checkQueryEndTime = initStartTimeAndEndTime.item2;
        if (this.checkQueryStartTime == null || this.checkQueryEndTime == null) {
            return;
        }
        String start = HRDateTimeUtils.format(this.checkQueryStartTime, "yyyy-MM-dd");
        String end = HRDateTimeUtils.format(this.checkQueryEndTime, "yyyy-MM-dd");
        // Compares formatted day strings, so rows from 09:00 to 18:00 on one day give a single
        // date, while a row from 22:00 to 02:00 the next day gives a "start to end" range.
        if (HRStringUtils.equals(start, end)) {
            //开始和结束在同一天
            this.checkingTimeInfo = start;
        } else {
            this.checkingTimeInfo = start + OTKdStringHelper.to() + end;
        }
    }

    /**
     * 合并检查异常信息
     */
    public static BillCheckResult mergeBillCheckResult(BillCheckResult... billCheckResults) {
        BillCheckResult all = BillCheckResult.success();
        TreeMap<Integer, List<String>> treeMap = new TreeMap<>();
        for (BillCheckResult checkResult : billCheckResults) {
            if (checkResult == null) {
                continue;
            }
            if (checkResult.isVerifyResult()) {
                continue;
            }
            all.setVerifyResult(false);
            TreeMap<Integer, List<String>> failInfoMap = checkResult.getFailInfoMap();
            if (failInfoMap == null || failInfoMap.size() == 0) {
                continue;
            }
            for (Map.Entry<Integer, List<String>> needMerge : failInfoMap.entrySet()) {
                Integer key = needMerge.getKey();
                List<String> value = needMerge.getValue();
                value.removeIf(HRStringUtils::isEmpty);
                List<String> allInfo = treeMap.computeIfAbsent(key, k -> new ArrayList<>(10));
                allInfo.addAll(value);
            }
        }
        all.setFailInfoMap(treeMap);
        return all;
    }

    /**
     * 柔性加班检查
     */
    public BillCheckResult verifyFlxOtResult(DynamicObject checkingBillDy, Integer checkIndex) {
        initCheckingInfo(checkingBillDy, checkIndex);
        long billId = checkingBillDy.getLong("id");
        checkIndex = checkIndex == null ? -1 : checkIndex;
        // Single-style bills get the message without a row number; otherwise the one-based row
        // number is put into the message.
        String msg = isSingleStyle(checkingBillDy) ? ApplyBillCheckMsgEnum.FLXOT_SINGLE.getMsg() : MessageFormat.format(ApplyBillCheckMsgEnum.FLXOT.getMsg(), checkingShowIndex);
        Map<Date, Boolean> flxOtResult = this.otApplyBillOperator.getFlxOtResult(billId, checkIndex);
        for (Map.Entry<Date, Boolean> entry : flxOtResult.entrySet()) {
            if (!entry.getValue()) {
                return BillCheckResult.fail(checkIndex, msg);
            }
        }
        return BillCheckResult.success();
    }

    /**
     * 柔性班次加班时间
     */
    public BillCheckResult verifyFlxOtResultSc(DynamicObject checkingBillDy, Integer checkIndex) {
        initCheckingInfo(checkingBillDy, checkIndex);
        long billId = checkingBillDy.getLong("id");
        checkIndex = checkIndex == null ? -1 : checkIndex;
        String msg = isSingleStyle(checkingBillDy) ? ApplyBillCheckMsgEnum.FLXOT_SINGLE.getMsg() : MessageFormat.format(ApplyBillCheckMsgEnum.FLXOT.getMsg(), checkingShowIndex);
        List<Tuple<DutyShift, Shift>> dutyShiftsRange = this.otApplyBillOperator.getDutyShiftsRange(billId, checkIndex);
        // getDutyDate calls initCheckingInfo again with the same arguments, so the checking fields
        // stay on this row.
        BillCheckResult dutyDate = getDutyDate(checkingBillDy, checkIndex);
        if (dutyDate.getData() != null) {
            Date duty = (Date) dutyDate.getData();
            DutyShift dutyShift = null;
            Shift shift = null;
            Map<Date, DynamicObject> baseDyMap = this.otApplyBillOperator.getBaseSetDy(billId, checkIndex);
            DynamicObject baseDy = baseDyMap.get(duty);
            for (Tuple<DutyShift, Shift> dutyShiftShiftTuple : dutyShiftsRange) {
                DutyShift dutyShiftInList = dutyShiftShiftTuple.item1;
                Date rosterDate = dutyShiftInList.getRosterDate();
                // Compares by "yyyy-MM-dd" strings so the clock time on either date is ignored. If
                // several roster entries match, the last one wins.
                String dutyStr = HRDateTimeUtils.format((Date) dutyDate.getData(), "yyyy-MM-dd");
                String dutyShiftStr = HRDateTimeUtils.format(rosterDate, "yyyy-MM-dd");
                if (HRStringUtils.equalsIgnoreCase(dutyStr, dutyShiftStr)) {
                    dutyShift = dutyShiftInList;
                    shift = dutyShiftShiftTuple.item2;
                }
            }
            if (baseDy == null || dutyShift == null || shift == null) {
                return BillCheckResult.success();
            }
            Date startTime = checkingEntryDy.getDate("otdstarttime");
            Date endTime = checkingEntryDy.getDate("otdendtime");
            boolean flxResult = OtUnifyBillCommonHelper.checkFlx(startTime, endTime, baseDy, dutyShift, shift);
            if (!flxResult) {
                return BillCheckResult.fail(checkIndex, msg);
            }
        }
        return BillCheckResult.success();
    }

    /**
     * 是否命中固定加班
     */
    public BillCheckResult verifyInShift(DynamicObject checkingBillDy, Integer checkIndex) {
        initCheckingInfo(checkingBillDy, checkIndex);
        long billId = checkingBillDy.getLong("id");
        checkIndex = checkIndex == null ? -1 : checkIndex;
        String msg = isSingleStyle(checkingBillDy) ? MessageFormat.format(ApplyBillCheckMsgEnum.INSHIFT_SINGLE.getMsg(), this.checkingTimeInfo) : MessageFormat.format(ApplyBillCheckMsgEnum.INSHIFT.getMsg(), checkingShowIndex, this.checkingTimeInfo);
        boolean result = this.otApplyBillOperator.getInShiftOtResult(billId, checkIndex);
        if (!result) {
            List<Tuple<DutyShift, Shift>> dutyShiftsRange = this.otApplyBillOperator.getDutyShiftsRange(billId, checkIndex);
            Map<String, String> entryInfoByType = getEntryInfoByType(checkingBillDy.getString("otapplytype"));
            Date startTime = checkingEntryDy.getDate(entryInfoByType.get(START_TIME_NAME));
            Date endTime = checkingEntryDy.getDate(entryInfoByType.get(END_TIME_NAME));
            // Passes the row's start and end, read with the field names for its apply type,
            // together with the row's duty and shift pairs in the Tuple2 form the helper takes.
            List<kd.wtc.wtbs.common.util.Tuples.Tuple2<Date, Date>> crossLineByShiftInfo = OtHandleShiftHelper.getCrossLineByShiftInfo(new kd.wtc.wtbs.common.util.Tuples.Tuple2<>(startTime, endTime), transTuple2(dutyShiftsRange));
            if (CollectionUtils.isNotEmpty(crossLineByShiftInfo)) {
                // Orders the day keys by parsed date. Keys that are null or fail to parse compare
                // equal, and a TreeMap treats such keys as the same key.
                TreeMap<String, List<String>> dateAndBucket = new TreeMap<>((o1, o2) -> {
                    if (o1 == null || o2 == null) {
                        return 0;
                    }
                    try {
                        return HRDateTimeUtils.parseDate(o1, "yyyy-MM-dd").compareTo(HRDateTimeUtils.parseDate(o2, "yyyy-MM-dd"));
                    } catch (Exception e) {
                        logger.warn("error parse date,o1 = {},o2 = {}", o1, o2);
                        return 0;
                    }
                });
                // The segments are merged and split by OTApplyUtil.mergeAndSplitContinuousTime
                // before grouping. Each resulting segment is filed under its start day.
                List<kd.wtc.wtbs.common.util.Tuples.Tuple2<Date, Date>> mergeAndSplitTimeList = OTApplyUtil.mergeAndSplitContinuousTime(crossLineByShiftInfo);
                for (kd.wtc.wtbs.common.util.Tuples.Tuple2<Date, Date> mergeAndSplitTime : mergeAndSplitTimeList) {
                    String repeatStartZero = HRDateTimeUtils.format(mergeAndSplitTime.item1, "yyyy-MM-dd");
                    List<String> detailInfo = dateAndBucket.computeIfAbsent(repeatStartZero, key -> Lists.newArrayListWithExpectedSize(10));
                    // Example: segments 12:00–13:00 and 18:00–19:30 starting on the same day give
                    // that day the list ["12:00-13:00", "18:00-19:30"], joined below with "、".
                    detailInfo.add(HRDateTimeUtils.format(mergeAndSplitTime.item1, "HH:mm") + "-" + HRDateTimeUtils.format(mergeAndSplitTime.item2, "HH:mm"));
                }
                StringBuilder stringBuilder = new StringBuilder();
                for (Map.Entry<String, List<String>> repeatInfo : dateAndBucket.entrySet()) {
                    // Each day group starts with the common separator symbol, followed by the day,
                    // a space and its ranges.
                    stringBuilder.append(WTCSymbolMultiLanguageUtil.getCommonSymbol()).append(repeatInfo.getKey())
                            .append(' ').append(String.join("、", repeatInfo.getValue()));
                }
                String mergeInfo = stringBuilder.toString();
                // Drops the leading separator. substring(1) removes exactly one character, so this
                // relies on the symbol being one character long.
                if (mergeInfo.startsWith(WTCSymbolMultiLanguageUtil.getCommonSymbol())) {
                    mergeInfo = mergeInfo.substring(1);
                }
                msg = isSingleStyle(checkingBillDy) ? MessageFormat.format(ApplyBillCheckMsgEnum.INSHIFTBUCKET_SINGLE.getMsg(), mergeInfo) : MessageFormat.format(ApplyBillCheckMsgEnum.INSHIFTBUCKET.getMsg(), checkingShowIndex, mergeInfo);
            }
            return BillCheckResult.fail(checkIndex, msg);
        }
        return BillCheckResult.success();
    }

    /**
     * Copies each Tuple into a Tuples.Tuple2 in the same order, keeping duty shift first and shift
     * second, because the shift helper takes that type.
     */
    private List<kd.wtc.wtbs.common.util.Tuples.Tuple2<DutyShift, Shift>> transTuple2(List<Tuple<DutyShift, Shift>> dutyShiftsRange) {
        List<kd.wtc.wtbs.common.util.Tuples.Tuple2<DutyShift, Shift>> result = Lists.newArrayListWithExpectedSize(dutyShiftsRange.size());
        dutyShiftsRange.forEach(dr -> result.add(new kd.wtc.wtbs.common.util.Tuples.Tuple2<>(dr.item1, dr.item2)));
        return result;
    }

    /**
     * 加班时长是否大于0
     */
    public BillCheckResult verifyLargerZero(DynamicObject checkingBillDy, Integer checkIndex) {
        initCheckingInfo(checkingBillDy, checkIndex);
        String msg = isSingleStyle(checkingBillDy) ? ApplyBillCheckMsgEnum.BIGGERZERO_SINGLE.getMsg() : MessageFormat.format(ApplyBillCheckMsgEnum.BIGGERZERO.getMsg(), checkingShowIndex);
        if (this.checkingOtApplyType.equals(OtApplyTypeEnum.OT_SC.getNum())) {
            int otTimeSec = this.checkingEntryDy.getInt("otdtime");
            if (otTimeSec <= 0) {
                return BillCheckResult.fail(checkIndex, msg);
            } else {
                return BillCheckResult.success();
            }
        }
        return BillCheckResult.success();
    }

    /**
     * 过期方法
     */
    @Deprecated
    public DynamicObject getCalDy(DynamicObject checkingBillDy, Integer checkIndex) {
        initCheckingInfo(checkingBillDy, checkIndex);
        long billId = checkingBillDy.getLong("id");
        checkIndex = checkIndex == null ? -1 : checkIndex;
        Map<Date, Shift> shiftMap = this.otApplyBillOperator.getShift(billId, checkIndex);
        Map<Date, DutyShift> dutyShiftMap = this.otApplyBillOperator.getDutyShift(billId, checkIndex);
        Map<Date, DynamicObject> ruleCalDys = this.otApplyBillOperator.getRuleCalDy(billId, checkIndex);
        DynamicObject matchRuleCalDy = null;
        Shift shift = null;
        DutyShift dutyShift = null;
        DynamicObject successCalDy = null;
        // Each of these loops keeps only the last entry in map iteration order. An empty map
        // leaves the value null.
        for (Map.Entry<Date, DynamicObject> entry : ruleCalDys.entrySet()) {
            matchRuleCalDy = entry.getValue();
        }
        for (Map.Entry<Date, Shift> entry : shiftMap.entrySet()) {
            shift = entry.getValue();
        }
        for (Map.Entry<Date, DutyShift> entry : dutyShiftMap.entrySet()) {
            dutyShift = entry.getValue();
        }
        Map<String, String> entryInfo = getEntryInfo(checkingBillDy);
        Date otStartTime = checkingEntryDy.getDate(entryInfo.get(START_TIME_NAME));
        Date otEndTime = checkingEntryDy.getDate(entryInfo.get(END_TIME_NAME));
        IDateRangeService dateRangeService = new DateRangeServiceImpl();
        logger.info("OTApplyBillAssemblyResultService.getCalDy matchRuleCalDy is null?{}", matchRuleCalDy == null);
        if (matchRuleCalDy != null) {
            logger.info("OTApplyBillAssemblyResultService.getCalDy ruleDyPKId={}", matchRuleCalDy.getPkValue());
            TimeInterval interval = getTimeInterval(dutyShift, shift, otStartTime, otEndTime);
            Boolean satisfyDateRange = dateRangeService.isSatisfyDateRange("2", interval, matchRuleCalDy.getString("daterangecondition"));
            logger.info("OTApplyBillAssemblyResultService.getCalDy pkid={},match={}", matchRuleCalDy.getPkValue(), satisfyDateRange);
            if (satisfyDateRange) {
                successCalDy = matchRuleCalDy;
            }
        }
        return successCalDy;
    }

    /**
     * Returns the row's calculation rule when a precomputed retrieval for this row matches, or
     * when no retrieval exists for the row at all. If retrievals exist but none match, it returns
     * null. Retrievals are grouped by the key built from bill, entry name and index, so this
     * lookup must use the same key. Unlike most checks, this method does not call initCheckingInfo
     * and passes checkIndex to the operator as given.
     */
    public DynamicObject getCalDy(DynamicObject checkingBillDy, Integer checkIndex, List<RuleConditionRetrieval> retrievals) {
        Map<String, List<RuleConditionRetrieval>> retrievalResultMap = RuleConditionCommonService.groupByRetrievalResult(retrievals);
        Map<String, String> entryInfo = getEntryInfo(checkingBillDy);
        String entryName = entryInfo.get(ENTRY_NAME);
        String billEntrySeqKey = RuleConditionCommonService.getBillEntrySeqKey(checkingBillDy, entryName, checkIndex);
        DynamicObject matchRuleCalDy = null;
        long billId = checkingBillDy.getLong("id");
        Map<Date, DynamicObject> ruleCalDys = this.otApplyBillOperator.getRuleCalDy(billId, checkIndex);
        for (Map.Entry<Date, DynamicObject> entry : ruleCalDys.entrySet()) {
            matchRuleCalDy = entry.getValue();
        }
        DynamicObject successCalDy = null;
        if (matchRuleCalDy != null) {
            List<RuleConditionRetrieval> retrievalList = retrievalResultMap.get(billEntrySeqKey);
            logger.info("OTApplyBillAssemblyResultService.getCalDy ruleDyPKId={}", matchRuleCalDy.getPkValue());
            if (WTCCollections.isNotEmpty(retrievalList)) {
                for (RuleConditionRetrieval retrieval : retrievalList) {
                    if (retrieval.isMatchResult()) {
                        successCalDy = matchRuleCalDy;
                        break;
                    }
                }
            } else {
                successCalDy = matchRuleCalDy;
            }
        }
        return successCalDy;
    }

    /**
     * Builds the interval that date-range conditions are tested against. It copies the roster date
     * (kept as a day only, through LocalDate), date attribute code, date type id, roster id,
     * overtime start and end, and the shift. Null duty shift, shift or times leave the matching
     * fields null. When the shift has details, the interval runs from the first detail's absolute
     * start to the last detail's absolute end.
     */
    public static TimeInterval getTimeInterval(DutyShift dutyShift, Shift shift, Date otStartTime, Date otEndTime) {
        TimeInterval interval = new TimeInterval();
        String dateAttribute = null;
        Long dateType = null;
        LocalDate localRosterDate = null;
        Long dutyShiftId = null;
        Date rosterDate = null;
        if (dutyShift != null) {
            dateAttribute = dutyShift.getDateAttribute() == null ? null : dutyShift.getDateAttribute().getCode();
            dateType = dutyShift.getDateTypeModel() == null ? null : dutyShift.getDateTypeModel().getId();
            rosterDate = dutyShift.getRosterDate();
            if (rosterDate != null) {
                localRosterDate = WTCDateUtils.toLocalDate(rosterDate);
            }
            dutyShiftId = dutyShift.getId();
        }
        interval.setDateAttribute(dateAttribute);
        interval.setDateType(dateType);
        interval.setRosterDate(WTCDateUtils.toDate(localRosterDate));
        LocalDateTime localStartDate = otStartTime == null ? null : WTCDateUtils.toLocalDateTime(otStartTime);
        interval.setOtStartDate(WTCDateUtils.toDate(localStartDate));
        LocalDateTime localEndDate = otEndTime == null ? null : WTCDateUtils.toLocalDateTime(otEndTime);
        interval.setOtEndDate(WTCDateUtils.toDate(localEndDate));
        interval.setRosterId(dutyShiftId);
        interval.setShiftSpec(shift);
        List<ShiftDetail> shiftDetailList = Collections.emptyList();
        if (shift != null) {
            shiftDetailList = shift.getShiftDetailList();
        }
        if (!CollectionUtils.isEmpty(shiftDetailList)) {
            ShiftDetail firstShiftDetail = shiftDetailList.get(0);
            ShiftDetail lastShiftDetail = shiftDetailList.get(shiftDetailList.size() - 1);
            // Sets the roster date as the check date on the first detail before its absolute start
            // is read. This changes the detail object held by the shift itself, and only the first
            // detail gets it.
            firstShiftDetail.setCheckDate(rosterDate);
            interval.setStartDate(firstShiftDetail.getAbsoluteShiftStartDate());
            interval.setEndDate(lastShiftDetail.getAbsoluteShiftEndDate());
        }
        logger.info("OTApplyBillAssemblyResultService.getTimeInterval dateAttribute={},dateType={},localRosterDate={},rosterId={},rosterDate={},OtStartDate={},OtEndDate={},StartDate={},EndDate={}",
                interval.getDateAttribute(),
                interval.getDateType(),
                interval.getRosterDate(),
                interval.getRosterId(),
                interval.getRosterDate(),
                interval.getOtStartDate(),
                interval.getOtEndDate(),
                interval.getStartDate(),
                interval.getEndDate());
        return interval;
    }

    /**
     * 判断单据每天是否有班次
     */
    public BillCheckResult verifyEachDateShift(DynamicObject checkingBillDy, Integer checkIndex) {
        initCheckingInfo(checkingBillDy, checkIndex);
        long billId = checkingBillDy.getLong("id");
        checkIndex = checkIndex == null ? -1 : checkIndex;
        List<Date> eachDateWithNoShift = this.otApplyBillOperator.getEachDateWithNoShift(billId, checkIndex);
        List<Date> eachDateWithNoShiftNew = Lists.newArrayList(eachDateWithNoShift);
        logger.info("OTApplyBillAssemblyResultService.verifyEachDateShift noShiftDate = {}", JSON.toJSONString(eachDateWithNoShiftNew));
        List<String> noShiftDate = Lists.newArrayListWithExpectedSize(eachDateWithNoShiftNew.size());
        boolean singleStyle = isSingleStyle(checkingBillDy);
        //排除不在本行开始结束日期范围内的日期
        Iterator<Date> iterator = eachDateWithNoShiftNew.iterator();
        while (iterator.hasNext()) {
            Date next = iterator.next();
            // Keeps a date only if it lies between the day starts of the query start and end, both
            // ends included. Example: a row from 22:00 on day D to 02:00 on D+1 keeps no-shift
            // dates D and D+1 and drops D+2.
            if (!next.before(WTCDateUtils.getDayStartTime(this.checkQueryStartTime)) && !next.after(WTCDateUtils.getDayStartTime(this.checkQueryEndTime))) {
                continue;
            }
            iterator.remove();
        }
        String noShiftDateStr = "";
        if (!eachDateWithNoShiftNew.isEmpty()) {
            for (Date date : eachDateWithNoShiftNew) {
                noShiftDate.add(WTCDateUtils.date2Str(date, "yyyy-MM-dd"));
            }
            noShiftDateStr = String.join(",", noShiftDate);
            String noShiftInfo = singleStyle ? MessageFormat.format(ApplyBillCheckMsgEnum.NOSCH_SINGLE.getMsg(), noShiftDateStr) : MessageFormat.format(ApplyBillCheckMsgEnum.NOSCH.getMsg(), this.checkingShowIndex, noShiftDateStr);
            return BillCheckResult.fail(checkIndex, noShiftInfo);
        }
        return BillCheckResult.success();
    }

    /**
     * 校验基础资料日期范围是否符合
     */
    @Deprecated
    public BillCheckResult verifyBaseDateRange(DynamicObject checkingBillDy, Integer checkIndex) {
        initCheckingInfo(checkingBillDy, checkIndex);
        long billId = checkingBillDy.getLong("id");
        checkIndex = checkIndex == null ? -1 : checkIndex;
        Map<Date, Shift> shiftMap = this.otApplyBillOperator.getShift(billId, checkIndex);
        Map<Date, DutyShift> dutyShiftMap = this.otApplyBillOperator.getDutyShift(billId, checkIndex);
        Map<Date, DynamicObject> baseDys = this.otApplyBillOperator.getBaseSetDy(billId, checkIndex);
        DynamicObject baseDy = null;
        Shift shift = null;
        DutyShift dutyShift = null;
        for (Map.Entry<Date, Shift> entry : shiftMap.entrySet()) {
            shift = entry.getValue();
        }
        for (Map.Entry<Date, DutyShift> entry : dutyShiftMap.entrySet()) {
            dutyShift = entry.getValue();
        }
        for (Map.Entry<Date, DynamicObject> entry : baseDys.entrySet()) {
            baseDy = entry.getValue();
        }
        Map<String, String> entryInfo = getEntryInfo(checkingBillDy);
        Date otStartTime = checkingEntryDy.getDate(entryInfo.get(START_TIME_NAME));
        Date otEndTime = checkingEntryDy.getDate(entryInfo.get(END_TIME_NAME));
        TimeInterval timeInterval = getTimeInterval(dutyShift, shift, otStartTime, otEndTime);
        logger.info("OTApplyBillAssemblyResultService.verifyBaseDateRange baseDy is null?{}", baseDy == null);
        IDateRangeService dateRangeService = new DateRangeServiceImpl();
        if (baseDy != null) {
            logger.info("OTApplyBillAssemblyResultService.verifyBaseDateRange baseDyPkId = {}", baseDy.getPkValue());
            boolean verifyResult = dateRangeService.isSatisfyDateRange("1", timeInterval, baseDy.getString("daterangecondition"));
            logger.info("OTApplyBillAssemblyResultService.verifyBaseDateRange verifyResult = {}", verifyResult);
            if (!verifyResult) {
                String msg = isSingleStyle(checkingBillDy) ? ApplyBillCheckMsgEnum.NOBASERANGE_SINGLE.getMsg() : MessageFormat.format(ApplyBillCheckMsgEnum.NOBASERANGE.getMsg(), checkingShowIndex);
                return BillCheckResult.fail(checkIndex, msg);
            }
        }
        return BillCheckResult.success();
    }

    /**
     * Passes only when some precomputed retrieval for this row's key matches. No retrievals at
     * all, or none for this row, fail. The message is always the multi-row form with checkIndex +
     * 1 as the row number, and this method does not call initCheckingInfo.
     */
    public BillCheckResult verifyBaseDateRange(DynamicObject checkingBillDy, Integer checkIndex, List<RuleConditionRetrieval> retrievals) {
        Map<String, List<RuleConditionRetrieval>> resultMap = RuleConditionCommonService.groupByRetrievalResult(retrievals);
        boolean verifyResult = false;
        if (WTCCollections.isNotEmpty(resultMap)) {
            Map<String, String> entryInfo = getEntryInfo(checkingBillDy);
            String entryName = entryInfo.get(ENTRY_NAME);
            String billEntrySeqKey = RuleConditionCommonService.getBillEntrySeqKey(checkingBillDy, entryName, checkIndex);
            List<RuleConditionRetrieval> ruleConditionRetrievals = resultMap.get(billEntrySeqKey);
            if (WTCCollections.isNotEmpty(ruleConditionRetrievals)) {
                for (RuleConditionRetrieval retrieval : ruleConditionRetrievals) {
                    if (retrieval.isMatchResult()) {
                        verifyResult = true;
                        break;
                    }
                }
            }
        }
        if (!verifyResult) {
            String msg = MessageFormat.format(ApplyBillCheckMsgEnum.NOBASERANGE.getMsg(), checkIndex + 1);
            return BillCheckResult.fail(checkIndex, msg);
        }
        return BillCheckResult.success();
    }

    /**
     * Adds at most one date-range match request for the row to the caller's list. A request is
     * added only when the chosen source has a non-empty "daterangecondition"; type values other
     * than 1 and 2 never add one. The request carries the condition, its parsed access info, the
     * row interval, the duty date, the bill, the entry key and index, the dimension key shared
     * with the retrieval lookups, and the attendance file version for the duty date.
     */
    public void collectMatchData(DynamicObject checkingBillDy, Integer checkIndex, int type, List<RuleConditionBillDateRangeDto> dateRangeDtos) {
        initCheckingInfo(checkingBillDy, checkIndex);
        long billId = checkingBillDy.getLong("id");
        checkIndex = checkIndex == null ? -1 : checkIndex;
        Map<Date, Shift> shiftMap = otApplyBillOperator.getShift(billId, checkIndex);
        Map<Date, DutyShift> dutyShiftMap = otApplyBillOperator.getDutyShift(billId, checkIndex);
        Map<Date, DynamicObject> baseDys = otApplyBillOperator.getBaseSetDy(billId, checkIndex);
        Map<Date, DynamicObject> ruleCalDys = otApplyBillOperator.getRuleCalDy(billId, checkIndex);
        DynamicObject matchRuleCalDy = null;
        DynamicObject baseDy = null;
        for (Map.Entry<Date, DynamicObject> entry : baseDys.entrySet()) {
            baseDy = entry.getValue();
        }
        for (Map.Entry<Date, DynamicObject> entry : ruleCalDys.entrySet()) {
            matchRuleCalDy = entry.getValue();
        }
        String condition = "";
        // 1：基础设置，2：计算规则
        if (1 == type && baseDy != null) {
            condition = baseDy.getString("daterangecondition");
        } else if (2 == type && matchRuleCalDy != null) {
            condition = matchRuleCalDy.getString("daterangecondition");
        }
        if (HRStringUtils.isNotEmpty(condition)) {
            Shift shift = null;
            DutyShift dutyShift = null;
            for (Map.Entry<Date, Shift> entry : shiftMap.entrySet()) {
                shift = entry.getValue();
            }
            for (Map.Entry<Date, DutyShift> entry : dutyShiftMap.entrySet()) {
                dutyShift = entry.getValue();
            }
            Map<String, String> entryInfo = getEntryInfo(checkingBillDy);
            Date otStartTime = checkingEntryDy.getDate(entryInfo.get(START_TIME_NAME));
            Date otEndTime = checkingEntryDy.getDate(entryInfo.get(END_TIME_NAME));
            TimeInterval timeInterval = getTimeInterval(dutyShift, shift, otStartTime, otEndTime);
            // 适用日期，赋予默认值 - 加班开始日期
            Date dutyDate = checkingEntryDy.getDate(entryInfo.get(DUTY_DAY_NAME));
            if (dutyDate == null) {
                dutyDate = otStartTime;
            }
            // Copies the date so the request does not share the Date instance held by the entry.
            Date formatDutyDate = new Date(dutyDate.getTime());
            RuleConditionBillDateRangeDto dateRangeDto = new RuleConditionBillDateRangeDto();
            dateRangeDto.setCondition(condition);
            dateRangeDto.setAccessDto(ConditionValidateService.getRuleConditionInfo(condition));
            dateRangeDto.setTimeInterval(timeInterval);
            dateRangeDto.setDutyDate(formatDutyDate);
            dateRangeDto.setBillDy(checkingBillDy);
            String entryKey = entryInfo.get(ENTRY_NAME);
            dateRangeDto.setEntryKey(entryKey);
            dateRangeDto.setIndex(checkIndex);
            String billEntrySeqKey = RuleConditionCommonService.getBillEntrySeqKey(checkingBillDy, entryKey, checkIndex);
            dateRangeDto.setDimensionKey(billEntrySeqKey);
            dateRangeDto.setBillBusType(UnifyBillEnum.OT.name());
            // Looks up the file version under the exact duty-date key. A duty date that falls back
            // to a start time with a clock part may find no entry, and the version is then left
            // null.
            Map<Date, DynamicObject> attFileVersion = otApplyBillOperator.getAttFileVersion(billId, checkIndex);
            if (WTCCollections.isNotEmpty(attFileVersion)) {
                DynamicObject attFileV = attFileVersion.get(formatDutyDate);
                dateRangeDto.setAttFileV(attFileV);
            }
            dateRangeDtos.add(dateRangeDto);
        }
    }

    /**
     * Passes with the first duty date as its data. An empty list fails with the no-duty-date
     * message, which includes this row's date text.
     */
    public BillCheckResult getDutyDate(DynamicObject checkingBillDy, Integer checkIndex) {
        initCheckingInfo(checkingBillDy, checkIndex);
        long billId = checkingBillDy.getLong("id");
        checkIndex = checkIndex == null ? -1 : checkIndex;
        String msg = isSingleStyle(checkingBillDy) ? MessageFormat.format(ApplyBillCheckMsgEnum.NODUTYDATE_SINGLE.getMsg(), this.checkingTimeInfo) : MessageFormat.format(ApplyBillCheckMsgEnum.NODUTYDATE.getMsg(), checkingShowIndex, this.checkingTimeInfo);
        Tuple<List<Date>, ApplyBillDutyDateErrorEnum> dutyDateResult = this.otApplyBillOperator.getDutyDate(billId, checkIndex);
        logger.info("OTApplyBillAssemblyResultService.getDutyDate dutyDateResult = {}", JSON.toJSONString(dutyDateResult));
        List<Date> dutyDates = dutyDateResult.item1;
        if (dutyDates.isEmpty()) {
            return BillCheckResult.fail(checkIndex, msg);
        }
        return BillCheckResult.success(dutyDates.get(0));
    }

    /**
     * Returns the row's duty and shift pairs from the operator, giving an empty list instead of
     * null.
     */
    public List<Tuple<DutyShift, Shift>> getDutyShiftsRange(DynamicObject checkingBillDy, Integer checkIndex) {
        initCheckingInfo(checkingBillDy, checkIndex);
        long billId = checkingBillDy.getLong("id");
        checkIndex = checkIndex == null ? -1 : checkIndex;
        List<Tuple<DutyShift, Shift>> dutyShiftsRange = this.otApplyBillOperator.getDutyShiftsRange(billId, checkIndex);
        dutyShiftsRange = dutyShiftsRange == null ? Collections.emptyList() : dutyShiftsRange;
        return dutyShiftsRange;
    }

    /**
     * Returns the id of the first "otsystem" reference found on the row's calculation rules, in
     * map iteration order. A missing rule map, or rules without that field, fail with "no rule".
     */
    public BillCheckResult getPolicy(DynamicObject checkingBillDy, Integer checkIndex) {
        initCheckingInfo(checkingBillDy, checkIndex);
        long billId = checkingBillDy.getLong("id");
        checkIndex = checkIndex == null ? -1 : checkIndex;
        Map<Date, DynamicObject> ruleCalDy = this.otApplyBillOperator.getRuleCalDy(billId, checkIndex);
        if (ruleCalDy == null || ruleCalDy.size() == 0) {
            return BillCheckResult.fail(checkIndex, "no rule");
        }
        for (Map.Entry<Date, DynamicObject> entry : ruleCalDy.entrySet()) {
            DynamicObject rule = entry.getValue();
            Long policy = HistoryEntityUtils.getDynamicObjectFieldId(rule, "otsystem");
            if (policy != null) {
                return BillCheckResult.success(policy);
            }
        }
        return BillCheckResult.fail(checkIndex, "no rule");
    }

    /**
     * Bill-level check on the bill's "attfile" reference. Failures use row index -1, and the row
     * fields from earlier calls are left as they were.
     */
    public BillCheckResult existAttFileAuth(DynamicObject checkingBillDy) {
        initCheckingInfo(checkingBillDy, null);
        Long attFileBoId = HistoryEntityUtils.getDynamicObjectFieldId(this.checkingBillDy, "attfile");
        Boolean auth = this.otApplyBillOperator.haveAttFileAuth(attFileBoId);
        if (auth) {
            return BillCheckResult.success();
        } else {
            return BillCheckResult.fail(-1, ApplyBillCheckMsgEnum.NOATTFILEAUTH.getMsg());
        }
    }

    /**
     * Bill-level check that passes when the operator returns at least one plan for the bill's
     * attendance file.
     */
    public BillCheckResult existOnePlan(DynamicObject checkingBillDy) {
        initCheckingInfo(checkingBillDy, null);
        Long attFileBoId = HistoryEntityUtils.getDynamicObjectFieldId(this.checkingBillDy, "attfile");
        List<DynamicObject> planDys = this.otApplyBillOperator.getAllPlan(attFileBoId);
        if (!planDys.isEmpty()) {
            return BillCheckResult.success();
        } else {
            return BillCheckResult.fail(-1, ApplyBillCheckMsgEnum.NOONEPLAN.getMsg());
        }
    }

    /**
     * Fails the row if any of its duty dates lacks file authorization. The message shows only the
     * first duty date, from getDutyDateInfo.
     */
    public BillCheckResult verifyDutyAuth(DynamicObject checkingBillDy, Integer checkIndex) {
        initCheckingInfo(checkingBillDy, checkIndex);
        long billId = checkingBillDy.getLong("id");
        checkIndex = checkIndex == null ? -1 : checkIndex;
        Map<Date, Boolean> dutyAuth = this.otApplyBillOperator.getDutyAuth(billId, checkIndex);
        String dutyDateStr = getDutyDateInfo(billId, checkIndex);
        String msg = isSingleStyle(checkingBillDy) ? MessageFormat.format(ApplyBillCheckMsgEnum.NOATTFILEAUTHINTIME_SINGLE.getMsg(), dutyDateStr) : MessageFormat.format(ApplyBillCheckMsgEnum.NOATTFILEAUTHINTIME.getMsg(), checkingShowIndex, dutyDateStr);
        for (Map.Entry<Date, Boolean> entry : dutyAuth.entrySet()) {
            if (!entry.getValue()) {
                return BillCheckResult.fail(checkIndex, msg);
            }
        }
        return BillCheckResult.success();
    }

    /**
     * 获取考勤档案中存在的加班类型
     */
    public Set<Long> getOtTypeInAttFile(DynamicObject checkingBillDy) {
        initCheckingInfo(checkingBillDy, null);
        Long attFileBoId = HistoryEntityUtils.getDynamicObjectFieldId(this.checkingBillDy, "attfile");
        logger.info("OTApplyBillAssemblyResultService.getOtTypeInAttFile attFileBoId = {}", attFileBoId);
        List<DynamicObject> allType = this.otApplyBillOperator.getAllType(attFileBoId);
        Set<Long> typeId = Sets.newHashSetWithExpectedSize(allType.size());
        for (DynamicObject typeDy : allType) {
            typeId.add(typeDy.getLong("id"));
        }
        logger.info("OTApplyBillAssemblyResultService.getOtTypeInAttFile typeId = {}", JSON.toJSONString(typeId));
        return typeId;
    }

    /**
     * Repeats getDutyDate but replaces its data with a plain pass. On failure it uses a message
     * built here; getDutyDate's own call to initCheckingInfo uses the same arguments.
     */
    public BillCheckResult existDutyDate(DynamicObject checkingBillDy, Integer checkIndex) {
        initCheckingInfo(checkingBillDy, checkIndex);
        String msg = isSingleStyle(checkingBillDy) ? MessageFormat.format(ApplyBillCheckMsgEnum.NODUTYDATE_SINGLE.getMsg(), this.checkingTimeInfo) : MessageFormat.format(ApplyBillCheckMsgEnum.NODUTYDATE.getMsg(), checkingShowIndex, this.checkingTimeInfo);
        BillCheckResult dutyDate = getDutyDate(checkingBillDy, checkIndex);
        if (dutyDate.isVerifyResult()) {
            return BillCheckResult.success();
        } else {
            return BillCheckResult.fail(checkIndex, msg);
        }
    }

    /**
     * SD rows read the duty-date error: NOSHIFT gives the no-schedule message, and any other error
     * gives the shift-error message with that error's description. SC rows fail when any date in
     * the shift map has no shift. Rows of other types, or SD rows with no error, pass.
     */
    public BillCheckResult verifyHaveShift(DynamicObject checkingBillDy, Integer checkIndex) {
        initCheckingInfo(checkingBillDy, checkIndex);
        long billId = checkingBillDy.getLong("id");
        checkIndex = checkIndex == null ? -1 : checkIndex;
        String dutyDateStr = getDutyDateInfo(billId, checkIndex);
        String msg = isSingleStyle(checkingBillDy) ? MessageFormat.format(ApplyBillCheckMsgEnum.NOSCH_SINGLE.getMsg(), dutyDateStr) : MessageFormat.format(ApplyBillCheckMsgEnum.NOSCH.getMsg(), checkingShowIndex, dutyDateStr);
        if (HRStringUtils.equals(this.checkingOtApplyType, OtApplyTypeEnum.OT_SD.getNum())) {
            Tuple<List<Date>, ApplyBillDutyDateErrorEnum> dutyDateResult = this.otApplyBillOperator.getDutyDate(billId, checkIndex);
            ApplyBillDutyDateErrorEnum errorEnum = dutyDateResult.item2;
            if (errorEnum != null) {
                if (HRStringUtils.equals(errorEnum.getKey(), ApplyBillDutyDateErrorEnum.NOSHIFT.getKey())) {
                    return BillCheckResult.fail(checkIndex, msg);
                } else {
                    String error = isSingleStyle(checkingBillDy) ? MessageFormat.format(ApplyBillCheckMsgEnum.SHIFTERROR_SINGLE.getMsg(), this.checkingTimeInfo, errorEnum.getDescription()) : MessageFormat.format(ApplyBillCheckMsgEnum.SHIFTERROR.getMsg(), checkingShowIndex, this.checkingTimeInfo, errorEnum.getDescription());
                    return BillCheckResult.fail(checkIndex, error);
                }
            }
        } else if (HRStringUtils.equals(this.checkingOtApplyType, OtApplyTypeEnum.OT_SC.getNum())) {
            Map<Date, Shift> shift = this.otApplyBillOperator.getShift(billId, checkIndex);
            for (Map.Entry<Date, Shift> entry : shift.entrySet()) {
                if (entry.getValue() == null) {
                    return BillCheckResult.fail(checkIndex, msg);
                }
            }
        }
        return BillCheckResult.success();


    }

    /**
     * Fails the row when any of its dates is reported false by verifyNotInSuspend. The message
     * names the first duty date.
     */
    public BillCheckResult verifySuspend(DynamicObject checkingBillDy, Integer checkIndex) {
        initCheckingInfo(checkingBillDy, checkIndex);
        long billId = checkingBillDy.getLong("id");
        checkIndex = checkIndex == null ? -1 : checkIndex;
        String dutyDateStr = getDutyDateInfo(billId, checkIndex);
        Map<Date, Boolean> suspendInfo = this.otApplyBillOperator.verifyNotInSuspend(billId, checkIndex);
        String msg = isSingleStyle(checkingBillDy) ? MessageFormat.format(ApplyBillCheckMsgEnum.SUSPEND_SINGLE.getMsg(), dutyDateStr) : MessageFormat.format(ApplyBillCheckMsgEnum.SUSPEND.getMsg(), checkingShowIndex, dutyDateStr);
        for (Map.Entry<Date, Boolean> entry : suspendInfo.entrySet()) {
            if (!entry.getValue()) {
                return BillCheckResult.fail(checkIndex, msg);
            }
        }
        return BillCheckResult.success();
    }

    /**
     * A reason is required only when the row's reason field is empty and at least one date is
     * flagged true. SD rows read "otresond" and SC rows read "otreson".
     */
    public BillCheckResult verifyNeedReason(DynamicObject checkingBillDy, Integer checkIndex) {
        initCheckingInfo(checkingBillDy, checkIndex);
        long billId = checkingBillDy.getLong("id");
        checkIndex = checkIndex == null ? -1 : checkIndex;
        Map<Date, Boolean> reasonInfo = this.otApplyBillOperator.getNeedReason(billId, checkIndex);
        String msg = isSingleStyle(checkingBillDy) ? ApplyBillCheckMsgEnum.NOREASON_SINGLE.getMsg() : MessageFormat.format(ApplyBillCheckMsgEnum.NOREASON.getMsg(), checkingShowIndex);
        String reasonFieldName = "";
        if (OtApplyTypeEnum.OT_SD.getNum().equals(this.checkingOtApplyType)) {
            reasonFieldName = "otresond";
        } else if (OtApplyTypeEnum.OT_SC.getNum().equals(this.checkingOtApplyType)) {
            reasonFieldName = "otreson";
        }
        String reason = this.checkingEntryDy.getString(reasonFieldName);
        if (HRStringUtils.isEmpty(reason)) {
            for (Map.Entry<Date, Boolean> entry : reasonInfo.entrySet()) {
                if (entry.getValue()) {
                    return BillCheckResult.fail(checkIndex, msg);
                }
            }
        }
        return BillCheckResult.success();
    }

    /**
     * Each date the operator reports must map to a plan. A null value fails, and an empty map
     * passes.
     */
    public BillCheckResult verifyHavePlan(DynamicObject checkingBillDy, Integer checkIndex) {
        initCheckingInfo(checkingBillDy, checkIndex);
        long billId = checkingBillDy.getLong("id");
        checkIndex = checkIndex == null ? -1 : checkIndex;
        String dutyDateStr = getDutyDateInfo(billId, checkIndex);
        String msg = isSingleStyle(checkingBillDy) ? MessageFormat.format(ApplyBillCheckMsgEnum.NOPLAN_SINGLE.getMsg(), dutyDateStr) : MessageFormat.format(ApplyBillCheckMsgEnum.NOPLAN.getMsg(), checkingShowIndex, dutyDateStr);
        Map<Date, DynamicObject> planDys = this.otApplyBillOperator.getPlanDy(billId, checkIndex);
        logger.info("OTApplyBillAssemblyResultService.verifyHavePlan,planDys size:{}", planDys.size());
        for (Map.Entry<Date, DynamicObject> entry : planDys.entrySet()) {
            logger.info("OTApplyBillAssemblyResultService.verifyHavePlan,planDys>DynamicObject is null{}", entry.getValue() == null);
            if (entry.getValue() == null) {
                return BillCheckResult.fail(checkIndex, msg);
            }
        }
        return BillCheckResult.success();
    }

    /**
     * Same pattern as verifyHavePlan, for calculation rules: a null rule on any date fails the
     * row.
     */
    public BillCheckResult verifyHaveRule(DynamicObject checkingBillDy, Integer checkIndex) {
        initCheckingInfo(checkingBillDy, checkIndex);
        long billId = checkingBillDy.getLong("id");
        checkIndex = checkIndex == null ? -1 : checkIndex;
        String dutyDateStr = getDutyDateInfo(billId, checkIndex);
        String msg = isSingleStyle(checkingBillDy) ? MessageFormat.format(ApplyBillCheckMsgEnum.NORULE_SINGLE.getMsg(), dutyDateStr) : MessageFormat.format(ApplyBillCheckMsgEnum.NORULE.getMsg(), checkingShowIndex, dutyDateStr);
        Map<Date, DynamicObject> ruleCalDys = this.otApplyBillOperator.getRuleCalDy(billId, checkIndex);
        logger.info("OTApplyBillAssemblyResultService.verifyHaveRule,ruleCalDys size:{}", ruleCalDys.size());
        for (Map.Entry<Date, DynamicObject> entry : ruleCalDys.entrySet()) {
            if (entry.getValue() == null) {
                return BillCheckResult.fail(checkIndex, msg);
            }
        }
        return BillCheckResult.success();
    }

    /**
     * Same pattern for base settings. These null-value checks can pass while other checks still
     * find nothing, because an empty map has no null value.
     */
    public BillCheckResult verifyHaveBaseSet(DynamicObject checkingBillDy, Integer checkIndex) {
        initCheckingInfo(checkingBillDy, checkIndex);
        long billId = checkingBillDy.getLong("id");
        checkIndex = checkIndex == null ? -1 : checkIndex;
        String dutyDateStr = getDutyDateInfo(billId, checkIndex);
        String msg = isSingleStyle(checkingBillDy) ? MessageFormat.format(ApplyBillCheckMsgEnum.NOBASESET_SINGLE.getMsg(), dutyDateStr) : MessageFormat.format(ApplyBillCheckMsgEnum.NOBASESET.getMsg(), checkingShowIndex, dutyDateStr);
        Map<Date, DynamicObject> baseSetDys = this.otApplyBillOperator.getBaseSetDy(billId, checkIndex);
        logger.info("OTApplyBillAssemblyResultService.verifyHaveBaseSet,baseSetDys size:{}", baseSetDys.size());
        for (Map.Entry<Date, DynamicObject> entry : baseSetDys.entrySet()) {
            if (entry.getValue() == null) {
                return BillCheckResult.fail(checkIndex, msg);
            }
        }
        return BillCheckResult.success();
    }

    /**
     * Formats the row's first duty date as "yyyy-MM-dd", or returns an empty string when there is
     * none. Several messages embed this value.
     */
    private String getDutyDateInfo(long billId, Integer checkIndex) {
        Tuple<List<Date>, ApplyBillDutyDateErrorEnum> dutyDateTuple = this.otApplyBillOperator.getDutyDate(billId, checkIndex);
        String dutyDateStr = "";
        if (dutyDateTuple != null && CollectionUtils.isNotEmpty(dutyDateTuple.item1)) {
            dutyDateStr = HRDateTimeUtils.format(dutyDateTuple.item1.get(0), "yyyy-MM-dd");
        }
        return dutyDateStr;
    }

    /**
     * Fails on the first date whose frozen period has both ends. A non-empty resMsg replaces the
     * standard text and is formatted with {0} as the frozen start and {1} as the end. Dates with a
     * missing end are skipped.
     */
    public BillCheckResult verifyFrozen(DynamicObject checkingBillDy, Integer checkIndex, String resMsg) {
        initCheckingInfo(checkingBillDy, checkIndex);
        long billId = checkingBillDy.getLong("id");
        checkIndex = checkIndex == null ? -1 : checkIndex;
        Map<Date, Tuple<Date, Date>> billFrozenInfos = this.otApplyBillOperator.getBillFrozenInfo(billId, checkIndex);
        boolean singleStyle = isSingleStyle(checkingBillDy);
        for (Map.Entry<Date, Tuple<Date, Date>> entry : billFrozenInfos.entrySet()) {
            Tuple<Date, Date> frozenTime = entry.getValue();
            Date frozenStartTime = frozenTime.item1;
            Date frozenEndTime = frozenTime.item2;
            if (frozenStartTime == null || frozenEndTime == null) {
                continue;
            }
            String start = HRDateTimeUtils.format(frozenStartTime, "yyyy-MM-dd");
            String end = HRDateTimeUtils.format(frozenEndTime, "yyyy-MM-dd");
            String msg;
            if (HRStringUtils.isNotEmpty(resMsg)) {
                msg = MessageFormat.format(resMsg, start, end);
            } else {
                msg = singleStyle ? MessageFormat.format(ApplyBillCheckMsgEnum.FROZEN_SINGLE.getMsg(), start, end)
                        : MessageFormat.format(ApplyBillCheckMsgEnum.FROZEN.getMsg(), checkingShowIndex, start, end);
            }
            return BillCheckResult.fail(checkIndex, msg);
        }
        return BillCheckResult.success();
    }

    /**
     * 校验是否超出最大提前期
     */
    public BillCheckResult verifyMaxAdvanceLimit(DynamicObject checkingBillDy, Integer checkIndex) {
        initCheckingInfo(checkingBillDy, checkIndex);
        long billId = checkingBillDy.getLong("id");
        checkIndex = checkIndex == null ? -1 : checkIndex;
        Map<Date, DynamicObject> baseSetDyMap = otApplyBillOperator.getBaseSetDy(billId, checkIndex);
        Collection<DynamicObject> baseSetDys = baseSetDyMap.values();
        if (CollectionUtils.isEmpty(baseSetDys)) {
            return BillCheckResult.success();
        }
        // Pairs the first base setting with the first duty-date key. For the same map the value
        // and key iterations follow the same order, so the two belong together.
        final DynamicObject baseDy = baseSetDys.iterator().next();
        Set<Date> dates = baseSetDyMap.keySet();
        Date dutyDate = dates.iterator().next();
        // 历史日期不校验
        if (dutyDate.before(WTCDateUtils.getDayBegin())) {
            return BillCheckResult.success();
        }
        List<BillServiceAdvAfterResp> maxLimit = getMaxLimit();
        BillServiceAdvAfterResp limitResp = null;
        for (BillServiceAdvAfterResp advLimitResp : maxLimit) {
            BillServiceBaseNewSetInfo baseSetInfo = advLimitResp.getBaseSetInfo();
            if (baseSetInfo == null || baseSetInfo.getBaseSetDy() == null || WTCCollections.isEmpty(baseSetInfo.getCheckDates())) {
                continue;
            }
            LinkedHashSet<LocalDate> checkDates = baseSetInfo.getCheckDates();
            LocalDate next = checkDates.iterator().next();
            if (next == null) {
                continue;
            }
            Date checkDate = WTCDateUtils.toDate(next);
            long baseSetPkId = baseSetInfo.getBaseSetDy().getLong("id");
            long attFileBoIdFromInfo = baseSetInfo.getAttFileBoId();
            long time = checkDate.getTime();
            // Compares the bill's "attfile.boid" with the file id the result was built for, the
            // base-setting ids, and the duty date with the result's check date in milliseconds.
            if (this.checkingBillDy.getLong("attfile.boid") == attFileBoIdFromInfo
                    && baseDy.getLong("id") == baseSetPkId
                    && dutyDate.getTime() == time) {
                limitResp = advLimitResp;
                break;
            }
        }

        if (limitResp == null || limitResp.isPassCheck()) {
            return BillCheckResult.success();
        }
        boolean singleStyle = isSingleStyle(checkingBillDy);
        String maxLimitUnit = limitResp.getLimitUnit();
        // If the unit is PERIOD but the period check itself passed, the code goes on to the
        // generic max-advance message below.
        if (BaseSetUnitTypeEnum.PERIOD.getCode().equals(maxLimitUnit)) {
            BillPeriodInfoResp matchBillPeriodCheck = limitResp.getBillPeriodInfoResp();
            if (!matchBillPeriodCheck.isMaxAdvancePeriodCheck()) {
                String multiDates = MessageFormat.format(ApplyBillCheckMsgEnum.NOPERIODORI.getMsg(), checkingShowIndex, matchBillPeriodCheck.getTipInfo());
                String singleDate = matchBillPeriodCheck.getTipInfo();
                String tip = singleStyle ? singleDate : multiDates;
                return BillCheckResult.fail(checkIndex, tip);
            }
        }
        // Maps unit codes to localized labels for the message. An unmapped code leaves the label
        // null.
        Map<String, String> unitMapping = Maps.newHashMapWithExpectedSize(4);
        unitMapping.put(BaseSetUnitTypeEnum.MONTH.getCode(), OTKdStringHelper.unitMonth());
        unitMapping.put(BaseSetUnitTypeEnum.PERIOD.getCode(), OTKdStringHelper.unitPeriod());
        unitMapping.put(BaseSetUnitTypeEnum.DAY.getCode(), OTKdStringHelper.unitDay());
        unitMapping.put(BaseSetUnitTypeEnum.WEEKDAY.getCode(), OTKdStringHelper.unitWeekDay());
        String unit = unitMapping.get(limitResp.getLimitUnit());
        String tip = isSingleStyle(checkingBillDy) ? MessageFormat.format(ApplyBillCheckMsgEnum.MAXADVANCE_SINGLE.getMsg(), limitResp.getLimitNum(), unit)
                : MessageFormat.format(ApplyBillCheckMsgEnum.MAXADVANCE.getMsg(), checkingShowIndex, limitResp.getLimitNum(), unit);

        return BillCheckResult.fail(checkIndex, tip);
    }

    /**
     * 校验前后置
     */
    public BillCheckResult verifyAdvanceAndAfter(DynamicObject checkingBillDy, Integer checkIndex) {
        initCheckingInfo(checkingBillDy, checkIndex);
        long billId = checkingBillDy.getLong("id");
        checkIndex = checkIndex == null ? -1 : checkIndex;
        Map<Date, UnifyBillAdvanceAfterInfo> advanceAndAfterInfo = otApplyBillOperator.getAdvanceAndAfterInfo(billId, checkIndex);
        for (Map.Entry<Date, UnifyBillAdvanceAfterInfo> entry : advanceAndAfterInfo.entrySet()) {
            Date dutyDate = entry.getKey();
            // 任一日前后置未通过，则整行未通过
            Map<Date, DynamicObject> baseSetDys = otApplyBillOperator.getBaseSetDy(billId, checkIndex);
            DynamicObject baseDy = baseSetDys.get(dutyDate);
            if (baseDy == null) {
                continue;
            }
            UnifyBillAdvanceAfterInfo advanceAfterErrorInfo = entry.getValue();
            boolean singleStyle = isSingleStyle(checkingBillDy);
            if (verifyPeriod(baseDy, dutyDate)) {
                Tuples.Tuple2<Boolean, String> period = AdvanceAfterValidateUtil.verifyAfterAndAdvancePeriod(Lists.newArrayList(dutyDate),
                        advanceAfterErrorInfo, advanceAfterErrorInfo.getPersonId());
                if (!period.item1) {
                    // Multi-row bills get the period tip wrapped with the row number; single-style
                    // bills show the tip alone.
                    String tip = singleStyle ? period.item2 : MessageFormat.format(ApplyBillCheckMsgEnum.NOPERIODORI.getMsg(), this.checkingShowIndex, period.item2);
                    return BillCheckResult.fail(checkIndex, tip);
                }
            }
            Tuple<Boolean, String> msgByAdvanceAfterErrorInfo = getMsgByAdvanceAfterErrorInfo(this.checkingShowIndex, advanceAfterErrorInfo, dutyDate, checkingBillDy);
            if (!msgByAdvanceAfterErrorInfo.item1) {
                return BillCheckResult.fail(checkIndex, msgByAdvanceAfterErrorInfo.item2);
            }
        }
        return BillCheckResult.success();
    }

    /**
     * Returns true when a period-based control applies to the date. Past dates test the after
     * control with a PERIOD unit. Today and later test the advance control with a PERIOD unit, or
     * the max-advance control with a PERIOD unit.
     */
    private boolean verifyPeriod(DynamicObject baseDy, Date dutyDate) {
        boolean isPeriodVerify = false;
        if (WTCDateUtils.toLocalDate(dutyDate).isBefore(LocalDate.now())) {
            isPeriodVerify = baseDy.getBoolean("isaftercrl")
                    && (BaseSetUnitTypeEnum.PERIOD.getCode().equals(baseDy.getString("afterunit")));
        } else {
            // && binds tighter than ||, so this reads as (advance on AND unit PERIOD) OR (max
            // advance on AND unit PERIOD). For example, advance off with a PERIOD max-advance unit
            // and max advance on is true.
            isPeriodVerify = baseDy.getBoolean("isadvancecrl")
                    && (BaseSetUnitTypeEnum.PERIOD.getCode().equals(baseDy.getString("advanceunit")))
                    || baseDy.getBoolean("ismaxadvancecrl")
                    && (BaseSetUnitTypeEnum.PERIOD.getCode().equals(baseDy.getString("maxadvanceunit")));
        }
        return isPeriodVerify;
    }

    /**
     * Passes when either query time is missing. Otherwise start must be strictly before end, so
     * equal times fail.
     */
    public BillCheckResult checkEndTimeLarger(DynamicObject checkingBillDy, Integer checkIndex) {
        initCheckingInfo(checkingBillDy, checkIndex);
        if (this.checkQueryStartTime == null || this.checkQueryEndTime == null) {
            return BillCheckResult.success();
        }
        String msg = isSingleStyle(checkingBillDy) ? ApplyBillCheckMsgEnum.LARGERTIME_SINGLE.getMsg() : MessageFormat.format(ApplyBillCheckMsgEnum.LARGERTIME.getMsg(), checkingShowIndex);
        boolean checkResult = this.checkQueryStartTime.getTime() < this.checkQueryEndTime.getTime();
        if (!checkResult) {
            return BillCheckResult.fail(checkIndex, msg);
        }
        return BillCheckResult.success();
    }

    /**
     * Delegates the overlap test between rows of the same bill to OTApplyUtil and turns a false
     * result into the repeat message for this row.
     */
    public BillCheckResult checkRepeatInOneBill(DynamicObject checkingBillDy, Integer checkIndex) {
        initCheckingInfo(checkingBillDy, checkIndex);
        boolean checkResult = OTApplyUtil.checkOtBillInSideRespect(checkingBillDy, checkIndex);
        if (!checkResult) {
            String msg = isSingleStyle(checkingBillDy) ? ApplyBillCheckMsgEnum.REPEAT_SINGLE.getMsg() : MessageFormat.format(ApplyBillCheckMsgEnum.REPEAT.getMsg(), checkingShowIndex);
            return BillCheckResult.fail(checkIndex, msg);
        }
        return BillCheckResult.success();
    }

    /**
     * Looks for conflicts between this row and other bills' records. With containAllOperatingDy
     * the cached search covers every bill; otherwise it is limited to this bill. The first
     * conflict recorded for this row index fails, with the conflict kind, the other bill number
     * and the overlap times as "yyyy-MM-dd HH:mm".
     */
    public BillCheckResult checkRepeat(DynamicObject checkingBillDy, Integer checkIndex, boolean containAllOperatingDy) {
        initCheckingInfo(checkingBillDy, checkIndex);
        DynamicObject onlyCheckDy = containAllOperatingDy ? null : checkingBillDy;
        Map<Long, List<OtTimeRepeated>> repeatMap = getRepeat(onlyCheckDy);
        if (repeatMap == null || repeatMap.size() == 0) {
            return BillCheckResult.success();
        }
        // The primary key is cast to Long to match the keys of the conflict map.
        Long pkValue = (Long) checkingBillDy.getPkValue();
        List<OtTimeRepeated> repeatBillList = repeatMap.get(pkValue);
        if (CollectionUtils.isEmpty(repeatBillList)) {
            return BillCheckResult.success();
        }
        for (OtTimeRepeated repeated : repeatBillList) {
            Integer entryIndex = repeated.getEntryIndex();
            // A null checkIndex never equals an entry index, so bill-level calls pass here.
            if (checkIndex != null && checkIndex.equals(entryIndex)) {
                String msg = isSingleStyle(checkingBillDy) ? MessageFormat.format(ApplyBillCheckMsgEnum.REPEATOTHER_SINGLE.getMsg(), repeated.getOtRepeatedEnum().getDescription(),
                        repeated.getBillNo(), HRDateTimeUtils.format(repeated.getRepeatedStartTime(), "yyyy-MM-dd HH:mm"), HRDateTimeUtils.format(repeated.getRepeatedEndTime(), "yyyy-MM-dd HH:mm")) : MessageFormat.format(ApplyBillCheckMsgEnum.REPEATOTHER.getMsg(), checkingShowIndex, repeated.getOtRepeatedEnum().getDescription(),
                        repeated.getBillNo(), HRDateTimeUtils.format(repeated.getRepeatedStartTime(), "yyyy-MM-dd HH:mm"), HRDateTimeUtils.format(repeated.getRepeatedEndTime(), "yyyy-MM-dd HH:mm"));
                return BillCheckResult.fail(checkIndex, msg);
            }
        }
        return BillCheckResult.success();
    }

    /**
     * Finds the row's time-bucket result. Success and "not plan time bucket" both pass and carry
     * the bucket as data. "Not enough enabled bucket" gets its own message, and any other code
     * fails with the service's message. A missing result fails with a fixed text.
     */
    public BillCheckResult getOtBucket(DynamicObject checkingBillDy, Integer checkIndex, boolean containAllOperatingDy) {
        initCheckingInfo(checkingBillDy, checkIndex);
        DynamicObject onlyCheckDy = containAllOperatingDy ? null : checkingBillDy;
        OtTimeBucketResult otTimeBucket = getOtTimeBucketResult(checkingBillDy, checkingEntryDy, checkIndex, getOtTimeBucket(onlyCheckDy), containAllOperatingDy);
        logger.info("OTApplyBillAssemblyResultService.getOtBucket  otTimeBucket={}", JSON.toJSONString(otTimeBucket));
        if (otTimeBucket == null) {
            return BillCheckResult.fail(checkIndex, "error ot time bucket");
        }
        if (otTimeBucket.getResultCode().equals(OtTimeBucketResultEnum.SUCCESS_CODE.getNumber()) ||
                otTimeBucket.getResultCode().equals(OtTimeBucketResultEnum.FAIL_NOT_PLAN_TIMEBUCKET.getNumber())) {
            return BillCheckResult.success(otTimeBucket.getOtTimeBucket());
        } else if (otTimeBucket.getResultCode().equals(OtTimeBucketResultEnum.FAIL_NOT_ENOUGH_ENABLE_TIMEBUCKET.getNumber())) {
            String msg = isSingleStyle(checkingBillDy) ? ApplyBillCheckMsgEnum.NOTIMEBUCKET_SINGLE.getMsg() : MessageFormat.format(ApplyBillCheckMsgEnum.NOTIMEBUCKET.getMsg(), checkingShowIndex);
            return BillCheckResult.fail(checkIndex, msg);
        } else {
            return BillCheckResult.fail(checkIndex, otTimeBucket.getResultMsg());
        }
    }

    /**
     * Finds this row's result in three ways. For an unsaved bill (primary key 0) it takes the
     * checkIndex-th result whose bucket id and bill id are both 0. For an unsaved row of a saved
     * bill it takes the checkIndex-th result of this bill. Otherwise it matches both bill id and
     * entry id. Returns null when nothing matches.
     */
    private OtTimeBucketResult getOtTimeBucketResult(DynamicObject billDy,
                                                     DynamicObject entryDy,
                                                     Integer checkIndex,
                                                     List<OtTimeBucketResult> otTimeBucketResults,
                                                     boolean containAllOperatingDy) {
        // Built from the checkingBillDy field, not the billDy parameter; getOtBucket passes the
        // same bill, so the cache restriction stays the same.
        DynamicObject onlyCheckDy = containAllOperatingDy ? null : checkingBillDy;
        if ((Long) billDy.getPkValue() == 0L) {
            List<OtTimeBucketResult> matchOtTimeBucket = Lists.newArrayListWithExpectedSize(10);
            for (OtTimeBucketResult otTimeBucket : otTimeBucketResults) {
                if (otTimeBucket.getOtTimeBucket().getId() == 0
                        && otTimeBucket.getOtTimeBucket().getBillId() == 0) {
                    matchOtTimeBucket.add(otTimeBucket);
                }
            }
            // Picks results by position in list order, so unsaved rows rely on the service
            // returning them in row order.
            return matchOtTimeBucket.get(checkIndex);
        }

        if (0L == (Long) entryDy.getPkValue()) {
            //明细未保存时按行号匹配本单据的时段
            int countMatch = 0;
            for (OtTimeBucketResult bucketResult : getOtTimeBucket(onlyCheckDy)) {
                if (billDy.getPkValue().equals(bucketResult.getOtTimeBucket().getBillId())) {
                    // Example: for unsaved row index 2 the loop skips this bill's first two
                    // results and returns the third, ignoring results of other bills.
                    if (countMatch == checkIndex) {
                        return bucketResult;
                    }
                    countMatch++;
                }
            }
        }
        for (OtTimeBucketResult bucketResult : getOtTimeBucket(onlyCheckDy)) {
            if (billDy.getPkValue().equals(bucketResult.getOtTimeBucket().getBillId())
                    && entryDy.getPkValue().equals(bucketResult.getOtTimeBucket().getId())) {
                return bucketResult;
            }
        }
        return null;
    }

    /**
     * Checks only this row, without other bills. SD rows fail when their span is longer than 24
     * hours, and missing start or end fails with its own message. SC rows fail when otdtime
     * exceeds 86,400 seconds.
     */
    public BillCheckResult verifyOver24InOneBill(DynamicObject checkingBillDy, Integer checkIndex) {
        initCheckingInfo(checkingBillDy, checkIndex);
        String msg = isSingleStyle(checkingBillDy) ? ApplyBillCheckMsgEnum.OVER24INONEBILL_SINGLE.getMsg() : MessageFormat.format(ApplyBillCheckMsgEnum.OVER24INONEBILL.getMsg(), checkingShowIndex);
        if (OtApplyTypeEnum.OT_SD.getNum().equals(this.checkingOtApplyType)) {
            Date startTime = this.checkingEntryDy.getDate("otstartdate");
            Date endTime = this.checkingEntryDy.getDate("otenddate");
            if (startTime == null || endTime == null) {
                return BillCheckResult.fail(checkIndex, OTKdStringHelper.startOrEndTimeIsNull());
            }
            // Example: 09:00 to 09:00 the next day is exactly 86,400,000 ms and passes, because
            // only a greater value fails; ending at 09:01 fails.
            if (BigDecimal.valueOf(endTime.getTime()).subtract(BigDecimal.valueOf(startTime.getTime())).compareTo(DAY_MILLISECOND) > 0) {
                return BillCheckResult.fail(checkIndex, msg);
            }
        } else if (OtApplyTypeEnum.OT_SC.getNum().equals(this.checkingOtApplyType)) {
            int otTimeSec = this.checkingEntryDy.getInt("otdtime");
            if (BigDecimal.valueOf(otTimeSec).compareTo(DAY_SECOND) > 0) {
                return BillCheckResult.fail(checkIndex, msg);
            }
        }
        return BillCheckResult.success();
    }

    /**
     * Checks the 24-hour limit for the person and duty date across bills and leave. The row needs
     * a duty date, otherwise it fails at once. The record with the same duty-date milliseconds and
     * person decides the result; no matching record passes. The failure message depends on which
     * of the overtime and leave seconds are non-zero, and shows the remaining time left in the
     * day.
     */
    public BillCheckResult verifyOver24(DynamicObject checkingBillDy, Integer checkIndex, boolean containAllOperatingDy) {
        initCheckingInfo(checkingBillDy, checkIndex);
        Map<String, String> entryInfo = getEntryInfo(this.checkingBillDy);
        Date dutyDate = this.checkingEntryDy.getDate(entryInfo.get(DUTY_DAY_NAME));
        if (dutyDate == null) {
            return BillCheckResult.fail(checkIndex, OTKdStringHelper.noDutyDate());
        }
        DynamicObject onlyCheckDy = containAllOperatingDy ? null : checkingBillDy;
        List<OverTwentyFourVo> overTwentyFourVos = getDuration(onlyCheckDy);
        logger.info("OTApplyBillAssemblyResultService.verifyOver24 overTwentyFourVos.size={}", overTwentyFourVos.size());
        Long personId = HistoryEntityUtils.getDynamicObjectFieldId(this.checkingBillDy, "personid");
        boolean result = true;
        Date overDate = null;
        OverTwentyFourVo matchOverTwentyFour = null;
        for (OverTwentyFourVo overTwentyFourVo : overTwentyFourVos) {
            // Matching relies on the row's duty date and the record's duty date having identical
            // milliseconds, not just the same day.
            if (dutyDate.getTime() == overTwentyFourVo.getDutyDate().getTime() && personId.equals(overTwentyFourVo.getPersonId())) {
                result = overTwentyFourVo.isCheckResult();
                overDate = overTwentyFourVo.getDutyDate();
                matchOverTwentyFour = overTwentyFourVo;
                break;
            }
        }
        if (result) {
            return BillCheckResult.success();
        }
        // Seconds are converted to milliseconds (×1000) for formatting, and empty formatted texts
        // become "0" plus the minute label.
        BigDecimal otSec = matchOverTwentyFour.getOtSec() == null ? BigDecimal.ZERO : matchOverTwentyFour.getOtSec();
        BigDecimal vaSec = matchOverTwentyFour.getVaSec() == null ? BigDecimal.ZERO : matchOverTwentyFour.getVaSec();
        String msg = "";
        // Example: 72,000 s of overtime and 18,000 s of leave give 86,400 − 90,000 = −3,600, which
        // is clamped to 0.
        BigDecimal restSec = restSec(otSec, vaSec);
        restSec = restSec.compareTo(BigDecimal.ZERO) < 0 ? BigDecimal.ZERO : restSec;
        String hourStr = ResManager.loadKDString("小时", "OTApplyBillAssemblyResultService_0", "wtc-wtom-business", new Object[0]);
        String minStr = ResManager.loadKDString("分", "OTApplyBillAssemblyResultService_1", "wtc-wtom-business", new Object[0]);
        String otSecStr = OTBillHelper.getTimeStrWithUnit(otSec.multiply(new BigDecimal("1000")), hourStr, minStr);
        String vaSecStr = OTBillHelper.getTimeStrWithUnit(vaSec.multiply(new BigDecimal("1000")), hourStr, minStr);
        String restSecStr = OTBillHelper.getTimeStrWithUnit(restSec.multiply(new BigDecimal("1000")), hourStr, minStr);
        otSecStr = HRStringUtils.isEmpty(otSecStr) ? 0 + minStr : otSecStr;
        vaSecStr = HRStringUtils.isEmpty(vaSecStr) ? 0 + minStr : vaSecStr;
        restSecStr = HRStringUtils.isEmpty(restSecStr) ? 0 + minStr : restSecStr;
        boolean singleStyle = isSingleStyle(checkingBillDy);
        if (otSec.compareTo(BigDecimal.ZERO) != 0 && vaSec.compareTo(BigDecimal.ZERO) != 0) {
            msg = singleStyle ? MessageFormat.format(ApplyBillCheckMsgEnum.OVER24_OT_VA_SINGLE.getMsg(), vaSecStr, otSecStr, restSecStr) : MessageFormat.format(ApplyBillCheckMsgEnum.OVER24_OT_VA.getMsg(), checkingShowIndex, vaSecStr, otSecStr, restSecStr);
        } else if (otSec.compareTo(BigDecimal.ZERO) != 0 && vaSec.compareTo(BigDecimal.ZERO) == 0) {
            msg = singleStyle ? MessageFormat.format(ApplyBillCheckMsgEnum.OVER24_OT_SINGLE.getMsg(), otSecStr, restSecStr) : MessageFormat.format(ApplyBillCheckMsgEnum.OVER24_OT.getMsg(), checkingShowIndex, otSecStr, restSecStr);
        } else if (otSec.compareTo(BigDecimal.ZERO) == 0 && vaSec.compareTo(BigDecimal.ZERO) != 0) {
            msg = singleStyle ? MessageFormat.format(ApplyBillCheckMsgEnum.OVER24_VA_SINGLE.getMsg(), vaSecStr, restSecStr) : MessageFormat.format(ApplyBillCheckMsgEnum.OVER24_VA.getMsg(), checkingShowIndex, vaSecStr, restSecStr);
        } else {
            msg = singleStyle ? MessageFormat.format(ApplyBillCheckMsgEnum.OVER24_SINGLE.getMsg(), HRDateTimeUtils.format(overDate, "yyyy-MM-dd")) : MessageFormat.format(ApplyBillCheckMsgEnum.OVER24.getMsg(), checkingShowIndex, HRDateTimeUtils.format(overDate, "yyyy-MM-dd"));
        }
        return BillCheckResult.fail(checkIndex, msg);
    }

    /**
     * Returns 86,400 minus overtime and leave seconds, treating null as zero. The result can be
     * negative.
     */
    private BigDecimal restSec(BigDecimal otSec, BigDecimal vaSec) {
        if (otSec == null) {
            otSec = BigDecimal.ZERO;
        }
        if (vaSec == null) {
            vaSec = BigDecimal.ZERO;
        }
        return DAY_SECOND.subtract(otSec).subtract(vaSec);
    }

    /**
     * Bill-level attachment check using the capacities the caller passes. A failed result gives
     * the message for its error kind: missing file, total size over capacity, or too many files.
     * Failures use row index -1.
     */
    public BillCheckResult verifyAttachmentFile(DynamicObject checkingBillDy, List<BigDecimal> attachmentInfoCapacity) {
        initCheckingInfo(checkingBillDy, null);
        UnifyBillAttachmentInfo billAttachmentInfo = otApplyBillOperator.matchAttachmentInfo(attachmentInfoCapacity, checkingBillDy.getLong("id"));
        if (billAttachmentInfo != null && !billAttachmentInfo.isAttachmentVerifyResult()) {
            String tip = "";
            switch (billAttachmentInfo.getBillAttachmentErrorEnum()) {
                case NEED_ERROR:
                    tip = ApplyBillCheckMsgEnum.NEEDFILE.getMsg();
                    break;
                case CAPACITY_ERROR:
                    tip = ApplyBillCheckMsgEnum.OVERFILESIZE.getMsg();
                    break;
                case NUM_ERROR:
                    tip = ApplyBillCheckMsgEnum.OVERFILENUM.getMsg();
                    break;
            }
            return BillCheckResult.fail(-1, tip);
        }
        return BillCheckResult.success();
    }

    /**
     * Compares the row's overtime seconds with each date's minimum. SD rows compute it from
     * otstartdate and otenddate through OTBillHelper, and SC rows use otdtime. Minimums in units
     * other than minute or hour, or of zero, are skipped. Example: a minimum of 30 minutes is
     * 1,800 s, so a 1,500 s row fails.
     */
    public BillCheckResult verifyMinOTTime(DynamicObject checkingBillDy, Integer checkIndex) {
        initCheckingInfo(checkingBillDy, checkIndex);
        long billId = checkingBillDy.getLong("id");
        checkIndex = checkIndex == null ? -1 : checkIndex;
        Map<Date, Tuple<String, Integer>> minOTTime = this.otApplyBillOperator.getMinOTTime(billId, checkIndex);
        int secNum = 0;
        if (OtApplyTypeEnum.OT_SD.getNum().equals(this.checkingOtApplyType)) {
            Date startTime = this.checkingEntryDy.getDate("otstartdate");
            Date endTime = this.checkingEntryDy.getDate("otenddate");
            secNum = OTBillHelper.getIntSdTime(startTime, endTime);
        } else if (OtApplyTypeEnum.OT_SC.getNum().equals(this.checkingOtApplyType)) {
            secNum = this.checkingEntryDy.getInt("otdtime");
        }
        for (Map.Entry<Date, Tuple<String, Integer>> entry : minOTTime.entrySet()) {
            String unit = entry.getValue().item1;
            int num = entry.getValue().item2;
            int secNumInBase = 0;
            String unitInfo = "";
            if (HRStringUtils.equals(unit, TimeUnitEnum.MINUTE.getCode())) {
                secNumInBase = BigDecimal.valueOf(num).multiply(BigDecimal.valueOf(SEC_IN_MIN)).intValue();
                unitInfo = OTKdStringHelper.min();
            } else if (HRStringUtils.equals(unit, TimeUnitEnum.HOUR.getCode())) {
                secNumInBase = BigDecimal.valueOf(num).multiply(BigDecimal.valueOf(SEC_IN_HOUR)).intValue();
                unitInfo = OTKdStringHelper.hour();
            }
            if (secNumInBase == 0) {
                continue;
            }
            if (secNum < secNumInBase) {
                String info = isSingleStyle(checkingBillDy) ? MessageFormat.format(ApplyBillCheckMsgEnum.MINOTTIME_SINGLE.getMsg(), num, unitInfo) : MessageFormat.format(ApplyBillCheckMsgEnum.MINOTTIME.getMsg(), checkingShowIndex, num, unitInfo);
                return BillCheckResult.fail(checkIndex, info);
            }
        }
        return BillCheckResult.success();
    }

    /**
     * 加班次日展示
     */
    public static String getOtBucketStr(Date otDate, Date applyStartTime, Date applyEndTime) {
        if (otDate == null || applyStartTime == null || applyEndTime == null) {
            return "";
        }
        String startOt = HRDateTimeUtils.format(applyStartTime, "HH:mm");
        String endOt = HRDateTimeUtils.format(applyEndTime, "HH:mm");
        Date dayLastDate = getDayLastDate(otDate);
        if (!applyEndTime.before(dayLastDate)) {
            endOt += OTKdStringHelper.getNextDay();
        }
        if (applyEndTime.before(otDate)) {
            endOt += OTKdStringHelper.getPreDay();
        }
        if (applyStartTime.before(otDate)) {
            startOt += OTKdStringHelper.getPreDay();
        }
        if (!applyStartTime.before(dayLastDate)) {
            startOt += OTKdStringHelper.getNextDay();
        }
        return startOt + "~" + endOt;
    }

    /**
     * Returns the given date plus 23 h 59 m 59 s. For a midnight date this is the last second of
     * that day.
     */
    private static Date getDayLastDate(Date startDate) {
        Date lastStartDate = startDate;
        lastStartDate = HRDateTimeUtils.addHour(lastStartDate, 23L);
        lastStartDate = HRDateTimeUtils.addMinute(lastStartDate, 59L);
        lastStartDate = HRDateTimeUtils.addSecond(lastStartDate, 59L);
        return lastStartDate;
    }

    /**
     * 根据错误信息构建异常提示
     */
    private Tuple<Boolean, String> getMsgByAdvanceAfterErrorInfo(Integer index,
                                                                 UnifyBillAdvanceAfterInfo errorInfo,
                                                                 Date checkDate,
                                                                 DynamicObject checkingBillDy) {
        if (errorInfo == null) {
            return new Tuple<>(true, "");
        }
        Map<String, String> unitMapping = Maps.newHashMapWithExpectedSize(4);

        unitMapping.put(BaseSetUnitTypeEnum.DAY.getCode(), OTKdStringHelper.unitDay());
        unitMapping.put(BaseSetUnitTypeEnum.MONTH.getCode(), OTKdStringHelper.unitMonth());
        unitMapping.put(BaseSetUnitTypeEnum.PERIOD.getCode(), OTKdStringHelper.unitPeriod());
        unitMapping.put(BaseSetUnitTypeEnum.WEEKDAY.getCode(), OTKdStringHelper.unitWeekDay());

        String advanceUnit = "";
        Integer advanceNum = 0;
        UnifyAdvanceAndAfterDetail advanceDetail = null;
        boolean advancePass = true;
        if (errorInfo.isPassAdvance() != null && !errorInfo.isPassAdvance()) {
            advanceDetail = errorInfo.getAdvanceInfo();
            advanceUnit = advanceDetail.getAdvanceAfterUnit();
            advanceNum = advanceDetail.getAdvanceAfterNum();
            advancePass = false;
        }
        String afterUnit = "";
        int afterNum = 0;
        UnifyAdvanceAndAfterDetail afterDetail = null;
        boolean afterPass = true;
        if (errorInfo.isPassAfter() != null && !errorInfo.isPassAfter()) {
            afterDetail = errorInfo.getAfterInfo();
            afterUnit = afterDetail.getAdvanceAfterUnit();
            afterNum = afterDetail.getAdvanceAfterNum();
            afterPass = false;
        }

        StringBuilder result = new StringBuilder();
        boolean pass = true;

        Date todayStart = WTCDateUtils.getDayStart(new Date());
        Date checkDateStart = WTCDateUtils.getDayStart(checkDate);
        if (todayStart.compareTo(checkDateStart) <= 0 && !advancePass) {
            ApplyBillCheckMsgEnum advance = null;
            if (isSingleStyle(checkingBillDy)) {
                advance = ApplyBillCheckMsgEnum.ADVANCE_SINGLE;
                index = -1;
            } else {
                advance = ApplyBillCheckMsgEnum.ADVANCE;
            }
            result.append(getAdvanceOrAfterTip(advanceUnit, advanceNum, index, unitMapping, advance));
            pass = false;
        }
        if (todayStart.compareTo(checkDateStart) > 0 && !afterPass) {
            ApplyBillCheckMsgEnum after = null;
            if (isSingleStyle(checkingBillDy)) {
                after = ApplyBillCheckMsgEnum.AFTER_SINGLE;
                index = -1;
            } else {
                after = ApplyBillCheckMsgEnum.AFTER;
            }
            result.append(getAdvanceOrAfterTip(afterUnit, afterNum, index, unitMapping, after));
            pass = false;
        }
        return new Tuple<>(pass, result.toString());
    }

    /**
     * With checkIndex -1 it formats the single-style message with the number and unit label only.
     * Otherwise the row number comes first. Example: 3 with the day label gives "3" followed by
     * that label; callers pass the one-based row number here.
     */
    private String getAdvanceOrAfterTip(String unit, int num, int checkIndex, Map<String, String> unitMapping, ApplyBillCheckMsgEnum msgEnum) {
        String unitMsg = unitMapping.get(unit);
        if (checkIndex == -1) {
            return MessageFormat.format(msgEnum.getMsg(), num + unitMsg);
        } else {
            return MessageFormat.format(msgEnum.getMsg(), checkIndex, num + unitMsg);
        }
    }

    /**
     * 组装统一单据服务需要的初始化信息
     */
    private UnifyBillApplyInitInfo getTimePairInfo(DynamicObject billDy, Integer index) {
        Map<String, String> entryInfo = getEntryInfo(billDy);
        DynamicObjectCollection entry = billDy.getDynamicObjectCollection(entryInfo.get(ENTRY_NAME));
        List<UnifyBillApplyServiceEntryInitInfo> entryInitInfos = Lists.newArrayListWithExpectedSize(entry.size());
        String otApplyType = billDy.getString("otapplytype");
        for (int entryIndex = 0; entryIndex < entry.size(); entryIndex++) {
            // index is unboxed here, so the comparison is by number and not by Integer identity.
            if (index != null && index != entryIndex) {
                continue;
            }
            DynamicObject entryDy = entry.get(entryIndex);
            Tuple<Date, Date> contextStartTimeAndEndTime = getContextStartTimeAndEndTime(entryDy, otApplyType);
            if (contextStartTimeAndEndTime == null) {
                continue;
            }
            UnifyBillApplyServiceEntryInitInfo unifyBillApplyServiceEntryInitInfo = new UnifyBillApplyServiceEntryInitInfo(entryDy.getLong("id"),
                    entryIndex,
                    contextStartTimeAndEndTime.item1,
                    contextStartTimeAndEndTime.item2,
                    HistoryEntityUtils.getDynamicObjectFieldId(entryDy, entryInfo.get(OT_TYPE_NAME)));
            unifyBillApplyServiceEntryInitInfo.setEntryKey(entryDy.getDataEntityType().getName());
            unifyBillApplyServiceEntryInitInfo.setBillEntryDy(entryDy);
            entryInitInfos.add(unifyBillApplyServiceEntryInitInfo);

        }
        UnifyBillApplyInitInfo billApplyServiceInitInfo = new UnifyBillApplyInitInfo(billDy.getLong("id"),
                HistoryEntityUtils.getDynamicObjectFieldId(billDy, "attfile"),
                entryInitInfos);
        billApplyServiceInitInfo.setBillDy(billDy);
        OTBillServiceResult otBillServiceResult = new OTBillServiceResult();
        if (OtApplyTypeEnum.OT_SC.getNum().equals(otApplyType)) {
            otBillServiceResult.setOtApplyTypeEnum(OtApplyTypeEnum.OT_SC);
        } else if (OtApplyTypeEnum.OT_SD.getNum().equals(otApplyType)) {
            otBillServiceResult.setOtApplyTypeEnum(OtApplyTypeEnum.OT_SD);
        }
        billApplyServiceInitInfo.setExpandInfo(otBillServiceResult);
        return billApplyServiceInitInfo;
    }

    /**
     * 获取明细行的开始结束时间
     */
    private Tuple<Date, Date> getContextStartTimeAndEndTime(DynamicObject entryDy, String otApplyType) {
        if (OtApplyTypeEnum.OT_SD.getNum().equals(otApplyType)) {
            Date startDate = entryDy.getDate("otstartdate");
            Date endDate = entryDy.getDate("otenddate");
            if (startDate != null && endDate != null) {
                return new Tuple<>(startDate, endDate);
            } else {
                return null;
            }
        } else if (OtApplyTypeEnum.OT_SC.getNum().equals(otApplyType)) {
            Date otDate = entryDy.getDate("otdate");
            if (otDate != null) {
                return new Tuple<>(otDate, otDate);
            } else {
                return null;
            }
        }
        return null;
    }


    /**
     * 获取明细行动态属性相关信息
     */
    public static Map<String, String> getEntryInfo(DynamicObject billDy) {
        String otApplyType = (String) billDy.get("otapplytype");
        return getEntryInfoByType(otApplyType);
    }

    /**
     * 根据加班类型获取明细行动态属性相关信息
     */
    public static Map<String, String> getEntryInfoByType(String otApplyType) {
        String entryName = null;
        String otTypeName = null;
        String startTimeName = null;
        String endTimeName = null;
        String dutyTimeName = null;
        String compensateName = null;
        String otTimeName = null;
        if (otApplyType.equals(OtApplyTypeEnum.OT_SD.getNum())) {
            entryName = "sdentry";
            otTypeName = "sdottype";
            startTimeName = "otstartdate";
            endTimeName = "otenddate";
            dutyTimeName = "otdutydate";
            compensateName = "compentyped";
            otTimeName = "intottime";
        } else if (otApplyType.equals(OtApplyTypeEnum.OT_SC.getNum())) {
            entryName = "scentry";
            otTypeName = "scottype";
            startTimeName = "otdstarttime";
            endTimeName = "otdendtime";
            dutyTimeName = "dutydate";
            compensateName = "compentype";
            otTimeName = "otdtime";
        }
        Map<String, String> result = Maps.newHashMapWithExpectedSize(16);
        result.put(ENTRY_NAME, entryName);
        result.put(OT_TYPE_NAME, otTypeName);
        result.put(START_TIME_NAME, startTimeName);
        result.put(END_TIME_NAME, endTimeName);
        result.put(DUTY_DAY_NAME, dutyTimeName);
        result.put(COMPENSATE_NAME, compensateName);
        result.put(OT_TIME_NAME, otTimeName);
        return result;
    }

    /**
     * Returns the cached buckets when they were computed for the same restriction; otherwise it
     * recomputes and records the restriction id. The search window is the bills' extreme select
     * dates widened by three days each side, and it is only computed when the SC operating list
     * exists. Shifts, leave data and the shared init data go into the bucket request.
     */
    private List<OtTimeBucketResult> getOtTimeBucket(DynamicObject onlyCheckDy) {
        Long checkDyId = onlyCheckDy == null ? -1L : onlyCheckDy.getLong("id");
        if (otTimeBucketResult != null && checkDyId.equals(needCheckBucketId)) {
            return otTimeBucketResult;
        }
        OTApplyBillInitData applyBillInitData = getApplyBillInitData();
        List<DynamicObject> scEntryDys = applyBillInitData.getScOperatingOtBillList();
        Date minBelongDate = null;
        Date maxBelongDate = null;
        if (scEntryDys != null) {
            minBelongDate = OTApplyUtil.getOtApplyEntryMaxOrMinWithScSelectDate(
                    Lists.newArrayList(this.billDys), true);
            maxBelongDate = OTApplyUtil.getOtApplyEntryMaxOrMinWithScSelectDate(
                    Lists.newArrayList(this.billDys), false);
            // Example: select dates from day D to D+1 give a window from D−3 to D+4.
            minBelongDate = minBelongDate != null ? HRDateTimeUtils.addDay(minBelongDate, -3L) : null;
            maxBelongDate = maxBelongDate != null ? HRDateTimeUtils.addDay(maxBelongDate, 3L) : null;
        }

        OtTimeBucketService service = new OtTimeBucketService();
        OtCalculateBucketReqInfo reqInfo = new OtCalculateBucketReqInfo();
        reqInfo.setOtApplyBillInitData(applyBillInitData);
        reqInfo.setAttFileDutyDateShifts(getShiftByContext(minBelongDate, maxBelongDate, applyBillInitData.getAttFileBoIdSet()));
        reqInfo.setVaValidateTimeRspDtoMap(getVaData());
        reqInfo.setOnlyCheckOperatingDy(onlyCheckDy);
        this.otTimeBucketResult = service.getOtTimeBucketResult(reqInfo);
        this.needCheckBucketId = checkDyId;
        return this.otTimeBucketResult;
    }

    /**
     * Built once from billDys and reused by later requests, even after refreshBillDy.
     */
    private OTApplyBillInitData getApplyBillInitData() {
        if (this.applyBillInitDataContext == null) {
            this.applyBillInitDataContext = OTApplyBillInitData.of(Lists.newArrayList(this.billDys));
        }
        return this.applyBillInitDataContext;
    }

    /**
     * Collects the shifts the operator already holds for every row of every bill and finds their
     * earliest and latest duty dates. If both window ends lie within that span, those shifts are
     * used. Otherwise shifts are queried again for the window widened by three more days.
     */
    private List<AttFileDutyDateShift> getShiftByContext(Date minBelongDate, Date maxBelongDate, Set<Long> attFileBoIdSet) {
        List<AttFileDutyDateShift> shiftInUnifyQuery = new ArrayList<>(10);
        for (DynamicObject billDy : this.billDys) {
            UnifyBillApplyInitInfo timePairInfo = getTimePairInfo(billDy, null);
            for (UnifyBillApplyServiceEntryInitInfo entryInitInfo : timePairInfo.getEntryInitInfoList()) {
                List<Tuple<DutyShift, Shift>> dutyShiftsRange = this.otApplyBillOperator.getDutyShiftsRange(timePairInfo.getBillId(), entryInitInfo.getEntryIndex());
                shiftInUnifyQuery.addAll(getShiftInfo(dutyShiftsRange, timePairInfo.getAttFileBoId()));
            }
        }
        //统一查询的班次覆盖单据日期范围时直接使用，否则重新查询
        Date maxDate = WTCDateUtils.getMinEndDate();
        Date minDate = WTCDateUtils.getMaxEndDate();
        for (AttFileDutyDateShift attFileDutyDateShift : shiftInUnifyQuery) {
            Date shiftDutyDate = attFileDutyDateShift.getDutyDate();
            if (shiftDutyDate == null) {
                continue;
            }
            maxDate = shiftDutyDate.compareTo(maxDate) > 0 ? shiftDutyDate : maxDate;
            minDate = shiftDutyDate.compareTo(minDate) < 0 ? shiftDutyDate : minDate;
        }
        LocalDate minLocalDate = WTCDateUtils.toLocalDate(minDate);
        LocalDate maxLocalDate = WTCDateUtils.toLocalDate(maxDate);
        boolean useUnifyShift = (minBelongDate != null && maxBelongDate != null)
                && WTCDateUtils.betweenDate(WTCDateUtils.toLocalDate(minBelongDate), minLocalDate, maxLocalDate)
                && WTCDateUtils.betweenDate(WTCDateUtils.toLocalDate(maxBelongDate), minLocalDate, maxLocalDate);
        logger.info("OTApplyBillAssemblyResultService_getShiftByContext useUnifyShift:{}", useUnifyShift);
        List<AttFileDutyDateShift> attFileDutyDateShifts;
        if (useUnifyShift) {
            attFileDutyDateShifts = shiftInUnifyQuery;
        } else {
            logger.warn("OTApplyBillAssemblyResultService_getShiftByContext获取加班时段时，单据头的开始与结束设置不可为空。" +
                    "maxDate:{},minDate：{}", maxDate, minDate);
            // Adds three more days on top of the caller's window, and queryShiftInfo adds one
            // more. From getOtTimeBucket this reaches seven days before the earliest select date.
            attFileDutyDateShifts = queryShiftInfo(attFileBoIdSet, WTCDateUtils.addDays(minBelongDate, -3), WTCDateUtils.addDays(maxBelongDate, 3));
        }
        return attFileDutyDateShifts;
    }

    /**
     * 查询班次信息
     */
    private List<AttFileDutyDateShift> queryShiftInfo(Set<Long> attFileBoIdSet, Date minDate, Date maxDate) {
        if (CollectionUtils.isEmpty(attFileBoIdSet)) {
            return Collections.emptyList();
        }
        Date pre = HRDateTimeUtils.addDay(minDate, -1L);
        Date next = HRDateTimeUtils.addDay(maxDate, 1L);
        // 获取班次信息
        DutyShiftResponse shiftResponse = ApplyUtil.getShift(Lists.newArrayList(attFileBoIdSet), pre, next);
        if (shiftResponse == null) {
            return Collections.emptyList();
        }
        // 组装日期
        List<Date> dateRange = WTCDateUtils.getDateRange(pre, next);
        if (CollectionUtils.isEmpty(dateRange)) {
            return Collections.emptyList();
        }
        // 处理班次
        List<AttFileDutyDateShift> result = new ArrayList<>(10);
        for (Long attFileBoId : attFileBoIdSet) {
            // Keeps only the days for which the response has a duty shift for this file.
            List<DutyShift> dutyShiftList = dateRange.stream().map(date -> shiftResponse.getDutyShift(attFileBoId, date))
                    .filter(Optional::isPresent).map(Optional::get).collect(Collectors.toList());
            for (Date date : dateRange) {
                AttFileDutyDateShift attFileDutyDateShift = new AttFileDutyDateShift();
                attFileDutyDateShift.setAttFileBoId(attFileBoId);
                attFileDutyDateShift.setDutyDate(date);
                Tuple<DutyShift, Shift> dutyShiftShiftTuple = getDutyShiftAndShiftByDate(shiftResponse, dutyShiftList, date);
                if (dutyShiftShiftTuple != null) {
                    attFileDutyDateShift.setDutyShift(dutyShiftShiftTuple.item1);
                    attFileDutyDateShift.setShift(dutyShiftShiftTuple.item2);
                }
                result.add(attFileDutyDateShift);
            }
        }
        return result;
    }

    /**
     * Returns the first duty shift whose roster date equals the day to the millisecond, paired
     * with the shift version looked up by its shift version id. A missing version gives a null
     * shift.
     */
    private Tuple<DutyShift, Shift> getDutyShiftAndShiftByDate(DutyShiftResponse shiftResponse, List<DutyShift> dutyShiftList, Date dutyDate) {
        if (CollectionUtils.isEmpty(dutyShiftList) || dutyDate == null) {
            return null;
        }
        for (DutyShift dutyShift : dutyShiftList) {
            Date rosterDate = dutyShift.getRosterDate();
            if (rosterDate == null) {
                continue;
            }
            if (dutyDate.compareTo(rosterDate) == 0) {
                Optional<Shift> shiftHisData = shiftResponse.getShiftHisData(dutyShift.getShiftVid());
                return new Tuple<>(dutyShift, shiftHisData.orElse(null));
            }
        }
        return null;
    }

    /**
     * Turns the operator's duty and shift pairs into records for one attendance file, using each
     * roster date as the duty date.
     */
    private List<AttFileDutyDateShift> getShiftInfo(List<Tuple<DutyShift, Shift>> dutyShiftsRange, Long attFileBoId) {
        if (CollectionUtils.isEmpty(dutyShiftsRange)) {
            return Collections.emptyList();
        }
        List<AttFileDutyDateShift> result = Lists.newArrayListWithExpectedSize(dutyShiftsRange.size());
        for (Tuple<DutyShift, Shift> dutyShiftShiftTuple : dutyShiftsRange) {
            AttFileDutyDateShift attFileDutyDateShift = new AttFileDutyDateShift();
            attFileDutyDateShift.setAttFileBoId(attFileBoId);
            DutyShift dutyShift = dutyShiftShiftTuple.item1;
            Shift shift = dutyShiftShiftTuple.item2;
            attFileDutyDateShift.setDutyDate(dutyShift.getRosterDate());
            attFileDutyDateShift.setDutyShift(dutyShift);
            attFileDutyDateShift.setShift(shift);
            result.add(attFileDutyDateShift);
        }
        return result;
    }

    /**
     * Recomputes the conflict map when nothing is cached or the restriction id differs from the
     * cached one; otherwise it returns the cache.
     */
    private Map<Long, List<OtTimeRepeated>> getRepeat(DynamicObject onlyCheckDy) {
        Long checkDyId = onlyCheckDy == null ? -1L : onlyCheckDy.getLong("id");
        if (respectBill == null || !checkDyId.equals(needCheckRepeatId)) {
            OtTimeRepeatedService service = new OtTimeRepeatedService();
            OtCalculateRepeatReqInfo reqInfo = new OtCalculateRepeatReqInfo();
            reqInfo.setOtApplyBillInitData(getApplyBillInitData());
            reqInfo.setVaValidateTimeRspDtoMap(getVaData());
            reqInfo.setOnlyCheckOperatingDy(onlyCheckDy);
            this.respectBill = service.getRepeatedBill(reqInfo);
            this.needCheckRepeatId = checkDyId;
        }
        return this.respectBill;
    }

    /**
     * Same caching rule as getRepeat, for the per-day duration records used by verifyOver24.
     */
    private List<OverTwentyFourVo> getDuration(DynamicObject onlyCheckDy) {
        Long checkDyId = onlyCheckDy == null ? -1L : onlyCheckDy.getLong("id");
        if (this.belongAndPersonDuration == null || !checkDyId.equals(needCheck24Id)) {
            OtCalculateTwentyFourReqInfo reqInfo = new OtCalculateTwentyFourReqInfo();
            reqInfo.setOtApplyBillInitData(getApplyBillInitData());
            reqInfo.setVaValidateTimeRspDtoMap(getVaData());
            reqInfo.setOnlyCheckOperatingDy(onlyCheckDy);
            this.needCheck24Id = checkDyId;
            this.belongAndPersonDuration = TwentyFourCheck.getBelongAndPersonDuration(reqInfo);
        }
        return this.belongAndPersonDuration;
    }

    /**
     * Computed once for all bills, whatever restriction is asked for. It uses the select-date
     * window widened by three days and the bills' "attfile.id" values, keeps only records that
     * have both a duty shift and a shift, and passes them with the bills to
     * OTApplyUtil.getVaBucket. With no bills it returns an empty map without caching.
     */
    private Map<Long, List<VaValidateTimeRspModel>> getVaData() {
        if (this.vaInfoMap == null) {

            if (this.billDys == null) {
                return Collections.emptyMap();
            }

            Date minBelongDate = OTApplyUtil.getOtApplyEntryMaxOrMinWithScSelectDate(
                    Lists.newArrayList(this.billDys), true);
            Date maxBelongDate = OTApplyUtil.getOtApplyEntryMaxOrMinWithScSelectDate(
                    Lists.newArrayList(this.billDys), false);
            minBelongDate = minBelongDate != null ? HRDateTimeUtils.addDay(minBelongDate, -3L) : null;
            maxBelongDate = maxBelongDate != null ? HRDateTimeUtils.addDay(maxBelongDate, 3L) : null;
            Set<Long> attFileBoIdSet = Lists.newArrayList(this.billDys).stream().map(ob -> ob.getLong("attfile.id")).collect(Collectors.toSet());
            List<AttFileDutyDateShift> shiftByContext = getShiftByContext(minBelongDate, maxBelongDate, attFileBoIdSet);
            List<kd.wtc.wtbs.common.util.Tuples.Tuple2<DutyShift, Shift>> shiftInfo = Lists.newArrayListWithExpectedSize(shiftByContext.size());
            shiftByContext.forEach(attFileDutyDateShift -> {
                if (attFileDutyDateShift.getDutyShift() != null && attFileDutyDateShift.getShift() != null) {
                    shiftInfo.add(new kd.wtc.wtbs.common.util.Tuples.Tuple2<DutyShift, Shift>(attFileDutyDateShift.getDutyShift(), attFileDutyDateShift.getShift()));
                }
            });
            this.vaInfoMap = OTApplyUtil.getVaBucket(Lists.newArrayList(this.billDys), shiftInfo);
        }
        return this.vaInfoMap;
    }

    /**
     * Computed once. It builds one base-setting request per bill, row and duty date, each with a
     * one-day check range and the file's person. Only the max-advance control is requested,
     * through the unit, offset and control fields "maxadvanceunit", "maxadvancenum" and
     * "ismaxadvancecrl". The MAX_ADVANCE list of the stateless service's answer is kept.
     */
    private List<BillServiceAdvAfterResp> getMaxLimit() {
        if (this.maxLimitInfo == null) {
            List<UnifyBillApplyInitInfo> initInfos = otApplyBillOperator.getInfoContext().getInitInfos();
            List<BillServiceBaseNewSetInfo> baseSet = new ArrayList<>(10);
            for (UnifyBillApplyInitInfo initInfo : initInfos) {
                List<UnifyBillApplyServiceEntryInitInfo> entryInitInfoList = initInfo.getEntryInitInfoList();
                for (UnifyBillApplyServiceEntryInitInfo entryInitInfo : entryInitInfoList) {
                    Map<Date, DynamicObject> baseSetDy = otApplyBillOperator.getBaseSetDy(initInfo.getBillId(), entryInitInfo.getEntryIndex());
                    baseSetDy.forEach((dutyDate, baseDy) -> {
                        BillServiceBaseNewSetInfo baseSetInfo = new BillServiceBaseNewSetInfo();
                        baseSetInfo.setBaseSetDy(baseDy);
                        baseSetInfo.setAttFileBoId(initInfo.getAttFileBoId());
                        baseSetInfo.setPersonId(otApplyBillOperator.getPersonIdByAttFileBoId(initInfo.getAttFileBoId()));
                        baseSetInfo.setCheckDates(WTCDateUtils.getLocalDateRange(dutyDate, dutyDate));
                        baseSet.add(baseSetInfo);
                    });
                }
            }
            Map<BillAdvanceAfterEnum, Map<BillAdvanceAfterFieldEnum, String>> advanceAndAfterInfo = new HashMap<>(16);
            Map<BillAdvanceAfterFieldEnum, String> maxField = new HashMap<>(16);
            maxField.put(BillAdvanceAfterFieldEnum.UNIT, "maxadvanceunit");
            maxField.put(BillAdvanceAfterFieldEnum.OFFSET, "maxadvancenum");
            maxField.put(BillAdvanceAfterFieldEnum.CTRL, "ismaxadvancecrl");
            advanceAndAfterInfo.put(BillAdvanceAfterEnum.MAX_ADVANCE, maxField);
            BillBaseStateLessService service = new BillBaseStateLessService();
            Map<BillAdvanceAfterEnum, List<BillServiceAdvAfterResp>> billAdvanceAfterEnumListMap = service.checkAdvanceAfter(baseSet, advanceAndAfterInfo);
            this.maxLimitInfo = billAdvanceAfterEnumListMap.get(BillAdvanceAfterEnum.MAX_ADVANCE);
        }
        return this.maxLimitInfo;
    }

    /**
     * Replaces only the bill array. The operator, the init data and every cache keep the values
     * built from the earlier bills.
     */
    protected void refreshBillDy(DynamicObject[] billDys) {
        this.billDys = billDys;
    }

    /**
     * Asks BillStyleService whether the bill uses single style. Single-style bills get messages
     * without a row number.
     */
    private boolean isSingleStyle(DynamicObject dynamicObject) {
        return BillStyleService.getInstance().isOpenSingleStyle(dynamicObject);
    }


}
