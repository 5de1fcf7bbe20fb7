// Stand-in for the attendance base services class kd.wtc.wtbs.business.web.billservice.rule.BillRuleService.
package kd.wtc.wtbs.business.web.billservice.rule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.MemStore;
import kd.wtc.wtbs.business.rulecontrol.ConditionValidateService;
import kd.wtc.wtbs.business.web.billservice.attfile.BillAttFileService;
import kd.wtc.wtbs.common.enums.bill.PlanSceneEnum;
import kd.wtc.wtbs.common.model.billservice.BillDutyDateRuleInfo;
import kd.wtc.wtbs.common.model.billservice.BillRuleField;

/** The rule of a plan and the calculation entry rows of it that apply to a file on a date. */
public class BillRuleService {

    /**
     * Fills each look-up with its plan's rule and the calculation rows of the look-up's type (all rows when no
     * type is given); with {@code retrieval}, only the rows whose limit condition the file version of the date meets.
     */
    public void fillRuleCalByRetrieval(List<BillDutyDateRuleInfo> ruleInfos, PlanSceneEnum sceneEnum, BillRuleField field, boolean retrieval) {
        BillAttFileService attFileService = new BillAttFileService();
        for (BillDutyDateRuleInfo info : ruleInfos) {
            DynamicObject plan = info.getPlanDy();
            long ruleId = plan == null ? 0L : plan.getLong(field.getRuleInPlan() + ".id");
            DynamicObject rule = ruleId == 0L ? null : MemStore.find(field.getRuleEntityName(), ruleId);
            info.setRuleDy(rule);
            List<DynamicObject> calRows = new ArrayList<>();
            if (rule != null) {
                DynamicObject version = null;
                if (retrieval && info.getAttFileBoId() != null && info.getQueryDate() != null) {
                    List<DynamicObject> records = attFileService.getAllAttFileVersion(Collections.singleton(info.getAttFileBoId()))
                            .getOrDefault(info.getAttFileBoId(), new ArrayList<>());
                    records.removeIf(r -> r.getBoolean("iscurrentversion"));
                    version = attFileService.getAttFileVersionByDate(records, info.getQueryDate());
                }
                for (DynamicObject row : rule.getDynamicObjectCollection(field.getRuleCalEntryKeyName())) {
                    Long typeId = info.getTypeId();
                    if (typeId != null && typeId != 0L && row.getLong(field.getTypeKeyName() + ".id") != typeId) {
                        continue;
                    }
                    if (retrieval && !ConditionValidateService.validate(
                            ConditionValidateService.getRuleConditionInfo(row.getString(field.getLimitJsonKeyName())), null, version)) {
                        continue;
                    }
                    calRows.add(row);
                }
            }
            info.setRuleCalList(calRows);
        }
    }
}
