// Stand-in for the Kingdee Cosmic platform class kd.bos.form.CloseCallBack.
package kd.bos.form;

import kd.bos.form.plugin.AbstractFormPlugin;

/** Whom to tell, and under which action id, when a shown form closes. */
public class CloseCallBack {
    private final AbstractFormPlugin plugin;
    private final String actionId;

    public CloseCallBack(AbstractFormPlugin plugin, String actionId) {
        this.plugin = plugin;
        this.actionId = actionId;
    }

    public AbstractFormPlugin getPlugin() {
        return plugin;
    }

    public String getActionId() {
        return actionId;
    }
}
