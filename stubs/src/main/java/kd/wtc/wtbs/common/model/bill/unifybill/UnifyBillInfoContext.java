// Stand-in for the attendance base services class kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillInfoContext.
package kd.wtc.wtbs.common.model.bill.unifybill;

import java.util.ArrayList;
import java.util.List;

/** The bills an engine works on and what it has matched for them so far. */
public class UnifyBillInfoContext {
    private final List<UnifyBillApplyInitInfo> initInfos;
    private final UnifyBillApplyAttr applyAttr;
    private final List<UnifyBillResult> billResult = new ArrayList<>();

    public UnifyBillInfoContext(List<UnifyBillApplyInitInfo> initInfos, UnifyBillApplyAttr applyAttr) {
        this.initInfos = initInfos == null ? new ArrayList<>() : initInfos;
        this.applyAttr = applyAttr == null ? new UnifyBillApplyAttr() : applyAttr;
    }

    public List<UnifyBillApplyInitInfo> getInitInfos() {
        return initInfos;
    }

    public UnifyBillApplyAttr getApplyAttr() {
        return applyAttr;
    }

    /** The per-bill results, filled by the engine's init step. */
    public List<UnifyBillResult> getBillResult() {
        return billResult;
    }
}
