// Stand-in for the Kingdee Cosmic platform class kd.bos.dataentity.OperateOption.
package kd.bos.dataentity;

import java.util.LinkedHashMap;
import java.util.Map;

/** Named text values handed to an operation by the form or the caller. */
public class OperateOption {
    private final Map<String, String> variables = new LinkedHashMap<>();

    public static OperateOption create() {
        return new OperateOption();
    }

    public void setVariableValue(String name, String value) {
        variables.put(name, value);
    }

    public String getVariableValue(String name) {
        return variables.get(name);
    }

    public String getVariableValue(String name, String defaultValue) {
        return variables.getOrDefault(name, defaultValue);
    }

    public Map<String, String> getVariables() {
        return variables;
    }
}
