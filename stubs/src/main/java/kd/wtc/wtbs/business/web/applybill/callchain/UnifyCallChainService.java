// Stand-in for the attendance base services class kd.wtc.wtbs.business.web.applybill.callchain.UnifyCallChainService.
package kd.wtc.wtbs.business.web.applybill.callchain;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;

/**
 * Which match steps must run before a step: step -> prerequisites, in order. A bill kind's subclass
 * overrides {@link #initCallMap()} to change chains; the operator runs each prerequisite once.
 */
public class UnifyCallChainService {
    private final WtcAbstractUnityBillOperator operator;
    private final LinkedHashMap<UnifyCallChainEnum, List<UnifyCallChainEnum>> initCallMap = new LinkedHashMap<>();
    private boolean callMapReady;

    public UnifyCallChainService(WtcAbstractUnityBillOperator operator) {
        this.operator = operator;
    }

    public WtcAbstractUnityBillOperator getOperator() {
        return operator;
    }

    public LinkedHashMap<UnifyCallChainEnum, List<UnifyCallChainEnum>> getInitCallMap() {
        return initCallMap;
    }

    /** Fills the chains; by default those of the base steps. */
    protected void initCallMap() {
        initRunnable();
    }

    /** Puts the default chains of the base steps into the call map. */
    protected void initRunnable() {
        put(UnifyCallChainEnum.init);
        put(UnifyCallChainEnum.matchAttFileAllVersion, UnifyCallChainEnum.init);
        put(UnifyCallChainEnum.matchDutyShiftsRange, UnifyCallChainEnum.init);
        put(UnifyCallChainEnum.matchEachDateShift, UnifyCallChainEnum.init);
        put(UnifyCallChainEnum.matchDutyDate, UnifyCallChainEnum.init, UnifyCallChainEnum.matchDutyShiftsRange);
        put(UnifyCallChainEnum.matchShift, UnifyCallChainEnum.init, UnifyCallChainEnum.matchDutyShiftsRange,
                UnifyCallChainEnum.matchDutyDate);
        put(UnifyCallChainEnum.matchAttFileVersion, UnifyCallChainEnum.init, UnifyCallChainEnum.matchAttFileAllVersion,
                UnifyCallChainEnum.matchDutyDate);
        put(UnifyCallChainEnum.matchPlanInfo, UnifyCallChainEnum.matchAttFileVersion);
        put(UnifyCallChainEnum.matchRuleInfo, UnifyCallChainEnum.matchPlanInfo);
        put(UnifyCallChainEnum.matchRuleCalInfo, UnifyCallChainEnum.matchRuleInfo);
        put(UnifyCallChainEnum.matchBaseSetInfo, UnifyCallChainEnum.matchRuleCalInfo);
        put(UnifyCallChainEnum.matchChangeSetInfo, UnifyCallChainEnum.matchRuleCalInfo);
        put(UnifyCallChainEnum.matchFrozenInfo, UnifyCallChainEnum.init, UnifyCallChainEnum.matchDutyDate);
        put(UnifyCallChainEnum.matchSuspendInfo, UnifyCallChainEnum.matchAttFileVersion);
        put(UnifyCallChainEnum.matchDutyAuth, UnifyCallChainEnum.matchAttFileVersion);
        put(UnifyCallChainEnum.matchAdvanceAndAfter, UnifyCallChainEnum.matchBaseSetInfo);
    }

    private void put(UnifyCallChainEnum step, UnifyCallChainEnum... before) {
        initCallMap.put(step, new ArrayList<>(Arrays.asList(before)));
    }

    /** The steps that must have run before this one. */
    public List<UnifyCallChainEnum> getCallChain(UnifyCallChainEnum step) {
        if (!callMapReady) {
            callMapReady = true;
            initCallMap();
        }
        List<UnifyCallChainEnum> chain = initCallMap.get(step);
        return chain == null ? Collections.emptyList() : chain;
    }
}
