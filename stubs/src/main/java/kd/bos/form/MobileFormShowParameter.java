// Stand-in for the Kingdee Cosmic platform class kd.bos.form.MobileFormShowParameter.
package kd.bos.form;

/** How a mobile form is to be opened; it adds the mobile page's title bar settings. */
public class MobileFormShowParameter extends FormShowParameter {
    private boolean showTitle;
    private boolean showClose;
    private boolean locate;
    private boolean debugModel;

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public void setShowClose(boolean showClose) {
        this.showClose = showClose;
    }

    public void setLocate(boolean locate) {
        this.locate = locate;
    }

    public void setDebugModel(boolean debugModel) {
        this.debugModel = debugModel;
    }
}
