/*
 * Shows a mobile list of overtime types passed in by the opener and returns the tapped one to the
 * parent page. afterCreateNewData builds one card row per entry of the overTimeType parameter in
 * list order, so a row index is also the list index that entryRowClick uses to pick the map to
 * return. The close label returns null instead, and the help icon opens a floating system page.
 */
package kd.wtc.wtom.fromplugin.mob.workover;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.Vector;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.plugin.AbstractMobFormPlugin;

/**
 * 加班类型选择界面
 */
public class OverTimeTypePlugin extends AbstractMobFormPlugin implements RowClickEventListener {

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // Row taps, the close label and the help icon all report to this plugin, and click tells
        // the two controls apart by key.
        CardEntry entryGrid = this.getView().getControl("entryentity");
        entryGrid.addRowClickListener(this);
        Label label = this.getControl("close");
        label.addClickListener(this);
        Vector vector = this.getControl("help");
        vector.addClickListener(this);
    }

    @Override
    public void click(EventObject eventObject) {
        Control control = (Control) eventObject.getSource();
        String key = control.getKey();
        if ("close".equals(key)) {
            this.getView().returnDataToParent(null);
            this.getView().close();
        } else if ("help".equals(key)) {
            openSystemPage();
        }
    }

    @Override
    public void entryRowClick(RowClickEvent evt) {
        RowClickEventListener.super.entryRowDoubleClick(evt);
        int row = evt.getRow();
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        // The list is read again from the show parameter, and the returned value is the full map
        // at the tapped row, not just its text.
        List<Map<String, String>> overTimeTypeList = (List<Map<String, String>>) showParameter.getCustomParam("overTimeType");
        this.getView().returnDataToParent(overTimeTypeList.get(row));
        this.getView().close();
    }

    @Override
    public void afterCreateNewData(EventObject eventObject) {
        super.afterCreateNewData(eventObject);
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        List<Map<String, String>> overTimeTypeList = (List<Map<String, String>>) showParameter.getCustomParam("overTimeType");
        setOverTimeType(overTimeTypeList);
    }

    /**
     * The overTimeType parameter must be present because its size is read directly, and each map
     * should supply selected and text; a missing key leaves that field null.
     */
    private void setOverTimeType(List<Map<String, String>> overTimeTypeList) {
        IDataModel dataModel = this.getModel();
        dataModel.batchCreateNewEntryRow("entryentity", overTimeTypeList.size());
        for (int i = 0; i < overTimeTypeList.size(); i++) {
            Map<String, String> overTimeMap = overTimeTypeList.get(i);
            dataModel.setValue("select", overTimeMap.get("selected"), i);
            dataModel.setValue("overtimetype", overTimeMap.get("text"), i);
        }
    }


    public void openSystemPage() {
        // The system page opens floating over this one and receives an empty content parameter.
        MobileFormShowParameter showParameter = new MobileFormShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.Floating);
        showParameter.setCustomParam("content", "");
        showParameter.setFormId("wtom_overtimesystem");
        this.getView().showForm(showParameter);
    }
}
