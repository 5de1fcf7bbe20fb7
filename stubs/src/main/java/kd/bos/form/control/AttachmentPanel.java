// Stand-in for the Kingdee Cosmic platform class kd.bos.form.control.AttachmentPanel.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.db.MemStore;
import kd.bos.servicehelper.AttachmentServiceHelper;

/** The attachments of the form's bill in this panel, as the platform's file maps (uid, name, size). */
public class AttachmentPanel extends Control {
    public List<Map<String, Object>> getAttachmentData() {
        Object billId = getView().getModel().getDataEntity().getPkValue();
        return AttachmentServiceHelper.getAttachments(getView().getEntityId(), new Object[]{billId}, getKey(), true)
                .getOrDefault(String.valueOf(billId), new ArrayList<>());
    }

    /** Takes an attachment off the bill (the store's row goes). */
    public void remove(Map<String, Object> attachment) {
        MemStore.delete(AttachmentServiceHelper.ENTITY, attachment.get("uid"));
        record("removed", attachment.get("uid"));
    }
}
