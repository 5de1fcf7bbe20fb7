/*
 * After data binding, shows flexpanelap11 when attfilebasef7 refers to a record with a non-zero id
 * and flexpanelap12 otherwise, so exactly one of the two is visible.
 */
package kd.wtc.wtom.fromplugin.web.otapplybill;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * 他人加班申请单，特殊业务处理
 *
 */
public class OtApplyBillOtherEdit extends HRDataBaseEdit {
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        DynamicObject attFileVersion = (DynamicObject) getModel().getValue("attfilebasef7");
        boolean containsAttFile = attFileVersion != null && attFileVersion.getLong("id") != 0L;
        getView().setVisible(containsAttFile, new String[]{"flexpanelap11"});
        getView().setVisible(!containsAttFile, new String[]{"flexpanelap12"});
    }
}
