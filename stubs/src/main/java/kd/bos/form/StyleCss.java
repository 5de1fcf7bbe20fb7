// Stand-in for the Kingdee Cosmic platform class kd.bos.form.StyleCss.
package kd.bos.form;

/** The inline size of a form shown in a dialog. */
public class StyleCss {
    private String width;
    private String height;

    public void setWidth(String width) {
        this.width = width;
    }

    public void setHeight(String height) {
        this.height = height;
    }
}
