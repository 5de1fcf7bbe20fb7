// Stand-in for the attendance base services class kd.wtc.wtbs.business.mobile.BillContainerService.
package kd.wtc.wtbs.business.mobile;

import java.text.MessageFormat;
import java.util.Map;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.MemStore;
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;

/** The pages of a mobile bill: the success page after submit, the detail, edit and change pages. */
public class BillContainerService {
    /** The mobile page that shows a submitted bill (its "content"). */
    public static final String SUCCESS_PAGE = "wtbs_billsubmited";
    private static final BillContainerService INSTANCE = new BillContainerService();

    public static BillContainerService getInstance() {
        return INSTANCE;
    }

    /** Shows the success page of a submitted bill: its content says which bill and where it stands. */
    public void openSuccessPage(IFormView view, String title, String applyFormId, long billId) {
        DynamicObject bill = MemStore.find(applyFormId, billId);
        String status = bill == null ? "" : bill.getString("billstatus");
        String state = "C".equals(status) ? ResManager.loadKDString("已生效", "BillContainerService_0", "wtc-wtbs-business")
                : "B".equals(status) ? ResManager.loadKDString("已提交，等待审批", "BillContainerService_1", "wtc-wtbs-business")
                : ResManager.loadKDString("未提交", "BillContainerService_2", "wtc-wtbs-business");
        MobileFormShowParameter parameter = new MobileFormShowParameter();
        parameter.setFormId(SUCCESS_PAGE);
        parameter.setCaption(title);
        parameter.setCustomParam("content", MessageFormat.format("<p>{0} {1} {2}</p>", title,
                bill == null ? "" : bill.getString("billno"), state));
        parameter.setCustomParam("formId", applyFormId);
        parameter.setCustomParam("pkId", billId);
        view.showForm(parameter);
    }

    /** Opens the bill's detail page (to view) in place of this page. */
    public void openDetailPage(IFormView view, String formId, Long billId, Map<String, Object> params) {
        view.showForm(billPage(formId, billId, OperationStatus.VIEW, params));
        view.close();
    }

    /** After a save: the saved bill's detail page takes the place of the edit page. */
    public void OpenDetailPageOfSave(IFormView view, String formId, long billId, Map<String, Object> params) {
        openDetailPage(view, formId, billId, params);
    }

    /** Opens the bill's edit page over this page. */
    public void openEditPage(IFormView view, String formId, long billId, Map<String, Object> params) {
        view.showForm(billPage(formId, billId, OperationStatus.EDIT, params));
    }

    /** Opens a new change bill page over this page; the parameters name the bill to change. */
    public void openChangePage(IFormView view, String formId, Map<String, Object> params) {
        view.showForm(billPage(formId, null, OperationStatus.ADDNEW, params));
    }

    /** Closes this page, back to the page (list) it came from. */
    public void returnSource(IFormView view) {
        view.close();
    }

    private static MobileBillShowParameter billPage(String formId, Long billId, OperationStatus status, Map<String, Object> params) {
        MobileBillShowParameter parameter = new MobileBillShowParameter();
        parameter.setFormId(formId);
        parameter.setPkId(billId);
        parameter.setStatus(status);
        parameter.setBillStatus(BillOperationStatus.valueOf(status.name()));
        params.forEach(parameter::setCustomParam);
        return parameter;
    }
}
