// Stand-in for the Kingdee Cosmic platform class kd.bos.servicehelper.AttachmentServiceHelper.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.MemStore;
import kd.bos.orm.query.QFilter;

/**
 * Attachments of bills, read from the store entity "bos_attachment": finterid (bill id),
 * fbilltype (form of the bill), fattachmentpanel (panel key), fattachmentname, fattachmentsize (bytes).
 */
public class AttachmentServiceHelper {
    public static final String ENTITY = "bos_attachment";

    private AttachmentServiceHelper() {
    }

    /**
     * Bill id (as text) -> its attachments in the panel, each a map of uid, name and size.
     * The store holds saved attachments only, so includeTemporary adds nothing here.
     */
    public static Map<String, List<Map<String, Object>>> getAttachments(String formId, Object[] pkIds, String attachKey,
            boolean includeTemporary) {
        List<String> billIds = new ArrayList<>();
        for (Object pk : pkIds) {
            billIds.add(String.valueOf(pk));
        }
        Map<String, List<Map<String, Object>>> result = new LinkedHashMap<>();
        for (DynamicObject row : MemStore.query(ENTITY, new QFilter("finterid", "in", billIds),
                new QFilter("fattachmentpanel", "=", attachKey))) {
            String billType = row.getString("fbilltype");
            if (billType == null || !MemStore.tableName(billType).equals(MemStore.tableName(formId))) {
                continue;
            }
            Map<String, Object> file = new LinkedHashMap<>();
            file.put("uid", String.valueOf(row.getPkValue()));
            file.put("name", row.getString("fattachmentname"));
            file.put("size", row.getLong("fattachmentsize"));
            result.computeIfAbsent(row.getString("finterid"), k -> new ArrayList<>()).add(file);
        }
        return result;
    }
}
