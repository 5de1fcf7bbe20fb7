// Stand-in for the Kingdee Cosmic platform class kd.bos.form.plugin.impt.ImportBillData.
package kd.bos.form.plugin.impt;

import com.alibaba.fastjson.JSONObject;

/** One imported bill: its data, its first row in the import file, and the column mapping. */
public class ImportBillData {
    private final JSONObject data;
    private final int startIndex;
    private final ImportEntityMapping entityMapping;

    public ImportBillData(JSONObject data, int startIndex, ImportEntityMapping entityMapping) {
        this.data = data;
        this.startIndex = startIndex;
        this.entityMapping = entityMapping;
    }

    public JSONObject getData() {
        return data;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public ImportEntityMapping getEntityMapping() {
        return entityMapping;
    }
}
