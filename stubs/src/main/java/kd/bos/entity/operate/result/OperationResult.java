// Stand-in for the Kingdee Cosmic platform class kd.bos.entity.operate.result.OperationResult.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * The outcome of an operation: success, a message, whether the platform shows it, the bills it
 * wrote, and the messages of the bills it refused ("billno：message").
 */
public class OperationResult {
    private boolean success;
    private String message;
    private boolean showMessage = true;
    private final List<Object> successPkIds = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isShowMessage() {
        return showMessage;
    }

    public void setShowMessage(boolean showMessage) {
        this.showMessage = showMessage;
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    public List<String> getAllErrorInfo() {
        return errors;
    }

    public void addError(DynamicObject bill, String message) {
        String billNo = bill.getDataEntityType().getProperty("billno") == null ? "" : bill.getString("billno");
        errors.add((billNo == null || billNo.isEmpty() ? String.valueOf(bill.getPkValue()) : billNo) + "：" + message);
    }
}
