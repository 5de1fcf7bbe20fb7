// Stand-in for the Kingdee Cosmic platform class kd.bos.form.plugin.impt.BatchImportPlugin.
package kd.bos.form.plugin.impt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.MemStore;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.entity.property.ComboProp;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
 * The base of an import plug-in. The platform calls setContext, then {@link #importData}: the
 * plug-in's beforeSave, then its save, which by default writes each bill into the store.
 */
public class BatchImportPlugin {
    private ImportContext importContext;

    public BatchImportPlugin setContext(RequestContext requestContext, ImportContext importContext, List<String> list) {
        this.importContext = importContext;
        return this;
    }

    protected boolean isForceBatch() {
        return false;
    }

    protected void beforeSave(List<ImportBillData> billdatas, ImportLogger logger) {
    }

    /**
     * Saves each bill as a new one: the fields' default values where the data gives none, combo fields by
     * the value of their shown name, entry rows that hold more than their row number.
     */
    protected ApiResult save(List<ImportBillData> rowdatas, ImportLogger logger) {
        String entity = importContext.getEntityId();
        Map<String, Object> defaults = MemStore.defaults(entity);
        List<Object> ids = new ArrayList<>();
        for (ImportBillData billData : rowdatas) {
            JSONObject data = new JSONObject(new LinkedHashMap<>(billData.getData()));
            for (Map.Entry<String, Object> field : data.entrySet()) {
                if (field.getValue() instanceof JSONArray) {
                    JSONArray rows = new JSONArray();
                    for (Iterator<Object> it = ((JSONArray) field.getValue()).iterator(); it.hasNext(); ) {
                        JSONObject row = new JSONObject(new LinkedHashMap<>((JSONObject) it.next()));
                        row.remove("rowNum");
                        if (!row.isEmpty()) {
                            rows.add(row);
                        }
                    }
                    field.setValue(rows);
                }
            }
            for (Map.Entry<String, ImportEntityMapping.ColInfo> col : billData.getEntityMapping().getCols().entrySet()) {
                if (col.getValue().getProperty() instanceof ComboProp && data.get(col.getKey()) != null) {
                    for (ValueMapItem item : ((ComboProp) col.getValue().getProperty()).getComboItems()) {
                        if (item.getName().getLocaleValue().equals(data.getString(col.getKey()).trim())) {
                            data.put(col.getKey(), item.getValue());
                        }
                    }
                }
            }
            DynamicObject bill = MemStore.fromJson(MemStore.type(entity), data);
            MemStore.setDefaults(bill, defaults);
            bill.getDataEntityState().setFromDatabase(false);
            OperationServiceHelper.saveBill(entity, bill, "save");
            ids.add(bill.getPkValue());
        }
        return ApiResult.success(ids);
    }

    /** Runs the import of these bills: beforeSave, then save. */
    public final ApiResult importData(List<ImportBillData> billdatas, ImportLogger logger) {
        beforeSave(billdatas, logger);
        return save(billdatas, logger);
    }
}
