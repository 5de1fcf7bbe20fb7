// Stand-in for the Kingdee Cosmic platform class kd.bos.form.control.AttachmentPanel.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.MemStore;

/** The attachments of the form's bill: the store's bos_attachment rows whose finterid is the bill's id. */
public class AttachmentPanel extends Control {
    public List<Map<String, Object>> getAttachmentData() {
        String billId = String.valueOf(getView().getModel().getDataEntity().getPkValue());
        List<Map<String, Object>> files = new ArrayList<>();
        for (DynamicObject row : MemStore.query("bos_attachment")) {
            if (billId.equals(String.valueOf(row.get("finterid")))) {
                files.add(MemStore.toJson(row));
            }
        }
        return files;
    }

    /** Takes an attachment off the bill (the store's row goes). */
    public void remove(Map<String, Object> attachment) {
        MemStore.delete("bos_attachment", attachment.get("id"));
        record("removed", attachment.get("id"));
    }
}
