// Stand-in for the Kingdee Cosmic platform class kd.bos.entity.operate.result.OperationResult.
package kd.bos.entity.operate.result;

/** The outcome of an operation: success, a message, and whether the platform shows it. */
public class OperationResult {
    private boolean success;
    private String message;
    private boolean showMessage = true;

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
}
