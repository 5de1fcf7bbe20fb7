// Stand-in for the attendance base services class kd.wtc.wtbs.common.model.bill.BillCheckResult.
package kd.wtc.wtbs.common.model.bill;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * The result of a bill check: passed or not, a value found on the way, and the failure messages
 * by entry row index (-1 for the bill itself).
 */
public class BillCheckResult {
    private boolean verifyResult;
    private Object data;
    private TreeMap<Integer, List<String>> failInfoMap = new TreeMap<>();

    public static BillCheckResult success() {
        BillCheckResult result = new BillCheckResult();
        result.verifyResult = true;
        return result;
    }

    public static BillCheckResult success(Object data) {
        BillCheckResult result = success();
        result.data = data;
        return result;
    }

    /** A failed result with one message for the row (-1: the bill). */
    public static BillCheckResult fail(int index, String msg) {
        BillCheckResult result = new BillCheckResult();
        result.addFailInfo(index, msg);
        return result;
    }

    public boolean isVerifyResult() {
        return verifyResult;
    }

    public void setVerifyResult(boolean verifyResult) {
        this.verifyResult = verifyResult;
    }

    public Object getData() {
        return data;
    }

    public TreeMap<Integer, List<String>> getFailInfoMap() {
        return failInfoMap;
    }

    public void setFailInfoMap(TreeMap<Integer, List<String>> failInfoMap) {
        this.failInfoMap = failInfoMap == null ? new TreeMap<>() : failInfoMap;
    }

    public void addFailInfo(int index, String msg) {
        failInfoMap.computeIfAbsent(index, k -> new ArrayList<>()).add(msg);
    }

    /** All failure messages, the bill's first, then by row. */
    public List<String> getMsg() {
        List<String> msgs = new ArrayList<>();
        for (List<String> rowMsgs : failInfoMap.values()) {
            msgs.addAll(rowMsgs);
        }
        return msgs;
    }

    @Override
    public String toString() {
        return verifyResult ? "success" + (data == null ? "" : " " + data) : "fail " + failInfoMap;
    }
}
