/*
 * Backs the embedded list of a bill's change chain, which the change edit form opens in its
 * "otflex" container. It removes the main-org and custom filters, so only the filter passed in by
 * the opener narrows the rows. Row labels come from OtApplyBillChangeListProvider. Clicking a bill
 * number opens that bill read-only in a new main tab, on the form that matches its kind.
 */
package kd.wtc.wtom.fromplugin.web.otapplybill;

import com.google.common.collect.Lists;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillList;
import kd.wtc.wtbs.business.bill.BillUnifyKDStringHelper;

/**
 * @Title: OtApplyBillChangeList
 * @Description:加班变更
 */
public class OtApplyBillChangeList extends HRCoreBaseBillList {
    @Override
    public void setFilter(SetFilterEvent event) {
        super.setFilter(event);
        event.setMainOrgQFilter(null);
        event.setCustomQFilters(Lists.newArrayList());
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        args.setListDataProvider(new OtApplyBillChangeListProvider());
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // Default hyperlink handling is cancelled, and the bill is opened by hand below.
        args.setCancel(true);
        BillListHyperLinkClickEvent billListHyperLinkClickEvent = (BillListHyperLinkClickEvent) args.getHyperLinkClickEvent();
        // The list is hosted in a parent bill view; without one, nothing opens.
        IFormView parentView = this.getView().getViewNoPlugin(this.getView().getFormShowParameter().getParentPageId());
        if (parentView == null) {
            return;
        }
        String rootPageId = parentView.getFormShowParameter().getRootPageId();
        String appId = parentView.getFormShowParameter().getAppId();
        // Copies the parent's root page and app ids, so the opened bill belongs to the same app
        // context.
        this.getView().getFormShowParameter().setRootPageId(rootPageId);
        this.getView().getFormShowParameter().setAppId(appId);
        Object primaryKeyValue = billListHyperLinkClickEvent.getCurrentRow().getPrimaryKeyValue();
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtom_overtimeapplybill");
        DynamicObject billDy = helper.queryOne(primaryKeyValue);
        if (billDy == null) {
            return;
        }
        BillShowParameter showParameter = new BillShowParameter();
        showParameter.setPkId(primaryKeyValue);
        showParameter.setStatus(OperationStatus.VIEW);
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // Form choice: a change with apply type "0" opens "wtom_otselfbillchange", and any other
        // change opens "wtom_otbillchange"; a non-change with "0" opens "wtom_otbillself", and any
        // other non-change opens "wtom_overtimeapplybill".
        if (billDy.getBoolean("ischange")) {
            if ("0".equals(billDy.getString("applytyperadio"))) {
                showParameter.setFormId("wtom_otselfbillchange");
            } else {
                showParameter.setFormId("wtom_otbillchange");
            }
        } else {
            if ("0".equals(billDy.getString("applytyperadio"))) {
                showParameter.setFormId("wtom_otbillself");
            } else {
                showParameter.setFormId("wtom_overtimeapplybill");
            }
        }
        String curBillNo = billDy.getString("billno");
        String billNo = (String) this.getView().getFormShowParameter().getCustomParam("billno");
        // Clicking the bill that hosts this list shows a repeat notice instead of opening it
        // again.
        if (HRStringUtils.equals(curBillNo, billNo)) {
            this.getView().showTipNotification(BillUnifyKDStringHelper.repeat(curBillNo));
            args.setCancel(true);
            return;
        }
        String hasRight = (String) parentView.getFormShowParameter().getCustomParam("wtcbill_hasright");
        String hasRight2 = (String) this.getView().getFormShowParameter().getCustomParam("wtcbill_hasright");
        // A "1" right flag on either the parent or this list is passed on and forces view status
        // with rights granted.
        if (HRStringUtils.equals("1", hasRight) || HRStringUtils.equals("1", hasRight2)) {
            showParameter.setCustomParam("wtcbill_hasright", "1");
            showParameter.setBillStatus(BillOperationStatus.VIEW);
            showParameter.setStatus(OperationStatus.VIEW);
            showParameter.setHasRight(true);
        }
        showParameter.setCustomParam("billopenfrom", parentView.getFormShowParameter().getCustomParam("billopenfrom"));
        this.getView().showForm(showParameter);
    }
}
