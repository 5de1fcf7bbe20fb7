// Stand-in for the attendance base services class kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator.
package kd.wtc.wtbs.business.web.applybill.operatecore;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.MemStore;
import kd.bos.exception.KDBizException;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.web.applybill.commonhelper.UnifyBillCommonHelper;
import kd.wtc.wtbs.business.web.applybill.matchcore.afterrulecal.UnifyARCAdvanceAndAfterService;
import kd.wtc.wtbs.business.web.applybill.matchcore.afterrulecal.UnifyARCBaseSetService;
import kd.wtc.wtbs.business.web.applybill.matchcore.afterrulecal.UnifyARCChangeSetService;
import kd.wtc.wtbs.business.web.applybill.matchcore.afterrulecal.UnifyARCRuleCalService;
import kd.wtc.wtbs.business.web.applybill.matchcore.entry.UnifyEntryAttFileVersionService;
import kd.wtc.wtbs.business.web.applybill.matchcore.entry.UnifyEntryDutyAuthService;
import kd.wtc.wtbs.business.web.applybill.matchcore.entry.UnifyEntryDutyDateService;
import kd.wtc.wtbs.business.web.applybill.matchcore.entry.UnifyEntryDutyPlanService;
import kd.wtc.wtbs.business.web.applybill.matchcore.entry.UnifyEntryEachDateShiftService;
import kd.wtc.wtbs.business.web.applybill.matchcore.entry.UnifyEntryFrozenService;
import kd.wtc.wtbs.business.web.applybill.matchcore.entry.UnifyEntryRuleService;
import kd.wtc.wtbs.business.web.applybill.matchcore.entry.UnifyEntryShiftRangeService;
import kd.wtc.wtbs.business.web.applybill.matchcore.entry.UnifyEntryShiftService;
import kd.wtc.wtbs.business.web.applybill.matchcore.entry.UnifyEntrySuspendService;
import kd.wtc.wtbs.business.web.billservice.attfile.BillAttFileService;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.enums.bill.unify.BillAttachmentErrorEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyPlanEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyInitInfo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyServiceEntryInitInfo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillAttachmentInfo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillDutyInfoResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntryResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillInfoContext;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillResult;

/**
 * The unify-bill engine of one batch of bills. It registers a runnable per match step ({@link #register()}, which
 * a bill kind extends); a match service runs its step's prerequisites through {@link #runStep} and each step runs
 * at most once. Nothing runs in the constructor: steps run when a result is first asked for.
 */
public abstract class WtcAbstractUnityBillOperator {
    private final UnifyBillInfoContext infoContext;
    private final UnifyBillEnum unifyBillType;
    private final Map<UnifyCallChainEnum, Runnable> callEnumAndMatchMap = new EnumMap<>(UnifyCallChainEnum.class);
    private final Set<UnifyCallChainEnum> matched = EnumSet.noneOf(UnifyCallChainEnum.class);
    private final Set<UnifyCallChainEnum> running = EnumSet.noneOf(UnifyCallChainEnum.class);
    private final Map<Long, List<DynamicObject>> attFileVersions = new HashMap<>();
    private boolean registered;

    protected WtcAbstractUnityBillOperator(UnifyBillInfoContext infoContext, List<DynamicObject> operatingDyList,
                                           UnifyBillEnum billType) {
        this.infoContext = infoContext;
        this.unifyBillType = billType;
    }

    public UnifyBillInfoContext getInfoContext() {
        return infoContext;
    }

    /** The bill kind, which names the plan, rule and base set entities. */
    public UnifyBillEnum getUnifyBillType() {
        return unifyBillType;
    }

    public Map<UnifyCallChainEnum, Runnable> getCallEnumAndMatchMap() {
        return callEnumAndMatchMap;
    }

    /** Registers the runnable of each base step; a bill kind adds or replaces its own after calling this. */
    protected void register() {
        callEnumAndMatchMap.put(UnifyCallChainEnum.init, this::initBillResult);
        callEnumAndMatchMap.put(UnifyCallChainEnum.matchAttFileAllVersion, this::loadAttFileAllVersion);
        callEnumAndMatchMap.put(UnifyCallChainEnum.matchDutyShiftsRange, () -> new UnifyEntryShiftRangeService(this).startMatch());
        callEnumAndMatchMap.put(UnifyCallChainEnum.matchEachDateShift, () -> new UnifyEntryEachDateShiftService(this).startMatch());
        callEnumAndMatchMap.put(UnifyCallChainEnum.matchDutyDate, this::matchDutyDate);
        callEnumAndMatchMap.put(UnifyCallChainEnum.matchShift, () -> new UnifyEntryShiftService(this).startMatch());
        callEnumAndMatchMap.put(UnifyCallChainEnum.matchAttFileVersion, () -> new UnifyEntryAttFileVersionService(this).startMatch());
        callEnumAndMatchMap.put(UnifyCallChainEnum.matchPlanInfo, () -> new UnifyEntryDutyPlanService(this).startMatch());
        callEnumAndMatchMap.put(UnifyCallChainEnum.matchRuleInfo, () -> new UnifyEntryRuleService(this).startMatch());
        callEnumAndMatchMap.put(UnifyCallChainEnum.matchRuleCalInfo, () -> new UnifyARCRuleCalService(this).startMatch());
        callEnumAndMatchMap.put(UnifyCallChainEnum.matchBaseSetInfo, () -> new UnifyARCBaseSetService(this).startMatch());
        callEnumAndMatchMap.put(UnifyCallChainEnum.matchChangeSetInfo, () -> new UnifyARCChangeSetService(this).startMatch());
        callEnumAndMatchMap.put(UnifyCallChainEnum.matchFrozenInfo, () -> new UnifyEntryFrozenService(this).startMatch());
        callEnumAndMatchMap.put(UnifyCallChainEnum.matchSuspendInfo, () -> new UnifyEntrySuspendService(this).startMatch());
        callEnumAndMatchMap.put(UnifyCallChainEnum.matchDutyAuth, () -> new UnifyEntryDutyAuthService(this).startMatch());
        callEnumAndMatchMap.put(UnifyCallChainEnum.matchAdvanceAndAfter, () -> new UnifyARCAdvanceAndAfterService(this).startMatch());
    }

    /** Matches the duty dates of the rows; a bill kind redefines it with its own rules. */
    public void matchDutyDate() {
        new UnifyEntryDutyDateService(this).startMatch();
    }

    public boolean isMatched(UnifyCallChainEnum step) {
        return matched.contains(step);
    }

    /** Marks a step as started; false when it has already run or is running. */
    public boolean beginStep(UnifyCallChainEnum step) {
        if (matched.contains(step) || running.contains(step)) {
            return false;
        }
        running.add(step);
        return true;
    }

    public void endStep(UnifyCallChainEnum step) {
        running.remove(step);
        matched.add(step);
    }

    /** Runs a step through its registered runnable (a service's startMatch), unless it has already run or is running. */
    public void runStep(UnifyCallChainEnum step) {
        if (matched.contains(step) || running.contains(step)) {
            return;
        }
        if (!registered) {
            registered = true;
            register();
        }
        Runnable runnable = callEnumAndMatchMap.get(step);
        if (runnable == null) {
            throw new KDBizException("No match registered for step " + step);
        }
        runnable.run();
        endStep(step);
    }

    private void initBillResult() {
        List<UnifyBillResult> results = infoContext.getBillResult();
        results.clear();
        for (UnifyBillApplyInitInfo initInfo : infoContext.getInitInfos()) {
            UnifyBillResult result = new UnifyBillResult(initInfo.getBillId(),
                    initInfo.getAttFileBoId() == null ? 0L : initInfo.getAttFileBoId());
            result.setExpandInfo(initInfo.getExpandInfo());
            for (UnifyBillApplyServiceEntryInitInfo entry : initInfo.getEntryInitInfoList()) {
                result.getEntryResultList().add(new UnifyBillEntryResult(entry.getEntryId(), entry.getEntryIndex(),
                        entry.getStartTime(), entry.getEndTime(), entry.getTypeId()));
            }
            results.add(result);
        }
    }

    private void loadAttFileAllVersion() {
        Set<Long> boIds = new HashSet<>();
        for (UnifyBillResult result : infoContext.getBillResult()) {
            boIds.add(result.getAttFileBoId());
        }
        attFileVersions.putAll(new BillAttFileService().getAllAttFileVersion(boIds));
    }

    /** The versions (not the current record) of an attendance file, in start-date order. */
    public List<DynamicObject> getAttFileAllVersion(long attFileBoId) {
        List<DynamicObject> all = attFileVersions.computeIfAbsent(attFileBoId,
                boId -> new BillAttFileService().getAllAttFileVersion(Collections.singleton(boId)).get(boId));
        List<DynamicObject> versions = new ArrayList<>();
        if (all != null) {
            all.stream().filter(v -> !v.getBoolean("iscurrentversion")).forEach(versions::add);
        }
        return versions;
    }

    /** Whether the current user may apply for this attendance file, from the bill's application attributes. */
    public Boolean haveAttFileAuth(Long attFileBoId) {
        if (attFileBoId == null || attFileBoId == 0L || BillAttFileService.getCurrent(attFileBoId) == null) {
            return Boolean.FALSE;
        }
        UnifyBillApplyAttr attr = infoContext.getApplyAttr();
        return BillCommonService.getInstance().haveAttFileRight(attFileBoId, attr.getAttFileF7AuthAppId(),
                attr.getAttFileF7AuthEntity(), attr.getAttFileAuthField());
    }

    /** The plans assigned to the attendance file by any of its versions. */
    public List<DynamicObject> getAllPlan(Long attFileBoId) {
        Map<Long, DynamicObject> plans = new LinkedHashMap<>();
        if (attFileBoId == null) {
            return new ArrayList<>();
        }
        String planField = unifyBillType.getUnifyPlanEnum().getPlanInAttFile();
        for (DynamicObject version : getAttFileAllVersion(attFileBoId)) {
            DynamicObject plan = version.getDynamicObject(planField);
            if (plan != null && MemStore.find(unifyBillType.getUnifyPlanEnum().getPlanEntity(), plan.getPkValue()) != null) {
                plans.putIfAbsent((Long) plan.getPkValue(), plan);
            }
        }
        return new ArrayList<>(plans.values());
    }

    /** The types (e.g. OT types) of the calculation entries of the rules of the file's plans. */
    public List<DynamicObject> getAllType(Long attFileBoId) {
        UnifyPlanEnum planEnum = unifyBillType.getUnifyPlanEnum();
        Map<Long, DynamicObject> types = new LinkedHashMap<>();
        for (DynamicObject plan : getAllPlan(attFileBoId)) {
            DynamicObject rule = plan.getDynamicObject(planEnum.getRuleInPlan());
            if (rule == null) {
                continue;
            }
            for (DynamicObject cal : rule.getDynamicObjectCollection(planEnum.getRuleEnum().getCalEntry())) {
                DynamicObject type = cal.getDynamicObject(planEnum.getRuleEnum().getUnifyRuleCalEntryEnum().getType());
                if (type != null) {
                    types.putIfAbsent((Long) type.getPkValue(), type);
                }
            }
        }
        return new ArrayList<>(types.values());
    }

    /** The person of the attendance file's current record, or null. */
    public Long getPersonIdByAttFileBoId(long attFileBoId) {
        DynamicObject current = BillAttFileService.getCurrent(attFileBoId);
        return current == null ? null : current.getLong("attperson.id");
    }

    /**
     * Checks a bill's attachments (sizes in MB) against the base sets matched for its rows: required
     * ({@code isattachmentrequired}), the largest size ({@code attachmentsize}) and the count ({@code attachmentnum}).
     */
    public UnifyBillAttachmentInfo matchAttachmentInfo(List<BigDecimal> attachmentSizes, long billId) {
        runStep(UnifyCallChainEnum.matchBaseSetInfo);
        UnifyBillAttachmentInfo info = new UnifyBillAttachmentInfo();
        List<BigDecimal> sizes = attachmentSizes == null ? Collections.emptyList() : attachmentSizes;
        for (UnifyBillDutyInfoResult dutyInfo : UnifyBillCommonHelper.matchDutyInfoByBillIdAndIndex(billId, -1, infoContext.getBillResult())) {
            DynamicObject baseSet = dutyInfo.getMatchBaseSet();
            if (baseSet == null) {
                continue;
            }
            BillAttachmentErrorEnum error = null;
            BigDecimal maxSize = baseSet.getBigDecimal("attachmentsize");
            int maxNum = baseSet.getInt("attachmentnum");
            if (baseSet.getBoolean("isattachmentrequired") && sizes.isEmpty()) {
                error = BillAttachmentErrorEnum.NEED_ERROR;
            } else if (maxSize.signum() > 0 && sizes.stream().anyMatch(s -> s != null && s.compareTo(maxSize) > 0)) {
                error = BillAttachmentErrorEnum.CAPACITY_ERROR;
            } else if (maxNum > 0 && sizes.size() > maxNum) {
                error = BillAttachmentErrorEnum.NUM_ERROR;
            }
            if (error != null) {
                info.setAttachmentVerifyResult(false);
                info.setBillAttachmentErrorEnum(error);
                return info;
            }
        }
        return info;
    }
}
