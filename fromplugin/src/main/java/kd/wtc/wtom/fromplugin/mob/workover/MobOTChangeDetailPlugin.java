/*
 * Drives the mobile detail view of an overtime change bill. preOpenForm works out which bill to
 * open. beforeBindData fills the entry compensation types, folds the two time-detail card entries
 * to their first row, and decides from the bill status and its creator which button groups show.
 * click expands or folds those rows, or opens the history form. The operation hooks record submit
 * info and turn the modify operation into opening an edit page. After a successful delete, submit
 * or unsubmit they move to the source, success or detail page.
 */
package kd.wtc.wtom.fromplugin.mob.workover;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.bill.BillUnifyService;
import kd.wtc.wtbs.business.mobile.BillContainerService;
import kd.wtc.wtbs.business.mobile.MobileCommonServiceHelper;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import kd.wtc.wtom.business.OTKdStringHelper;
import kd.wtc.wtom.business.mob.MobOTChangeService;
import kd.wtc.wtom.business.web.OTApplyBillCommonService;

public class MobOTChangeDetailPlugin extends AbstractMobFormPlugin {
    @Override
    public void preOpenForm(PreOpenFormEventArgs evt) {
        super.preOpenForm(evt);
        MobileBillShowParameter formShowParameter = (MobileBillShowParameter)evt.getFormShowParameter();
        // 未指定单据ID时，按业务主键以查看状态打开。
        if (formShowParameter.getPkId() == null && formShowParameter.getCustomParam("businessKey") != null) {
            // Casting an Object with (long) casts it to Long and then unboxes it, so businessKey
            // must arrive here as a Long object. The VIEW status makes a form opened this way open
            // in view mode.
            long pkId = (long) formShowParameter.getCustomParam("businessKey");
            formShowParameter.setPkId(pkId);
            formShowParameter.setBillStatus(BillOperationStatus.VIEW);
        }
        formShowParameter.setCaption(OTKdStringHelper.changeApply());
        MobileCommonServiceHelper.getInstance().preOpenForm(evt);
    }

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        getView().setVisible(Boolean.TRUE, "flexpanelap");
        MobOTChangeService instance = MobOTChangeService.getInstance();
        instance.setChangeDetailTitleInfo(getView());
        instance.setOtBillInfo(getView(),"1");

        IDataModel model = this.getModel();
        // The setComType writes run between beginInit and endInit. Calling setDataChanged(false)
        // afterwards keeps these derived values from counting as user edits.
        model.beginInit();
        OTApplyBillCommonService commonInstance = OTApplyBillCommonService.getInstance();
        commonInstance.setComType(model, "scentry", "compentype");
        commonInstance.setComType(model, "sdentry", "compentyped");

        model.endInit();
        model.setDataChanged(false);
        DynamicObject dataEntity = this.getView().getModel().getDataEntity();
        DynamicObjectCollection cEntry = dataEntity.getDynamicObjectCollection("scentry");
        DynamicObjectCollection dEntry = dataEntity.getDynamicObjectCollection("sdentry");
        // With at most one detail row across both entries there is nothing to fold, so both
        // toggles are hidden. Otherwise the view starts folded: only paneldown (expand) shows, and
        // every row from index 1 on is hidden, which leaves row 0 of each entry. Example: 2
        // scentry rows plus 1 sdentry row give 3, so scentry row 1 is hidden and sdentry keeps its
        // only row.
        if (cEntry.size() + dEntry.size() <= 1) {
            getView().setVisible(Boolean.FALSE, "panelup");
            getView().setVisible(Boolean.FALSE, "paneldown");
        } else {
            getView().setVisible(Boolean.FALSE, "panelup");
            getView().setVisible(Boolean.TRUE, "paneldown");

            CardEntry scCardEntry = this.getView().getControl("scentry");
            CardEntry sdCardEntry = this.getView().getControl("sdentry");

            for(int index = 1; index < cEntry.size(); index++) {
                scCardEntry.setChildVisible(false, index, "sccardentryflex");
            }

            for(int index = 1; index < dEntry.size(); index++) {
                sdCardEntry.setChildVisible(false, index, "sdcardentryflex");
            }
        }
        //按钮权限控制
        // 状态控制：撤回、重新提交、删除、修改、
        String status = dataEntity.getString("billstatus");
        // showButton drives buttonflex and showUnSubmit drives unsubmitbuttonflex. Traced through
        // the branches, buttonflex stays visible only for status A or G, and unsubmitbuttonflex
        // only for D. Status C and any other status hide both.
        boolean showButton = true;
        boolean showUnSubmit = true;
        if (HRStringUtils.equals("C", status)) {
            // 审核成功 撤回、重新提交、删除、修改按钮均不可见
            showButton = false;
            showUnSubmit = false;
            getView().setEnable(Boolean.FALSE, "attachmentpanel");
        } else if (HRStringUtils.equals("D", status)) {
            // 审批中 删除、修改按钮不可见
            getView().setEnable(Boolean.FALSE, "attachmentpanel");
            showButton = false;
        } else if (HRStringUtils.equals("A", status)) {
            // 对（暂存状态）
            showUnSubmit = false;
        } else if (HRStringUtils.equals("G", status)) {
            // 对（驳回态）
            showUnSubmit = false;
        } else {
            // 其他状态，均不可用
            showButton = false;
            showUnSubmit = false;
        }
        // 权限控制，只能对创建人进行操作。
        long userId = RequestContext.get().getCurrUserId();
        DynamicObject creator = dataEntity.getDynamicObject("creator");
        if (userId != creator.getLong("id")) {
            showButton = false;
            showUnSubmit = false;
            getView().setEnable(Boolean.FALSE, "attachmentpanel");
        }
        getView().setVisible(showButton, "buttonflex");
        getView().setVisible(showUnSubmit, "unsubmitbuttonflex");
    }
    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        this.addClickListeners("panelup", "paneldown", "historyflex");
    }
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control)evt.getSource();
        String key = source.getKey();
        DynamicObjectCollection cEntry = this.getModel().getDataEntity(true).getDynamicObjectCollection("scentry");
        DynamicObjectCollection dEntry = this.getModel().getDataEntity(true).getDynamicObjectCollection("sdentry");
        CardEntry scCardEntry = this.getView().getControl("scentry");
        CardEntry sdCardEntry = this.getView().getControl("sdentry");
        // Both branches loop from index 1, so the first card of each entry stays visible. They
        // also swap panelup and paneldown so that only the control for the opposite action shows,
        // and flexdownup is visible only while the rows are expanded.
        if ("panelup".equals(key)) {
            // 收起事件
            for(int index = 1; index < cEntry.size(); index++) {
                scCardEntry.setChildVisible(false, index, "sccardentryflex");
            }

            for(int index = 1; index < dEntry.size(); index++) {
                sdCardEntry.setChildVisible(false, index, "sdcardentryflex");
            }

            this.getView().setVisible(Boolean.FALSE, "flexdownup");
            this.getView().setVisible(Boolean.TRUE, "paneldown");
            this.getView().setVisible(Boolean.FALSE, "panelup");
        } else if ("paneldown".equals(key)) {
            // 展开事件
            for(int index = 1; index < cEntry.size(); index++) {
                scCardEntry.setChildVisible(true, index, "sccardentryflex");
            }

            for(int index = 1; index < dEntry.size(); index++) {
                sdCardEntry.setChildVisible(true, index, "sdcardentryflex");
            }

            this.getView().setVisible(Boolean.TRUE, "flexdownup");
            this.getView().setVisible(Boolean.TRUE, "panelup");
            this.getView().setVisible(Boolean.FALSE, "paneldown");
        } else if ("historyflex".equals(key)) {
            MobileFormShowParameter showParameter = new MobileFormShowParameter();
            showParameter.setFormId("wtom_otmobhis");
            showParameter.getOpenStyle().setShowType(ShowType.Floating);

            // The history form receives this bill's own id under pkId.
            showParameter.setCustomParam("pkId", getModel().getDataEntity().getLong("id"));
            this.getView().showForm(showParameter);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        Object source = args.getSource();
        if (source instanceof FormOperate) {
            FormOperate formOperate = (FormOperate) source;
            String operateKey = formOperate.getOperateKey();
            if ("submit".equals(operateKey)) {
                MobOTChangeService.getInstance().setSubmitInfo(getModel());
            }  else if (HRStringUtils.equals("modify", operateKey)) {
                // 检查修改是否允许修改
                args.setCancel(true);
                if(!MobileCommonServiceHelper.getInstance().judgeAttFile(this.getView(),
                    BillTypeEnum.OVERTIMEBILL.getBillName())){
                    return;
                }
                MobileBillShowParameter formShowParameter = (MobileBillShowParameter)this.getView().getFormShowParameter();
                MobOTChangeService.getInstance()
                    .releaseMutexIfIsCurrentUser((Long)formShowParameter.getPkId(), formShowParameter.getFormId());
                modify();
            }
            // Reached for every FormOperate except a modify whose attendance-file check failed.
            BillUnifyService.setOptionUserId(this.getView(), formOperate.getOption());
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        // Each branch runs only when its operation succeeded; other keys and failed results leave
        // the page as it is.
        if ("delete".equals(operateKey) && operationResult.isSuccess()) {
            delete();
        } else if ("submit".equals(operateKey) && operationResult.isSuccess()) {
            BillContainerService.getInstance().openSuccessPage(getView(), OTKdStringHelper.otName()
                    , getView().getFormShowParameter().getFormId(), this.getModel().getDataEntity().getLong("id"));
        } else if ("unsubmit".equals(operateKey) && operationResult.isSuccess()) {
            // After a successful unsubmit the detail page is reopened for the same primary key,
            // with an empty parameter map.
            BillContainerService.getInstance().openDetailPage(this.getView(), this.getView().getFormShowParameter().getFormId()
                    , (Long) this.getModel().getDataEntity().getPkValue(), new HashMap<>());
        }
    }

    /**
     * 删除成功
     */
    private void delete() {
        BillContainerService.getInstance().returnSource(this.getView());
    }

    /**
     * 修改单据
     */
    private void modify() {
        // The edit page gets isAbnormal set to false and the user id under personid_cache.
        // detailToChange picks the target form id from the current view, and the bill id is passed
        // as the primary key.
        Map<String, Object> param = new HashMap<>(16);
        param.put("isAbnormal",Boolean.FALSE);
        param.put("personid_cache", BillUnifyService.getUserId(getView()));
        BillContainerService.getInstance().openEditPage(this.getView(),
            MobOTChangeService.getInstance().detailToChange(this.getView()),
            this.getModel().getDataEntity().getLong("id"), param);
    }
}
