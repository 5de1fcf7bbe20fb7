/*
 * Row-level extension holding only the in-shift overtime check result, as a nullable Boolean.
 */
package kd.wtc.wtom.common.model.otapply;

/**
 * 统一单据 - 加班单的分录级扩展信息
 */
public class OTBillServiceEntryResult {

    /**
     * 班次内加班校验是否通过，未校验时视为通过
     */
    private Boolean checkInShiftOt = Boolean.TRUE;

    public Boolean getCheckInShiftOt() {
        return checkInShiftOt;
    }

    public void setCheckInShiftOt(Boolean checkInShiftOt) {
        this.checkInShiftOt = checkInShiftOt;
    }
}
