// Stand-in for the attendance base services class kd.wtc.wtbs.business.mobile.ComComponentsHelper.
package kd.wtc.wtbs.business.mobile;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;

/** Shared mobile components: the type picker. */
public class ComComponentsHelper {
    /** Picker style (event) -> {picker page, custom parameter holding the choices}. */
    private static final Map<String, String[]> TYPE_PAGES = new HashMap<>();
    private static final ComComponentsHelper INSTANCE = new ComComponentsHelper();

    static {
        TYPE_PAGES.put("ottype", new String[]{"wtom_overtimetype", "overTimeType"});
    }

    public static ComComponentsHelper getInstance() {
        return INSTANCE;
    }

    /** Shows the type picker of this style floating over the form with the choices (text, selected, ...); the choice comes back to the call-back. */
    public void openTypePage(IFormView view, String title, String style, List<Map<String, String>> choices, CloseCallBack callBack) {
        String[] page = TYPE_PAGES.get(style);
        if (page == null) {
            throw new IllegalArgumentException("no type picker of style " + style);
        }
        MobileFormShowParameter parameter = new MobileFormShowParameter();
        parameter.setFormId(page[0]);
        parameter.setCaption(title);
        parameter.getOpenStyle().setShowType(ShowType.Floating);
        parameter.setCustomParam(page[1], choices);
        parameter.setCloseCallBack(callBack);
        view.showForm(parameter);
    }
}
