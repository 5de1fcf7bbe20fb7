// Stand-in for the Kingdee Cosmic platform class kd.bos.form.ConfirmCallBackListener.
package kd.bos.form;

import kd.bos.form.plugin.AbstractFormPlugin;

/** Whom to tell, and under which call-back id, when a confirm box is answered. */
public class ConfirmCallBackListener {
    private final String callBackId;
    private final String className;

    public ConfirmCallBackListener(String callBackId, AbstractFormPlugin plugin) {
        this.callBackId = callBackId;
        this.className = plugin == null ? null : plugin.getClass().getName();
    }

    public String getCallBackId() {
        return callBackId;
    }

    /** The class of the plug-in to tell: the form's plug-in of that class made for the request is told. */
    public String getClassName() {
        return className;
    }
}
