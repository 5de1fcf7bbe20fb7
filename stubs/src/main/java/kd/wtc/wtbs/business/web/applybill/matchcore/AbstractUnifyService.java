// Stand-in for the attendance base services class kd.wtc.wtbs.business.web.applybill.matchcore.AbstractUnifyService.
package kd.wtc.wtbs.business.web.applybill.matchcore;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.Function;

import kd.wtc.wtbs.business.web.applybill.callchain.UnifyCallChainService;
import kd.wtc.wtbs.business.web.applybill.commonhelper.UnifyBillCommonHelper;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillDutyInfoResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntryResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillInfoContext;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillResult;

/**
 * One match step of the unify-bill engine: {@link #startMatch()} runs the step's prerequisites (from the
 * call-chain service) once, then {@link #matchProcess()} fills the results; {@code getUnifyResult} reads them.
 */
public abstract class AbstractUnifyService<T> {
    private final WtcAbstractUnityBillOperator operator;

    protected AbstractUnifyService(WtcAbstractUnityBillOperator operator) {
        this.operator = operator;
    }

    public WtcAbstractUnityBillOperator getOperator() {
        return operator;
    }

    protected UnifyBillInfoContext getBillInfoContext() {
        return getOperator().getInfoContext();
    }

    /** Fills this step's results into the bill results. */
    protected abstract void matchProcess();

    protected abstract UnifyCallChainEnum defineUnifyCallChainEnum();

    /** The result for one row of a bill (entry index -1: every row of the bill). */
    protected abstract T getResult(long billId, int entryIndex);

    protected UnifyCallChainService choseCallChainService() {
        return new UnifyCallChainService(getOperator());
    }

    protected void beforeStartMatch() {
        // nothing to prepare by default
    }

    /** Runs this step (and, first, its prerequisites) unless it has already run. */
    public void startMatch() {
        WtcAbstractUnityBillOperator op = getOperator();
        UnifyCallChainEnum step = defineUnifyCallChainEnum();
        if (!op.beginStep(step)) {
            return;
        }
        try {
            beforeStartMatch();
            for (UnifyCallChainEnum before : choseCallChainService().getCallChain(step)) {
                op.runStep(before);
            }
            matchProcess();
        } finally {
            op.endStep(step);
        }
    }

    public T getUnifyResult(long billId, int entryIndex, WtcAbstractUnityBillOperator operator) {
        if (!operator.isMatched(defineUnifyCallChainEnum())) {
            startMatch();
        }
        return getResult(billId, entryIndex);
    }

    /** The result of the row with this attendance file, start and end (and type, when given). */
    protected T getResultOfRow(long attFileBoId, Date start, Date end, Long typeId) {
        for (UnifyBillResult bill : getBillInfoContext().getBillResult()) {
            if (bill.getAttFileBoId() != attFileBoId) {
                continue;
            }
            for (UnifyBillEntryResult entry : bill.getEntryResultList()) {
                if (UnifyBillCommonHelper.sameRow(entry, start, end)
                        && (typeId == null || Objects.equals(typeId, entry.getTypeId()))) {
                    return getResult(bill.getBillId(), entry.getEntryIndex());
                }
            }
        }
        // no such row: an index that no row has gives the empty result
        return getResult(0L, Integer.MIN_VALUE);
    }

    /** Calls the action for every duty date of every row. */
    protected void forEachDutyInfo(BiConsumer<UnifyBillResult, UnifyBillDutyInfoResult> action) {
        for (UnifyBillResult bill : getBillInfoContext().getBillResult()) {
            for (UnifyBillEntryResult entry : bill.getEntryResultList()) {
                for (UnifyBillDutyInfoResult dutyInfo : entry.getDutyInfos()) {
                    action.accept(bill, dutyInfo);
                }
            }
        }
    }

    /** Duty date -> value, in duty-date order, for the duty dates of a row. */
    protected <V> Map<Date, V> byDutyDate(long billId, int entryIndex, Function<UnifyBillDutyInfoResult, V> value) {
        Map<Date, V> result = new LinkedHashMap<>();
        for (UnifyBillDutyInfoResult dutyInfo : UnifyBillCommonHelper.matchDutyInfoByBillIdAndIndex(billId, entryIndex,
                getBillInfoContext().getBillResult())) {
            result.put(dutyInfo.getDutyDate(), value.apply(dutyInfo));
        }
        return result;
    }
}
