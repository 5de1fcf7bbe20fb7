/*
 * Drives a mobile overtime application form with two entry modes: a segmented card entry
 * "sdentry", with start, end and type per row, and a long card entry "scentry", with a date, a
 * type and a duration per row. Clicks on icons and panels open confirmations or floating pickers,
 * and their answers come back through confirmCallBack and closedCallBack, which write into the
 * model through the shared MobOverworkBusiness instance. propertyChanged recomputes entry rows,
 * totals and the reason-required marker as fields change. Switching organization runs in order:
 * cancelled F7, confirmation, org list page, then the "orgchange" callback, which sets a
 * page-cache marker before setting "org" so the resulting property change clears person and
 * entries. Save and submit validate the entries first and then open a detail page.
 */
package kd.wtc.wtom.fromplugin.mob.workover;

import java.time.LocalDate;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.Vector;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.bill.BillUnifyService;
import kd.wtc.wtbs.business.mobile.BillContainerService;
import kd.wtc.wtbs.business.mobile.ComComponentsHelper;
import kd.wtc.wtbs.business.mobile.MobileCommonServiceHelper;
import kd.wtc.wtbs.common.components.TypeSelCusStyleEnum;
import kd.wtc.wtbs.common.model.bill.BillCheckResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtom.business.OTBillHelper;
import kd.wtc.wtom.business.mob.MobOverworkBusiness;
import kd.wtc.wtom.business.web.OTApplyBillCommonService;
import kd.wtc.wtom.common.constants.OTCheckTypeEnum;
import kd.wtc.wtom.common.constants.OtApplyTypeEnum;
import kd.wtc.wtom.fromplugin.web.otapplybill.OTApplyBillScCommon;
import kd.wtc.wtom.fromplugin.web.otapplybill.OTApplyBillSdCommon;

import org.apache.commons.collections.CollectionUtils;

/**
 * 加班申请单，批量申请
 */
public class ApplyOverTimeOtherPlugin extends AbstractMobFormPlugin implements BeforeF7SelectListener {

    private static final Log logger = LogFactory.getLog(ApplyOverTimeOtherPlugin.class);
    /**
     * 标准单值变更
     * */
    private boolean standardDutyDateChange = false;
    /**
     * Singleton helper that every handler in this class uses to read and write the view, recompute
     * totals and open pages, so all handlers act on the same form state.
     */
    private MobOverworkBusiness overworkBusiness = MobOverworkBusiness.getInstance();
    private static final String KEY_MTOOLBARAP = "mtoolbarap";

    /**
     * Runs the shared mobile pre-open handling after the base class so this form is prepared like
     * other mobile bill forms.
     */
    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        MobileCommonServiceHelper.getInstance().preOpenForm(args);

    }


    /**
     * Each clickable vector and container is registered here so its key reaches click(). The org
     * field gets a before-F7 listener so that beforeF7Select can intercept it instead of opening
     * the default selector.
     */
    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        Vector vectorSeg = this.getControl("vectorap_seg");
        vectorSeg.addClickListener(this);

        Vector vectorLong = this.getControl("vectorap_long");
        vectorLong.addClickListener(this);

        Container container = this.getControl("addentryflex");
        container.addClickListener(this);

        Container vectorapdate = this.getControl("flexpanelapdate");
        vectorapdate.addClickListener(this);

        Container containerType = this.getControl("cardentryflextype");
        containerType.addClickListener(this);

        Container containerTypeLong = this.getControl("cardentryflextype_long");
        containerTypeLong.addClickListener(this);

        Container flexpeople = this.getControl("selectpersonflex");
        flexpeople.addClickListener(this);

        BasedataEdit orgEdit = this.getView().getControl("org");
        orgEdit.addBeforeF7SelectListener(this);

    }

    /**
     * The org selector never opens directly. The "_otherFilters_" custom parameter is saved to the
     * page cache as a string, the user is asked to confirm, and the event is cancelled. On Yes,
     * confirmCallBack reads the cached filters back to build the org list page.
     */
    @Override
    public void beforeF7Select(final BeforeF7SelectEvent beforeF7SelectEvent) {
        final FormShowParameter formShowParameter = beforeF7SelectEvent.getFormShowParameter();
        Object otherFilters = formShowParameter.getCustomParams().get("_otherFilters_");
        this.getView().getPageCache().put("otherFilters",otherFilters.toString());
        final ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("changeOrg", this);
        this.getView().showConfirm(ResManager.loadKDString("组织切换，将清除单据信息，是否确认切换？", "ApplyOverTimeBillPlugin_8", "wtc-wtom-formplugin", new Object[0]),
            MessageBoxOptions.OKCancel, confirmCallBackListener);
        beforeF7SelectEvent.setCancel(true);
    }


    /**
     * Dispatches on the key of the control that raised the click. Each branch either asks for
     * confirmation or opens a picker whose result returns through a callback id handled later in
     * this class.
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        switch (key) {

            // Deletion is not done here. The confirm callback id matches the control key, so
            // confirmCallBack knows which entry mode to delete from once the user answers Yes.
            case "vectorap_seg":
                ConfirmCallBackListener confirmCallBackListener =
                        new ConfirmCallBackListener("vectorap_seg", this);
                this.getView().showConfirm(ResManager.loadKDString("确认删除当前加班？", "ApplyOverTimeBillPlugin_0", "wtc-wtom-formplugin", new Object[0]),
                        MessageBoxOptions.OKCancel, confirmCallBackListener);
                break;

            case "vectorap_long":
                ConfirmCallBackListener confirmCallBackListenerlong =
                        new ConfirmCallBackListener("vectorap_long", this);
                this.getView().showConfirm(ResManager.loadKDString("确认删除当前加班？", "ApplyOverTimeBillPlugin_0", "wtc-wtom-formplugin", new Object[0]),
                        MessageBoxOptions.OKCancel, confirmCallBackListenerlong);
                break;

            // Stops at ten segmented rows before adding another one. Each click adds exactly one
            // row and then refreshes the "_seg" card headers so the new row's header is drawn.
            case "addentryflex":
                if (checkEntitySize()) {
                    this.getView().showTipNotification(
                            ResManager.loadKDString("每次最多添加10条数据", "ApplyOverTimeBillPlugin_1", "wtc-wtom-formplugin", new Object[0]));
                    return;
                }
                this.getView().getModel().batchCreateNewEntryRow("sdentry", 1);
                overworkBusiness.showEntryCardHeader(this.getView(), "_seg");
                break;

            case "flexpanelapdate":
                openMultiSelectDate();
                break;


            // A type can only be chosen once a person is set. The focused row of the segmented
            // card entry defaults to -1 when the control or its state is absent. The date picked
            // from that row, when there is one, is the only date used to narrow the overtime type
            // query.
            case "cardentryflextype": {

                if(this.getModel().getValue("attfile") == null){
                    this.getView().showTipNotification(
                            ResManager.loadKDString("请选择人员", "ApplyOverTimeBillPlugin_2", "wtc-wtom-formplugin", new Object[0]));
                    return;
                }
                CardEntry cardEntry = this.getView()
                        .getControl(OtApplyTypeEnum.OT_SD.getCode());
                int focusRow = -1;
                if (cardEntry != null && cardEntry.getEntryState() != null) {
                    focusRow = cardEntry.getEntryState().getFocusRow();
                }
                LocalDate localDate = OTApplyBillCommonService.getInstance().selectedEntryTime(
                        getView().getModel().getDataEntity(true), focusRow);
                Set<LocalDate> queryDate = new HashSet<>(16);
                if (localDate != null) {
                    queryDate.add(localDate);
                }
                List<Map<String, String>> params = overworkBusiness.queryOverworkType(this.getView(), queryDate, focusRow);
                // With no types to offer, the picker is not opened and a tip is shown instead.
                if (params.isEmpty()) {
                    this.getView().showTipNotification(
                            ResManager.loadKDString("无加班类型数据", "ApplyOverTimeBillPlugin_3", "wtc-wtom-formplugin", new Object[0]));
                    return;
                }
                ComComponentsHelper.getInstance().openTypePage(this.getView(),
                        ResManager.loadKDString("请选择", "ApplyOverTimeBillPlugin_4", "wtc-wtom-formplugin", new Object[0]),
                        TypeSelCusStyleEnum.OT.getEvent(), params, new CloseCallBack(this, "callback_ottype"));

            }
            break;
           // Same flow as the segmented branch, but it reads the focused row from the long card
           // entry. The picker result comes back under the same "callback_ottype" id, so
           // closedCallBack sets the type the same way for both modes.
           case "cardentryflextype_long":

               if (this.getModel().getValue("attfile") == null) {
                   this.getView().showTipNotification(
                       ResManager.loadKDString("请选择人员", "ApplyOverTimeBillPlugin_2", "wtc-wtom-formplugin", new Object[0]));
                   return;
               }
               CardEntry cardEntrySc = this.getView()
               .getControl(OtApplyTypeEnum.OT_SC.getCode());
                   int focusRowSc = -1;
               if (cardEntrySc != null && cardEntrySc.getEntryState() != null) {
                   focusRowSc = cardEntrySc.getEntryState().getFocusRow();
               }
               LocalDate localDateSc = OTApplyBillCommonService.getInstance().selectedEntryTime(
                   getView().getModel().getDataEntity(true), focusRowSc);
               Set<LocalDate> queryDateSc = new HashSet<>(16);
               if (localDateSc != null) {
                queryDateSc.add(localDateSc);
               }
               List<Map<String, String>> paramsLong = overworkBusiness.queryOverworkType(this.getView(), queryDateSc, focusRowSc);
               if (paramsLong.isEmpty()) {
                   this.getView().showTipNotification(
                       ResManager.loadKDString("无加班类型数据", "ApplyOverTimeBillPlugin_3", "wtc-wtom-formplugin", new Object[0]));
                   return;
               }
               ComComponentsHelper.getInstance().openTypePage(this.getView(),
                       ResManager.loadKDString("请选择加班类型", "ApplyOverTimeBillPlugin_5", "wtc-wtom-formplugin", new Object[0]),
                       TypeSelCusStyleEnum.OT.getEvent(), paramsLong, new CloseCallBack(this, "callback_ottype"));

                break;
            case "selectpersonflex":
             openSelectPerson();
            break;
            default:
                break;
        }
    }


    /**
     * True only when the segmented entry holds exactly ten rows. For example, nine rows gives
     * false and lets a tenth be added, while ten rows gives true and blocks the click.
     */
    private boolean checkEntitySize() {
        DynamicObjectCollection sdEntity = this.getModel().getEntryEntity("sdentry");
        if (sdEntity != null && sdEntity.size() == 10) {
           return true;
        }
        return false;
    }




    /**
     * Only a Yes answer acts. The callback id picks one of three branches: delete a segmented row,
     * delete a long row, or open the organization list.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        MessageBoxResult result = messageBoxClosedEvent.getResult();
        if (MessageBoxResult.Yes.equals(result) &&
                "vectorap_seg".equals(messageBoxClosedEvent.getCallBackId())) {
            // After the row is removed, the headers are renumbered and the segmented total time is
            // recomputed from the remaining rows.
            overworkBusiness.deleteEntry(this.getView(), "_seg");
            overworkBusiness.showEntryCardHeader(this.getView(), "_seg");
            overworkBusiness.setTotalTime(this.getView());
        }else if (MessageBoxResult.Yes.equals(result) &&
                "vectorap_long".equals(messageBoxClosedEvent.getCallBackId())) {
            // Deleting a long row returns a date string, which is passed on to adjust the total
            // date. The total time is then recomputed.
            String delDateStr  = overworkBusiness.deleteEntry(this.getView(), "_long");
            overworkBusiness.showEntryCardHeader(this.getView(), "_long");
            overworkBusiness.setTotalDate(this.getView(), delDateStr);
            overworkBusiness.setTotalTimeLong(this.getView());
        }else if (MessageBoxResult.Yes.equals(result) && "changeOrg".equals(messageBoxClosedEvent.getCallBackId())) {
            // Opens the mobile org list as a floating page. The filters saved in beforeF7Select
            // are turned into its custom parameters, and the chosen org comes back under
            // "orgchange".
            MobileFormShowParameter showParameter = new MobileFormShowParameter();
            showParameter.setLocate(false);
            showParameter.setDebugModel(false);
            showParameter.setFormId("bos_mobileorglist");
            showParameter.getOpenStyle().setNoSwitchFocus(false);
            showParameter.getOpenStyle().setShowType(ShowType.Floating);
            showParameter.getOpenStyle().setClientShowType(ShowType.Floating);

            CloseCallBack closeCallBack = new CloseCallBack(this,"orgchange");
            showParameter.setCloseCallBack(closeCallBack);
            showParameter.setCaption(ResManager.loadKDString("考勤管理组织", "ApplyOverTimeBillPlugin_9", "wtc-wtom-formplugin", new Object[0]));
            showParameter.setShowTitle(true);
            showParameter.setShowClose(true);

            String otherFilters = this.getView().getPageCache().get("otherFilters");
            showParameter.setCustomParams(MobileCommonServiceHelper.getInstance().generateMobOrgSelectParam(otherFilters));
            this.getView().showForm(showParameter);
        }
    }

    @Override
    public void afterBindData(EventObject eventObject) {

        // A bill counts as new only when the form opened in add-new status and has no id yet,
        // either null or 0. Any other bill is re-initialised for its stored apply type.
        Long id = (Long) this.getModel().getValue("id");
        boolean isNew = this.getView().getFormShowParameter().getStatus() == OperationStatus.ADDNEW
                && (id == null || id == 0L);
        if (!isNew) {
            overworkBusiness.initApplyType(this.getView());
            String value = (String)this.getView().getModel().getValue("otapplytype");
            // Apply type "1" restores the segmented total. Any other value restores the long total
            // and the selected overtime dates and hides one more panel.
            if(HRStringUtils.equals(value, "1")){
                overworkBusiness.setTotalTime(this.getView());
                this.getView().setVisible(Boolean.FALSE, new String[]{"labelapsel"});
            }
            else{
                overworkBusiness.setTotalTimeLong(this.getView());
                overworkBusiness.setSelectedoverdate(this.getView());
                this.getView().setVisible(Boolean.FALSE, new String[]{"labelapsel"});
                this.getView().setVisible(Boolean.FALSE, new String[]{"flexpanelap71"});
            }
        }
        // The radio is set in code on every bind. Clearing the data-changed flag afterwards keeps
        // these programmatic sets from marking the bill as modified.
        this.getModel().setValue("applytyperadio", 1);
        this.getModel().setDataChanged(false);

        // 从工作流打开时，不允许切换人员
        if(BillCommonService.getInstance().sourceWF(getView())){
            // When the form is opened from a workflow, person selection is disabled and the person
            // panel is hidden, so the applicant cannot be changed.
            logger.info("ApplyOverTimeOtherPlugin from wf ");
            this.getView().setEnable(Boolean.FALSE, new String[]{"selectpersonflex","flexpanelap8"});
            this.getView().setVisible(Boolean.FALSE, new String[]{"flexpeople"});
        }
    }

    @Override
    public void afterCreateNewData(EventObject eventObject) {
        // Person selection and apply type are initialised only when the bill number is empty, that
        // is, for a bill that has not yet been numbered.
        super.afterCreateNewData(eventObject);
        final String value = (String)this.getView().getModel().getValue("billno");
        if(value.isEmpty()){
            overworkBusiness.initOverworkPersonseleOther(this.getView());
            overworkBusiness.initApplyType(this.getView());
        }


    }



    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        // Dispatches on the changed field name. The row index comes from the first change in the
        // set and is -1 for a change outside an entry row.
        String name = args.getProperty().getName();
        Integer changeIndex = getRowIndex(args);
        OTApplyBillScCommon otApplyBillScCommon = new OTApplyBillScCommon();
        switch (name) {
            case "otapplytype":
                // Switching the apply mode re-initialises the mode-dependent layout and blanks the
                // total time label.
                overworkBusiness.initApplyType(this.getView());
                Label totalTime =  this.getView().getControl("totaltime");
                totalTime.setText("");
                break;
            case "otstartdate":

            // Start date, end date and segmented type fall through to the same handling. If
            // setTypeAfterChoseDate reports that it changed the type, handling stops here.
            case "otenddate":
            case "sdottype":
                boolean typeChange =
                        OTApplyBillCommonService.getInstance().setTypeAfterChoseDate(getView(), changeIndex);
                if (typeChange) {
                    break;
                }
                // The flag stays true only while dutyInfoChange runs for this edit. Any
                // "otdutydate" change raised during that call is then skipped by the branch below,
                // so the row is not recomputed a second time.
                standardDutyDateChange = true;
                dutyInfoChange(args);
                standardDutyDateChange = false;
                break;
            case "otdutydate":
                // Set only while a start, end or type edit is being handled, in which case that
                // edit's own recomputation already covers this row.
                if (standardDutyDateChange) {
                    // otstartdate改变
                    break;
                }
                dutyInfoChange(args);
                break;

            // For "scottype", the reason check runs before the row-index test. A row index of -1
            // then ends handling without recomputing the long entry.
            case "otdate":
            case "scottype":
            case "otdtime":
                if(name.equals("scottype")){
                    checkReason(changeIndex, "long");
                }
                if (changeIndex == -1) {
                    return;
                }
                // A duration under 60 stops recomputation and shows a tip. The value -1 is exempt:
                // checkTotime returns false for it.
                if(name.equals("otdtime") && checkTotime(changeIndex)){
                    this.getView().showTipNotification(
                            ResManager.loadKDString("申请时长不能为0", "ApplyOverTimeBillPlugin_6", "wtc-wtom-formplugin", new Object[0]));
                    return;
                }
                // The row's values are reset first, then its time pair and type are rebuilt. Only
                // after that is the long total recomputed from all rows.
                otApplyBillScCommon.resetScEntryVal(changeIndex, this.getView(), this.getModel());
                otApplyBillScCommon.changeScEntryTimePairAndOtType(changeIndex, this.getView(), this.getModel());
                overworkBusiness.setTotalTimeLong(this.getView());
                break;


            // Clearing the person does nothing here. A new person reloads attendance data, shows
            // the person info and empties the existing entries.
            case "attfile":
                // 人员变化时，查询考勤档案数据
                if(this.getModel().getValue("attfile") == null){
                    return;
                }
                overworkBusiness.handleChangeAttFile(this.getView());
                this.setPersonInfo();
                // 切换人员，交叉的申请信息清空
                overworkBusiness.cleanEntity(this.getView());
                break;
            case "org":
                // Acts only when the "org" marker was set by the "orgchange" callback. It clears
                // person, person F7 and person id, shows the person selection panel, empties the
                // entries and then removes the marker, so an org change from any other path leaves
                // the bill as it is.
                if(getPageCache().get("org") != null){
                    this.getModel().setValue("attfile",null);
                    this.getModel().setValue("attfilebasef7",null);
                    this.getModel().setValue("personid",null);
                    this.getView().setVisible(Boolean.TRUE,new String[]{"flexpanelapsel"});
                    // 切换组织，交叉的申请信息清空
                    overworkBusiness.cleanEntity(this.getView());
                    getPageCache().put("org",null);
                }
                break;
            default:
                break;
        }

    }


    private void dutyInfoChange(PropertyChangedArgs args) {
        // Works only on an entry row. It resets the segmented row, rebuilds its time pair and type
        // from the change, recomputes the segmented total and then rechecks whether that row needs
        // a reason.
        Integer changeIndex = getRowIndex(args);
        if (changeIndex == -1) {
            return;
        }
        OTApplyBillSdCommon otApplyBillSdCommon = new OTApplyBillSdCommon();
        otApplyBillSdCommon.resetSdEntryVal(changeIndex, this.getView(), this.getModel());
        otApplyBillSdCommon.changeSdEntryTimePairAndOtType(args, this.getView(), this.getModel());
        overworkBusiness.setTotalTime(this.getView());
        checkReason(changeIndex, "msg");
    }

    private void setPersonInfo() {
        // Shows person info only when a person is set. In that case the data-changed flag is
        // cleared, so loading the person is not treated as an edit.
        DynamicObject attfile = this.getModel().getDataEntity().getDynamicObject("attfile");
        logger.info("ApplyOverTimeBillPlugin.setPersonInfo start :{}",attfile);
        if(attfile == null){
            this.getView().setVisible(Boolean.FALSE, new String[]{"personinfo"});
        }
        else {
            this.getView().setVisible(Boolean.TRUE, new String[]{"personinfo"});
            this.getModel().setDataChanged(false);
        }
        logger.info("ApplyOverTimeBillPlugin.setPersonInfo end attfile:{}", attfile);
    }


    private  boolean checkTotime(int changeIndex){
        // The value -1 counts as no duration and returns false. Otherwise anything under 60
        // returns true: 30 gives true, while 60 gives false.
        long otDuration = (Integer) this.getModel().getValue("otdtime",changeIndex);
        if(otDuration == -1){
            return false;
        }
        return otDuration < 60L;
    }
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate source = (FormOperate)args.getSource();
        String operateKey = source.getOperateKey();
        switch (operateKey) {
            case "submit":
            case "save":
                String value = (String)this.getModel().getValue("otapplytype");
                if(HRStringUtils.equals(value, OtApplyTypeEnum.OT_SD.getNum())){
                    DynamicObjectCollection sdEntry = this.getModel().getEntryEntity("sdentry");
                    for (DynamicObject dynamicObject : sdEntry) {
                        // A row fails only when all three fields are empty. A row with just a type
                        // set, or just a start date, passes this check.
                        boolean info = dynamicObject == null || ((dynamicObject.get("sdottype") == null)
                                && (dynamicObject.get("otstartdate") == null) && (dynamicObject.get("otenddate") == null));
                        if (info) {
                            this.getView().showErrorNotification(
                                    ResManager.loadKDString("加班信息不能为空。", "ApplyOverTimeBillPlugin_7", "wtc-wtom-formplugin", new Object[0]));
                            args.setCancel(true);
                            return;
                        }
                    }
                }
                else if(HRStringUtils.equals(value, OtApplyTypeEnum.OT_SC.getNum())){
                    DynamicObjectCollection scEntry = this.getModel().getEntryEntity("scentry");
                    if (scEntry == null || scEntry.size() == 0) {
                        this.getView().showErrorNotification(
                                ResManager.loadKDString("加班信息不能为空。", "ApplyOverTimeBillPlugin_11", "wtc-wtom-formplugin", new Object[0]));
                        args.setCancel(true);
                        return;
                    }
                }
                // Reached only when validation passes. It sets the user id on the operation's
                // options before save or submit runs.
                BillUnifyService.setOptionUserId(this.getView(), source.getOption());
                break;
            default:
                break;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        FormOperate source = (FormOperate)args.getSource();
        String operateKey = source.getOperateKey();
        // Entry add and delete operations refresh the card headers for the mode named after the
        // first underscore. For example, "newentry_seg" gives the suffix "_seg" and
        // "deleteentry_long" gives "_long".
        if (operateKey.startsWith("newentry_") || operateKey.startsWith("deleteentry")) {
            String suffix = "_" + operateKey.split("_")[1];
            overworkBusiness.showEntryCardHeader(this.getView(), suffix);
        }
        else if (HRStringUtils.equals("submit",operateKey)){
            OperationResult operationResult = args.getOperationResult();
            // On a successful submit, the platform message is suppressed, the submitted-detail
            // page is opened and this form is closed.
            if (operationResult.isSuccess()) {
                operationResult.setShowMessage(false);
                overworkBusiness.openSubmitPage(getView(), "wtom_otapplyotherdetail");
                getView().close();
            }
        }
        else if (HRStringUtils.equals("save",operateKey)){
            OperationResult operationResult = args.getOperationResult();
            // On a successful save, the platform message is suppressed and the detail page is
            // opened for the saved id, with the current user id passed as "personid_cache".
            if (operationResult.isSuccess()) {
                operationResult.setShowMessage(false);
                Map<String, Object> param = new HashMap<>(16);
                param.put("personid_cache",BillUnifyService.getUserId(this.getView()));
                BillContainerService.getInstance().OpenDetailPageOfSave(getView(),"wtom_otapplyotherdetail", this.getModel().getDataEntity().getLong("id"), param);
            }
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        String actionId = event.getActionId();
        switch (actionId) {
            // 加班类型回调
            case "callback_ottype":
                Map<String, String> returnData = (Map<String, String>)event.getReturnData();
                overworkBusiness.setOtType(this.getView(), returnData);

                break;
            // 日期选择的回调
            case "callback_selectdate":
                // The selected date strings replace the long entry's dates, and the long total is
                // recomputed from them.
                List<String> selectDates = (List<String>)event.getReturnData();
                overworkBusiness.setSelectDates(this.getView(), selectDates);
                overworkBusiness.setTotalTimeLong(this.getView());
                break;

            case "back_personid":
                // A null result, meaning the person picker closed without a choice, leaves the
                // current person unchanged.
                if (null != event.getReturnData()) {
                    Map<String, String> personData = (Map<String, String>) event.getReturnData();
                    overworkBusiness.setPersonName(this.getView(), personData);
                }
                break;
            case "sumbitSuc":
                logger.info("vaapply callback return");
                // Reloads the bill after the submit-success page returns.
                this.getView().invokeOperation("refresh");
                break;

            case "orgchange":
                logger.info("vaapply callback return");
                // A null or empty selection means the org list was closed without a choice, so the
                // organization stays as it is.
                ListSelectedRowCollection selectedRows = (ListSelectedRowCollection)event.getReturnData();
                // 组织选择页面直接关闭时不切换组织
                if (selectedRows == null || selectedRows.size() == 0) {
                    break;
                }
                // The marker must be in the page cache before "org" is set, because
                // propertyChanged for "org" clears person and entries only when it finds the
                // marker. The first selected row's primary key becomes the new org.
                getPageCache().put("org","org");
                this.getModel().setValue("org",selectedRows.get(0).getPrimaryKeyValue());

                break;
            default:
                break;
        }
    }

    /**
     *描述：加班日期选择页面打开
     */
    private void openMultiSelectDate() {
        // When the helper reports several periods in one day, it has already shown its tip and the
        // date page is not opened.
        if (overworkBusiness.showTipMultiPeriodInOneDay(this.getView())) {
            return;
        }
        MobileFormShowParameter showParameter = new MobileFormShowParameter();
        showParameter.setCloseCallBack(new CloseCallBack(this, "callback_selectdate"));
        showParameter.getOpenStyle().setShowType(ShowType.Floating);
        showParameter.setFormId("wtom_overtimedate");
        //多次进入上次选择的日期，如果本次取消选择，上次也不会影响
        List<String> params = overworkBusiness.getSelectedDateList(this.getView());
        // Earlier choices are passed as "chooseDate" only when there are some. The dates are
        // written back only in the "callback_selectdate" branch, so closing the page without
        // choosing leaves them unchanged.
        if (CollectionUtils.isNotEmpty(params)) {
            showParameter.setCustomParam("chooseDate", params);
        }
        this.getView().showForm(showParameter);
    }

    /**
     * 选择人员
     */

    private void openSelectPerson() {
        // Opens the person picker with apply type "1". The chosen person returns under
        // "back_personid".
        MobileFormShowParameter showParameter = new MobileFormShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.Floating);
        showParameter.setFormId("wtbs_selectperson");
        showParameter.setCustomParam("applytype", "1");
        showParameter.setCloseCallBack(new CloseCallBack(this, "back_personid"));
        this.getView().showForm(showParameter);
    }

    private static int getRowIndex(PropertyChangedArgs args) {
        // Reads only the first change in the set, so it relies on that set having at least one
        // element.
        ChangeData[] changeSet = args.getChangeSet();
        ChangeData changeData = changeSet[0];
        return changeData.getRowIndex();
    }

    private void checkReason(Integer changeIndex, String flag) {
        // Builds the authorization attributes for the attendance file F7, using this form's auth
        // app id, the "attfilebasef7" field and this form's entity id. It then checks the reason
        // rule for the given row.
        UnifyBillApplyAttr unifyBillApplyAttr = new UnifyBillApplyAttr();
        unifyBillApplyAttr.setAttFileF7AuthAppId(BillCommonService.getInstance().getAuthAppIdForFormPlugin(getView()));
        unifyBillApplyAttr.setAttFileAuthField("attfilebasef7");
        unifyBillApplyAttr.setAttFileF7AuthEntity(getView().getEntityId());
        OTBillHelper otBillHelper =
            new OTBillHelper(this.getModel().getDataEntity(true), changeIndex, unifyBillApplyAttr);
        BillCheckResult result = otBillHelper.checkEntry(OTCheckTypeEnum.REASON,
            this.getModel().getDataEntity(), changeIndex);
        if(!result.isVerifyResult()){
            // On failure, flag "long" marks "otreson" as required and shows the long row's
            // required marker. Any other flag does the same with "otresond" and the segmented
            // entry.
            if("long".equals(flag)){
                FieldEdit fieldEdit = getView().getControl("otreson");
                fieldEdit.setMustInput(true);
                CardEntry cardEntry = this.getView().getControl("scentry");
                cardEntry.setChildVisible(true,changeIndex,new String[]{"isrequiredlong"});
            }else {
                FieldEdit fieldEdit = getView().getControl("otresond");
                fieldEdit.setMustInput(true);
                CardEntry cardEntry = this.getView().getControl("sdentry");
                cardEntry.setChildVisible(true,changeIndex,new String[]{"isrequiredmsg"});
            }
        }else{
            // On success, only the row's required marker is hidden. The must-input setting made on
            // an earlier failure is not reset here.
            if("long".equals(flag)){
                CardEntry cardEntry = this.getView().getControl("scentry");
                cardEntry.setChildVisible(false,changeIndex,new String[]{"isrequiredlong"});
            }else {
                CardEntry cardEntry = this.getView().getControl("sdentry");
                cardEntry.setChildVisible(false,changeIndex,new String[]{"isrequiredmsg"});
            }
        }
    }
}
