// Stand-in for the Kingdee Cosmic platform class kd.bos.form.OpenStyle.
package kd.bos.form;

/** Where and how a form opens: its show type, target container and inline size. */
public class OpenStyle {
    private ShowType showType = ShowType.MainNewTabPage;
    private ShowType clientShowType;
    private String targetKey;
    private StyleCss inlineStyleCss;
    private boolean noSwitchFocus;

    public ShowType getShowType() {
        return showType;
    }

    public void setShowType(ShowType showType) {
        this.showType = showType;
    }

    public void setClientShowType(ShowType clientShowType) {
        this.clientShowType = clientShowType;
    }

    public void setTargetKey(String targetKey) {
        this.targetKey = targetKey;
    }

    public void setInlineStyleCss(StyleCss inlineStyleCss) {
        this.inlineStyleCss = inlineStyleCss;
    }

    public void setNoSwitchFocus(boolean noSwitchFocus) {
        this.noSwitchFocus = noSwitchFocus;
    }
}
