// Stand-in for the attendance base services class kd.wtc.wtbs.business.rulecondition.bill.RuleConditionCommonService.
package kd.wtc.wtbs.business.rulecondition.bill;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.rulecondition.RuleConditionRetrieval;

/** Keys and grouping of the condition results of bill rows. */
public class RuleConditionCommonService {

    /** dimension key -> its retrievals. */
    public static Map<String, List<RuleConditionRetrieval>> groupByRetrievalResult(List<RuleConditionRetrieval> retrievals) {
        if (retrievals == null) {
            return new LinkedHashMap<>();
        }
        return retrievals.stream().collect(Collectors.groupingBy(RuleConditionRetrieval::getDimensionKey,
                LinkedHashMap::new, Collectors.toList()));
    }

    /** The key of one bill row: bill id, entry name and row index. */
    public static String getBillEntrySeqKey(DynamicObject billDy, String entryName, Integer index) {
        return billDy.getLong("id") + "_" + entryName + "_" + index;
    }
}
