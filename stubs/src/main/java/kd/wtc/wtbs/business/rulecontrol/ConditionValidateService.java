// Stand-in for the attendance base services class kd.wtc.wtbs.business.rulecontrol.ConditionValidateService.
package kd.wtc.wtbs.business.rulecontrol;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.model.TimeInterval;

/**
 * Rule conditions (a rule row's {@code daterangecondition} or {@code limitscope}) are JSON objects
 * {key: [allowed values]}: "dateattribute" is the roster date's attribute code (1 work day, 2 rest day,
 * 3 holiday), "datetype" its date type id, any other key a field of the attendance file version (a reference
 * compares by id). Every key must hold; an empty condition holds always.
 */
public class ConditionValidateService {
    public static final String DATE_ATTRIBUTE = "dateattribute";
    public static final String DATE_TYPE = "datetype";

    /** The condition as key -> allowed values (empty for an empty condition). */
    public static Map<String, List<String>> getRuleConditionInfo(String condition) {
        Map<String, List<String>> result = new LinkedHashMap<>();
        if (condition == null || condition.trim().isEmpty()) {
            return result;
        }
        JSONObject json = JSON.parseObject(condition);
        for (Map.Entry<String, Object> e : json.entrySet()) {
            List<String> values = new ArrayList<>();
            if (e.getValue() instanceof Collection) {
                for (Object v : (Collection<?>) e.getValue()) {
                    values.add(String.valueOf(v));
                }
            } else if (e.getValue() != null) {
                values.add(String.valueOf(e.getValue()));
            }
            result.put(e.getKey(), values);
        }
        return result;
    }

    /** Whether the roster day / period and the attendance file version satisfy the condition. */
    public static boolean validate(Map<String, List<String>> condition, TimeInterval interval, DynamicObject attFileV) {
        if (condition == null) {
            return true;
        }
        for (Map.Entry<String, List<String>> e : condition.entrySet()) {
            String actual;
            if (DATE_ATTRIBUTE.equals(e.getKey())) {
                actual = interval == null ? null : interval.getDateAttribute();
            } else if (DATE_TYPE.equals(e.getKey())) {
                actual = interval == null || interval.getDateType() == null ? null : String.valueOf(interval.getDateType());
            } else {
                Object value = attFileV == null ? null : attFileV.get(e.getKey());
                actual = value instanceof DynamicObject ? String.valueOf(((DynamicObject) value).getPkValue())
                        : value == null ? null : String.valueOf(value);
            }
            if (actual == null || !e.getValue().contains(actual)) {
                return false;
            }
        }
        return true;
    }
}
