// Stand-in for the Kingdee Cosmic platform class kd.bos.form.CloseCallBack.
package kd.bos.form;

import kd.bos.form.plugin.AbstractFormPlugin;

/** Whom to tell, and under which action id, when a shown form closes. */
public class CloseCallBack {
    private final String className;
    private final String actionId;

    public CloseCallBack(AbstractFormPlugin plugin, String actionId) {
        this.className = plugin == null ? null : plugin.getClass().getName();
        this.actionId = actionId;
    }

    /** The class of the plug-in to tell: the form's plug-in of that class made for the request is told. */
    public String getClassName() {
        return className;
    }

    public String getActionId() {
        return actionId;
    }
}
