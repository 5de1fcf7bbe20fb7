/*
 * Supplies rows for the change-chain list. It adds "ischange" and "vatime" to the fetched fields
 * and gives each row a display label, stored in its "inputdevicetype" field, that numbers the
 * changes.
 */
package kd.wtc.wtom.fromplugin.web.otapplybill;

import java.util.HashMap;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ListField;
import kd.bos.mvc.list.ListDataProvider;
import kd.wtc.wtom.business.OTKdStringHelper;

/**
 * @Title: OtApplyBillChangeListProvider
 * @Description:加班变更
 */
public class OtApplyBillChangeListProvider extends ListDataProvider {
    @Override
    public void setListFields(List<ListField> listFields) {
        ListField change = new ListField("ischange");
        change.setFieldName("ischange");
        change.setEntityName(this.getEntityType().getName());
        // Both fields are added before the base call, so every row carries them even if the list
        // layout does not show them.
        listFields.add(change);

        ListField processField = new ListField("vatime");
        processField.setFieldName("vatime");
        processField.setEntityName(getEntityType().getName());
        listFields.add(processField);

        super.setListFields(listFields);
    }

    @Override
    public DynamicObjectCollection getData(int start, int limit) {
        DynamicObjectCollection rows = super.getData(start, limit);
        if (rows.isEmpty()) {
            return rows;
        }
        HashMap<String,String> map = new HashMap<>(16);
        int count = 1;
        // Walks the page from last row to first and numbers change rows from 1. Example: rows [C2,
        // C1, A], where A is not a change, give A billName(), C1 billName(1) and C2 billName(2).
        // Numbering counts only rows within this page.
        for (int i = rows.size() - 1; i >= 0; i--) {
            DynamicObject row = rows.get(i);
            String content;
            if (row.getBoolean("ischange")) {
                content = OTKdStringHelper.billName(count++);
            } else {
                content = OTKdStringHelper.billName();
            }
            // When a bill number repeats, the first label found walking from the bottom is kept.
            if (!map.containsKey(row.getString("billno"))) {
                map.put(row.getString("billno"), content);
            }
        }
        rows.forEach(x -> {
            String no = x.getString("billno");
            x.set("inputdevicetype", map.get(no));
        });
        return rows;
    }

}
