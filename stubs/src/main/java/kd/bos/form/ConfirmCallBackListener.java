// Stand-in for the Kingdee Cosmic platform class kd.bos.form.ConfirmCallBackListener.
package kd.bos.form;

import kd.bos.form.plugin.AbstractFormPlugin;

/** Whom to tell, and under which call-back id, when a confirm box is answered. */
public class ConfirmCallBackListener {
    private final String callBackId;
    private final AbstractFormPlugin plugin;

    public ConfirmCallBackListener(String callBackId, AbstractFormPlugin plugin) {
        this.callBackId = callBackId;
        this.plugin = plugin;
    }

    public String getCallBackId() {
        return callBackId;
    }

    public AbstractFormPlugin getPlugin() {
        return plugin;
    }
}
