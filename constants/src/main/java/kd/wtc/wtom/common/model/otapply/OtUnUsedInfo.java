/*
 * Carries whether a bill is checked at all and which entry row indexes are skipped. Checking is on
 * by default, and the index list stays null until it is set.
 */
package kd.wtc.wtom.common.model.otapply;

import java.util.List;

/**
 * 单据不参与校验的信息：整单是否校验，以及不校验的分录行号
 */
public class OtUnUsedInfo {

    private boolean needCheck = true;

    private List<Integer> unCheckIndex;

    public boolean isNeedCheck() {
        return needCheck;
    }

    public void setNeedCheck(boolean needCheck) {
        this.needCheck = needCheck;
    }

    public List<Integer> getUnCheckIndex() {
        return unCheckIndex;
    }

    public void setUnCheckIndex(List<Integer> unCheckIndex) {
        this.unCheckIndex = unCheckIndex;
    }
}
