/*
 * Shows a mobile history of an overtime application bill as card rows, change bills first and the
 * source bill last. beforeBindData reads the id or pkId open parameter. getBillHistory loads bills
 * from wtom_overtimeapplybill, collects the change bills in a list and returns the source.
 * setCardEntry then adds one row per bill, and setValue fills each row.
 */
package kd.wtc.wtom.fromplugin.mob.workover;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.common.enums.bill.BillApplyTypeEnum;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtom.business.OTKdStringHelper;

/**
 * 移动端加班单变更历史
 */
public class MobOTHisPlugin extends AbstractMobFormPlugin {

    @Override
    public void preOpenForm(PreOpenFormEventArgs evt) {
        super.preOpenForm(evt);
        MobileFormShowParameter formShowParameter = (MobileFormShowParameter) evt.getFormShowParameter();
        formShowParameter.setCaption(OTKdStringHelper.changeHis());
    }

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        // pkId stays 0 when the parameter is absent, and getBillHistory treats 0 as no change
        // bill; a non-numeric value throws NumberFormatException.
        long pkId = 0;
        Object pkIdObject = this.getView().getFormShowParameter().getCustomParam("pkId");
        if (pkIdObject != null) {
            pkId = Long.parseLong(pkIdObject.toString());
        }
        String id = (String) this.getView().getFormShowParameter().getCustomParam("id");
        List<DynamicObject> list = new ArrayList<>(2);
        DynamicObject sourceDy = getBillHistory(id, pkId, list);
        // setCardEntry needs a source bill because it always adds a source row last.
        if (sourceDy != null) {
            setCardEntry(sourceDy, list);
        }
    }

    private void setCardEntry(DynamicObject sourceDy, List<DynamicObject> billHistoryList) {
        for (int i = 0; i < billHistoryList.size(); i++) {
            // Labels count down from the list size: two entries give change 2 then change 1, and
            // the single pkId entry gives change 1, followed by the source row.
            int changeCount = billHistoryList.size() - i;
            int rowIndex = this.getModel().createNewEntryRow("entryentity");
            setValue(OTKdStringHelper.change(changeCount), billHistoryList.get(i), rowIndex);

        }
        int rowIndex = this.getModel().createNewEntryRow("entryentity");
        setValue(OTKdStringHelper.source(), sourceDy, rowIndex);

    }

    private void setValue(String changeNum, DynamicObject dy, int rowIndex) {
        this.getModel().setValue("changenum", changeNum, rowIndex);
        String applyType = dy.getString("applytyperadio");
        boolean isChange = dy.getBoolean("ischange");
        // The change marker appears only for ischange bills, and the for-others marker only when
        // applytyperadio equals the OTHER code; otherwise each is an empty string passed to
        // otName.
        String oriOrChangeStr = isChange ?
                ResManager.loadKDString("变更", "MobOTHisPlugin_1", "wtc-wtom-formplugin", new Object[0]) : "";
        String applyTypeOther = BillApplyTypeEnum.OTHER.getCode().equals(applyType) ?
                ResManager.loadKDString("为他人申请", "MobOTHisPlugin_0", "wtc-wtom-formplugin", new Object[0]) : "";
        this.getModel().setValue("changetitle", OTKdStringHelper.otName(dy.getString("personid.name"), applyTypeOther, oriOrChangeStr), rowIndex);
        String sdate = WTCDateUtils.date2Str(dy.getDate("startdate"), "yyyy-MM-dd");
        this.getModel().setValue("startdate", sdate, rowIndex);
        String edate = WTCDateUtils.date2Str(dy.getDate("enddate"), "yyyy-MM-dd");
        this.getModel().setValue("enddate", edate, rowIndex);
        this.getModel().setValue("totaltime", dy.getString("vatimetext"), rowIndex);
        String applydate = WTCDateUtils.date2Str(dy.getDate("submitdate"), "yyyy-MM-dd");
        this.getModel().setValue("submitdate", applydate, rowIndex);
    }

    private DynamicObject getBillHistory(String id, Long pkId, List<DynamicObject> list) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtom_overtimeapplybill");
        // An id parameter takes priority: that bill becomes the source, the list stays empty, and
        // only the source row is shown.
        if (HRStringUtils.isNotEmpty(id)) {
            return helper.queryOne(Long.parseLong(id));
        } else if (pkId != null && pkId != 0L) {
            DynamicObject otDy = helper.queryOne(pkId);
            if (otDy != null) {
                list.add(otDy);
                // parent holds the source bill's id; if that bill cannot be loaded the method
                // returns null, although the list already holds the change bill.
                long parentId = otDy.getLong("parent");
                DynamicObject source = helper.queryOne(parentId);
                if (source != null) {
                    return source;
                }
            }
        }

        return null;
    }
}
