// Stand-in for the attendance base services class kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum.
package kd.wtc.wtbs.common.enums.bill;

/** The match steps of the unify-bill engine; a step's prerequisites are given by the call-chain service. */
public enum UnifyCallChainEnum {
    init,
    matchAttFileAllVersion,
    matchDutyShiftsRange,
    matchEachDateShift,
    matchDutyDate,
    matchShift,
    matchAttFileVersion,
    matchPlanInfo,
    matchRuleInfo,
    matchRuleCalInfo,
    matchBaseSetInfo,
    matchChangeSetInfo,
    matchFrozenInfo,
    matchSuspendInfo,
    matchDutyAuth,
    matchAdvanceAndAfter,
    matchInShiftOt,
    matchFlxOtResult,
    matchMinOTTime,
    matchNeedReason
}
