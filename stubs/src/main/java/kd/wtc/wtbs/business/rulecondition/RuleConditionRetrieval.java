// Stand-in for the attendance base services class kd.wtc.wtbs.business.rulecondition.RuleConditionRetrieval.
package kd.wtc.wtbs.business.rulecondition;

/** Whether the condition of one dimension (a bill row, or a rule row) was met. */
public class RuleConditionRetrieval {
    private final String dimensionKey;
    private final boolean matchResult;

    public RuleConditionRetrieval(String dimensionKey, boolean matchResult) {
        this.dimensionKey = dimensionKey;
        this.matchResult = matchResult;
    }

    public String getDimensionKey() {
        return dimensionKey;
    }

    public boolean isMatchResult() {
        return matchResult;
    }
}
