/*
 * Shows a submit-result page whose HTML control displays whatever content string the opener
 * passed.
 */
package kd.wtc.wtom.fromplugin.mob.workover;

import java.util.EventObject;

import kd.bos.form.control.Html;
import kd.bos.form.plugin.AbstractMobFormPlugin;

/**
 * 加班单提交结果页面，展示传入的内容
 **/
public class OtbillsubmitedPlugin extends AbstractMobFormPlugin{

    @Override
    public void beforeBindData(EventObject e) {
        Object content=this.getView().getFormShowParameter().getCustomParam("content");
        // The content is set between beginInit and endInit; a missing parameter is shown as the
        // text null by String.valueOf.
        this.getModel().beginInit();
        Html html = this.getView().getControl("htmlap");
        html.setConent( String.valueOf(content));
        this.getModel().endInit();
    }
}
