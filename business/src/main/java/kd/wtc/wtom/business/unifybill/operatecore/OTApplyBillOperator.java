/*
 * Runs the overtime-bill variant of the unified bill operator. It fixes the bill type to OT, adds
 * four overtime match steps to the call-chain map that the base class fills, and exposes per-entry
 * query methods. Each query or match method builds a fresh service object around this operator and
 * then either calls its getUnifyResult or starts it with startMatch, so the operator itself is the
 * shared context those services work from. The bill rows given at construction go to the
 * superclass, and within this class they reach only the duty-date service.
 */
package kd.wtc.wtom.business.unifybill.operatecore;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.wtc.wtbs.business.web.applybill.matchcore.afterrulecal.UnifyARCAdvanceAndAfterService;
import kd.wtc.wtbs.business.web.applybill.matchcore.afterrulecal.UnifyARCBaseSetService;
import kd.wtc.wtbs.business.web.applybill.matchcore.afterrulecal.UnifyARCChangeSetService;
import kd.wtc.wtbs.business.web.applybill.matchcore.afterrulecal.UnifyARCRuleCalService;
import kd.wtc.wtbs.business.web.applybill.matchcore.entry.UnifyEntryAttFileVersionService;
import kd.wtc.wtbs.business.web.applybill.matchcore.entry.UnifyEntryDutyAuthService;
import kd.wtc.wtbs.business.web.applybill.matchcore.entry.UnifyEntryDutyPlanService;
import kd.wtc.wtbs.business.web.applybill.matchcore.entry.UnifyEntryDutyShiftService;
import kd.wtc.wtbs.business.web.applybill.matchcore.entry.UnifyEntryEachDateShiftService;
import kd.wtc.wtbs.business.web.applybill.matchcore.entry.UnifyEntryFrozenService;
import kd.wtc.wtbs.business.web.applybill.matchcore.entry.UnifyEntryRuleService;
import kd.wtc.wtbs.business.web.applybill.matchcore.entry.UnifyEntryShiftRangeService;
import kd.wtc.wtbs.business.web.applybill.matchcore.entry.UnifyEntryShiftService;
import kd.wtc.wtbs.business.web.applybill.matchcore.entry.UnifyEntrySuspendService;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.common.enums.bill.ApplyBillDutyDateErrorEnum;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillAdvanceAfterInfo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillInfoContext;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtom.business.unifybill.matchcore.afterrulecal.UnifyARCMinOtTimeService;
import kd.wtc.wtom.business.unifybill.matchcore.afterrulecal.UnifyARCNeedReasonService;
import kd.wtc.wtom.business.unifybill.matchcore.entry.UnifyEntryDutyDateOtService;
import kd.wtc.wtom.business.unifybill.matchcore.entry.UnifyEntryFlxOtService;
import kd.wtc.wtom.business.unifybill.matchcore.entry.UnifyEntryInShiftService;

public class OTApplyBillOperator extends WtcAbstractUnityBillOperator {

    /**
     * Never null after construction, because the constructor swaps a null or empty argument for
     * the immutable empty list. That is why the size() call in getDutyDate logs 0 instead of
     * throwing.
     */
    private final List<DynamicObject> operatingDyList;

    private static final Log logger = LogFactory.getLog(OTApplyBillOperator.class);

    /**
     * A single bill type serves both as the kind passed to the superclass and as the value
     * getUnifyBillEnum returns, so the two cannot drift apart.
     */
    private static final UnifyBillEnum BILLTYPE = UnifyBillEnum.OT;


    public OTApplyBillOperator(UnifyBillInfoContext billInfoContext, List<DynamicObject> operatingDyList){
        // The superclass receives the list exactly as passed, possibly null. The normalisation on
        // the next line affects only this class's own field.
        super(billInfoContext, operatingDyList, BILLTYPE);
        this.operatingDyList = CollectionUtils.isEmpty(operatingDyList) ? Collections.emptyList() : operatingDyList;
    }

    public UnifyBillEnum getUnifyBillEnum() {
        return BILLTYPE;
    }

    @Override
    protected void register(){
        // The base entries are put in the map before the overtime ones. Under the Map contract, a
        // later put for a key the base class already filled would replace that base entry.
        super.register();
        // Each entry maps a call-chain step to a method reference on this instance. When that step
        // runs later it calls the matching match method below, which creates the service and
        // starts its matching.
        this.getCallEnumAndMatchMap().put(UnifyCallChainEnum.matchNeedReason, this::matchNeedReason);
        this.getCallEnumAndMatchMap().put(UnifyCallChainEnum.matchInShiftOt, this::matchInShiftOt);
        this.getCallEnumAndMatchMap().put(UnifyCallChainEnum.matchFlxOtResult, this::matchFlxOtResult);
        this.getCallEnumAndMatchMap().put(UnifyCallChainEnum.matchMinOTTime, this::matchMinOTTime);
    }

    /**
     * 获取加班申请单中是否满足弹性班加班
     * */
    @Deprecated
    public Map<Date, Boolean> getFlxOtResult(long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime) {
        // This deprecated overload looks up by attFileBoId and a window of duty-date query times
        // instead of by bill id and entry index. It still builds a new service on each call.
        UnifyEntryFlxOtService unifyEntryFlxOtService = new UnifyEntryFlxOtService(this);
        return unifyEntryFlxOtService.getUnifyResult(attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime, this);
    }

    /**
     * The result is keyed by date. A new UnifyEntryFlxOtService is created on every call, so this
     * class keeps nothing cached between calls.
     */
    public Map<Date, Boolean> getFlxOtResult(long billId, int entryIndex) {
        UnifyEntryFlxOtService unifyEntryFlxOtService = new UnifyEntryFlxOtService(this);
        return unifyEntryFlxOtService.getUnifyResult(billId, entryIndex, this);
    }

    /**
     * Registered as the matchFlxOtResult step. It returns nothing, so any outcome is recorded by
     * the service or by the operator it was given.
     */
    public void matchFlxOtResult() {
        UnifyEntryFlxOtService unifyEntryFlxOtService = new UnifyEntryFlxOtService(this);
        unifyEntryFlxOtService.startMatch();
    }

    /**
     * 获取是否获取到了节假日班次或轮休或员工加班排班中的加班班次
     * */
    @Deprecated
    public boolean getInShiftOtResult(long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime){
        UnifyEntryInShiftService inShiftService = new UnifyEntryInShiftService(this);
        return inShiftService.getUnifyResult(attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime, this);
    }

    /**
     * Unlike the other per-entry getters, this returns a single boolean for the whole entry rather
     * than a value per date.
     */
    public boolean getInShiftOtResult(long billId, int entryIndex){
        UnifyEntryInShiftService inShiftService = new UnifyEntryInShiftService(this);
        return inShiftService.getUnifyResult(billId, entryIndex, this);
    }

    /**
     * Registered as the matchInShiftOt step and built the same way as the getters above, with a
     * new service instance per run.
     */
    public void matchInShiftOt(){
        UnifyEntryInShiftService inShiftService = new UnifyEntryInShiftService(this);
        inShiftService.startMatch();
    }

    /**
     * 判断是否有抵消理由必填情况
     * */
    @Deprecated
    public Map<Date, Boolean> getNeedReason(long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime, Long needMatchTypeId){
        // needMatchTypeId is a boxed Long passed straight through, so it may be null. How null is
        // handled is decided by the service.
        UnifyARCNeedReasonService needReasonService = new UnifyARCNeedReasonService(this);
        return needReasonService.getUnifyResult(attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime, needMatchTypeId, this);
    }

    public Map<Date, Boolean> getNeedReason(long billId, int entryIndex){
        UnifyARCNeedReasonService needReasonService = new UnifyARCNeedReasonService(this);
        return needReasonService.getUnifyResult(billId, entryIndex, this);
    }

    /**
     * Registered as the matchNeedReason step.
     */
    public void matchNeedReason(){
        UnifyARCNeedReasonService needReasonService = new UnifyARCNeedReasonService(this);
        needReasonService.startMatch();
    }

    /**
     * 获取加班最小时长
     */
    @Deprecated
    public Map<Date, Tuple<String, Integer>> getMinOTTime(long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime, Long needMatchTypeId) {
        UnifyARCMinOtTimeService minOtTimeService = new UnifyARCMinOtTimeService(this);
        return minOtTimeService.getUnifyResult(attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime, needMatchTypeId, this);
    }

    /**
     * Each date maps to a String and Integer pair, exactly as UnifyARCMinOtTimeService produces
     * it.
     */
    public Map<Date, Tuple<String, Integer>> getMinOTTime(long billId, int entryIndex) {
        UnifyARCMinOtTimeService minOtTimeService = new UnifyARCMinOtTimeService(this);
        return minOtTimeService.getUnifyResult(billId, entryIndex, this);
    }

    /**
     * Registered as the matchMinOTTime step.
     */
    public void matchMinOTTime() {
        UnifyARCMinOtTimeService minOtTimeService = new UnifyARCMinOtTimeService(this);
        minOtTimeService.startMatch();
    }

    /**
     * From here on the getters share one pattern. Each logs the bill id and entry index, builds a
     * new service around this operator, and returns that service's getUnifyResult for the bill
     * entry. The operator is passed both to the service constructor and as the last argument.
     */
    public List<Tuple<DutyShift, Shift>> getDutyShiftsRange(long billId, int entryIndex){
        logger.info("OTApplyBillOperator.getDutyShiftsRange,billId={},entryIndex={}",billId, entryIndex);
        UnifyEntryShiftRangeService service = new UnifyEntryShiftRangeService(this);
        return service.getUnifyResult(billId, entryIndex, this);
    }

    /**
     * Returns a plain list of dates rather than a map, so callers get no per-date value from it.
     */
    public List<Date> getEachDateWithNoShift(long billId, int entryIndex){
        logger.info("OTApplyBillOperator.getEachDateWithShift,billId={},entryIndex={}",billId, entryIndex);
        UnifyEntryEachDateShiftService eachDateShiftService = new UnifyEntryEachDateShiftService(this);
        return eachDateShiftService.getUnifyResult(billId, entryIndex, this);
    }

    /**
     * Yields Shift objects per date, while getDutyShift yields DutyShift objects from a separate
     * service. Calling both therefore runs two independent service calls.
     */
    public Map<Date, Shift> getShift(long billId, int entryIndex){
        logger.info("OTApplyBillOperator.getShift,billId={},entryIndex={}",billId, entryIndex);
        UnifyEntryShiftService shiftService = new UnifyEntryShiftService(this);
        return shiftService.getUnifyResult(billId, entryIndex, this);
    }

    public Map<Date, DutyShift> getDutyShift(long billId, int entryIndex){
        logger.info("OTApplyBillOperator.getDutyShift,billId={},entryIndex={}",billId, entryIndex);
        UnifyEntryDutyShiftService dutyShiftService = new UnifyEntryDutyShiftService(this);
        return dutyShiftService.getUnifyResult(billId, entryIndex, this);
    }

    /**
     * This and the next getters return DynamicObject values keyed by date. They differ only in the
     * service they delegate to.
     */
    public Map<Date, DynamicObject> getAttFileVersion(long billId, int entryIndex){
        logger.info("OTApplyBillOperator.getAttFileVersion,billId={},entryIndex={}",billId, entryIndex);
        UnifyEntryAttFileVersionService attFileVersionService = new UnifyEntryAttFileVersionService(this);
        return attFileVersionService.getUnifyResult(billId, entryIndex, this);
    }

    public Map<Date, DynamicObject> getPlanDy(long billId, int entryIndex){
        logger.info("OTApplyBillOperator.getPlanDy,billId={},entryIndex={}",billId, entryIndex);
        UnifyEntryDutyPlanService planService = new UnifyEntryDutyPlanService(this);
        return planService.getUnifyResult(billId, entryIndex, this);
    }

    public Map<Date, DynamicObject> getRuleDy(long billId, int entryIndex){
        logger.info("OTApplyBillOperator.getRuleDy,billId={},entryIndex={}",billId, entryIndex);
        UnifyEntryRuleService ruleService = new UnifyEntryRuleService(this);
        return ruleService.getUnifyResult(billId, entryIndex, this);
    }

    /**
     * The services behind this, getBaseSetDy, getChangeSetDy and getAdvanceAndAfterInfo come from
     * the afterrulecal package, while the other per-entry services come from the entry package.
     */
    public Map<Date, DynamicObject> getRuleCalDy(long billId, int entryIndex){
        logger.info("OTApplyBillOperator.getRuleCalDy,billId={},entryIndex={}",billId, entryIndex);
        UnifyARCRuleCalService ruleCalService = new UnifyARCRuleCalService(this);
        return ruleCalService.getUnifyResult(billId, entryIndex, this);
    }

    public Map<Date, DynamicObject> getBaseSetDy(long billId, int entryIndex){
        logger.info("OTApplyBillOperator.getBaseSetDy,billId={},entryIndex={}",billId, entryIndex);
        UnifyARCBaseSetService baseSetService = new UnifyARCBaseSetService(this);
        return baseSetService.getUnifyResult(billId, entryIndex, this);
    }

    public Map<Date, DynamicObject> getChangeSetDy(long billId, int entryIndex){
        logger.info("OTApplyBillOperator.getChangeSetDy,billId={},entryIndex={}",billId, entryIndex);
        UnifyARCChangeSetService changeSetService = new UnifyARCChangeSetService(this);
        return changeSetService.getUnifyResult(billId, entryIndex, this);
    }

    /**
     * Each date maps to a pair of dates, as UnifyEntryFrozenService returns it.
     */
    public Map<Date, Tuple<Date, Date>> getBillFrozenInfo(long billId, int entryIndex){
        logger.info("OTApplyBillOperator.getBillFrozenInfo,billId={},entryIndex={}",billId, entryIndex);
        UnifyEntryFrozenService frozenService = new UnifyEntryFrozenService(this);
        return frozenService.getUnifyResult(billId, entryIndex, this);
    }

    /**
     * Returns a Boolean per date, as computed by UnifyEntrySuspendService.
     */
    public Map<Date, Boolean> verifyNotInSuspend(long billId, int entryIndex){
        logger.info("OTApplyBillOperator.verifyNotInSuspend,billId={},entryIndex={}",billId, entryIndex);
        UnifyEntrySuspendService suspendService = new UnifyEntrySuspendService(this);
        return suspendService.getUnifyResult(billId, entryIndex, this);
    }

    public Map<Date, UnifyBillAdvanceAfterInfo> getAdvanceAndAfterInfo(long billId, int entryIndex){
        logger.info("OTApplyBillOperator.getAdvanceAndAfterInfo,billId={},entryIndex={}",billId, entryIndex);
        UnifyARCAdvanceAndAfterService advanceAndAfterService = new UnifyARCAdvanceAndAfterService(this);
        return advanceAndAfterService.getUnifyResult(billId, entryIndex, this);
    }

    /**
     * Returns a Boolean per date from UnifyEntryDutyAuthService, with a new instance on each call
     * like the other getters.
     */
    public Map<Date, Boolean> getDutyAuth(long billId, int entryIndex){
        logger.info("OTApplyBillOperator.getDutyAuth,billId={},entryIndex={}",billId, entryIndex);
        UnifyEntryDutyAuthService dutyAuthService = new UnifyEntryDutyAuthService(this);
        return dutyAuthService.getUnifyResult(billId, entryIndex, this);
    }

    /**
     * This method and matchDutyDate are the ones that hand operatingDyList to their service, so
     * the duty dates can depend on the rows given to the constructor. If the constructor got null
     * or empty, an empty list reaches the service. The result pairs the list of dates with an
     * ApplyBillDutyDateErrorEnum value.
     */
    public Tuple<List<Date>, ApplyBillDutyDateErrorEnum> getDutyDate(long billId, int entryIndex){
        logger.info("WtcAbstractApplyBillService.getDutyDate,billId={},entryIndex={},operatingDy.size = {}",billId, entryIndex, operatingDyList.size());
        UnifyEntryDutyDateOtService otService = new UnifyEntryDutyDateOtService(this, operatingDyList);
        return otService.getUnifyResult(billId, entryIndex, this);
    }

    /**
     * This class does not add this method to the call-chain map in register. It starts the
     * duty-date service's matching with the same stored rows that getDutyDate uses.
     */
    public void matchDutyDate() {
        UnifyEntryDutyDateOtService otService = new UnifyEntryDutyDateOtService(this, operatingDyList);
        otService.startMatch();
    }

}
