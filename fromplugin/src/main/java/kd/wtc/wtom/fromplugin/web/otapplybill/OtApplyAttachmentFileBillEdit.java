/*
 * Form plugin for the overtime application bill's attachments. When data is bound it collapses the
 * attachment container if there are no files and the bill is not being created. Before save,
 * submit or submiteffect it serializes the attachment panel's file list to JSON and stores it as
 * an operation option variable, so the operation can read it.
 */
package kd.wtc.wtom.fromplugin.web.otapplybill;

import com.google.common.collect.Sets;

import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.container.Container;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * 加班申请单附件编辑插件类。
 */
public class OtApplyAttachmentFileBillEdit extends HRDataBaseEdit {

    /**
     * Only these operation keys get the attachment data put on their option.
     */
    private static final Set<String> NEED_VERIFY_ATTACHMENT_OP = Sets.newHashSet("save", "submit", "submiteffect");
    private static final String ATTACHMENT_PANEL = "attachmentpanel";
    private static String ATTACHFLEX = "attachflex";

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        AttachmentPanel panel = this.getView().getControl(ATTACHMENT_PANEL);
        List<Map<String, Object>> fileInfo = panel.getAttachmentData();
        Container attachFlex = this.getView().getControl(ATTACHFLEX);
        // For example, opening a saved bill with no files collapses the container, while a new
        // bill always shows it expanded.
        attachFlex.setCollapse(CollectionUtils.isEmpty(fileInfo) && !status.equals(OperationStatus.ADDNEW));
    }

    /**
     * 通过option将单据附件数据传递给操作
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // The event source is cast to AbstractOperate to reach its operation key and option.
        AbstractOperate op = (AbstractOperate) args.getSource();
        String operateKey = op.getOperateKey();
        if (NEED_VERIFY_ATTACHMENT_OP.contains(operateKey)) {
            AttachmentPanel panel = this.getView().getControl(ATTACHMENT_PANEL);
            List<Map<String, Object>> fileInfo = panel.getAttachmentData();
            OperateOption option = op.getOption();
            // Stored under wtc_bill_attachment as the JSON of the panel's list of file maps, as it
            // stands when the operation starts.
            option.setVariableValue("wtc_bill_attachment", SerializationUtils.toJsonString(fileInfo));
        }
    }
}
