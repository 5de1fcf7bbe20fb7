/*
 * Drives the mobile self-service overtime application form, which holds either segmented rows in
 * "sdentry" or long-cycle rows in "scentry", chosen by "otapplytype". Clicks on the registered
 * controls open confirm dialogs or popup forms, and their results return through confirmCallBack
 * and closedCallBack, which update rows, card headers and totals through MobOverworkBusiness.
 * Field edits in propertyChanged recompute row values through the Sd/Sc common helpers and refresh
 * the totals. Save and submit are checked in beforeDoOperation, and afterDoOperation opens a
 * detail or result page on success. The standardDutyDateChange field is the only mutable state; it
 * guards against handling the same edit twice.
 */
package kd.wtc.wtom.fromplugin.mob.workover;

import com.google.common.collect.Sets;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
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
import kd.bos.form.field.FieldEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.bill.BillStyleService;
import kd.wtc.wtbs.business.bill.BillUnifyService;
import kd.wtc.wtbs.business.mobile.BillContainerService;
import kd.wtc.wtbs.business.mobile.ComComponentsHelper;
import kd.wtc.wtbs.common.components.TypeSelCusStyleEnum;
import kd.wtc.wtbs.common.enums.CalendarChooseTypeEnum;
import kd.wtc.wtbs.common.enums.bill.BillApplyTypeEnum;
import kd.wtc.wtbs.common.enums.bill.BillOpenStyleEnum;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import kd.wtc.wtbs.common.model.bill.BillCheckResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtom.business.OTBillHelper;
import kd.wtc.wtom.business.OTBillStyleService;
import kd.wtc.wtom.business.mob.MobOverworkBusiness;
import kd.wtc.wtom.business.web.OTApplyBillCommonService;
import kd.wtc.wtom.common.constants.OTCheckTypeEnum;
import kd.wtc.wtom.common.constants.OtApplyTypeEnum;
import kd.wtc.wtom.fromplugin.web.otapplybill.OTApplyBillScCommon;
import kd.wtc.wtom.fromplugin.web.otapplybill.OTApplyBillSdCommon;

import org.apache.commons.collections.CollectionUtils;

public class ApplyOverTimeSelefPlugin extends AbstractMobFormPlugin {
    private static final Log logger = LogFactory.getLog(ApplyOverTimeSelefPlugin.class);
    /**
     * Obtained once per plugin instance and used for every row, header, total and popup-result
     * update below.
     */
    private final MobOverworkBusiness overworkBusiness = MobOverworkBusiness.getInstance();
    /**
     * Set true only while dutyInfoChange runs for an otstartdate, otenddate or sdottype change. An
     * "otdutydate" change that arrives while it is set skips dutyInfoChange, so the row is not
     * recomputed a second time.
     */
    private boolean standardDutyDateChange = false;
    private static final String KEY_MTOOLBARAP = "mtoolbarap";

    @Override
    public void registerListener(EventObject eventObject) {
        // Each key registered here has a matching case in click; getControl results are used
        // without a null check, so every key must exist on the form.
        super.registerListener(eventObject);
        Vector vector_seg_del = this.getControl("vectorap_seg");
        vector_seg_del.addClickListener(this);
        Vector vectorap_long = this.getControl("vectorap_long");
        vectorap_long.addClickListener(this);
        Container btn_seg_add = this.getControl("addentryflex");
        btn_seg_add.addClickListener(this);
        Container labelapdate = this.getControl("flexpanelapdate");
        labelapdate.addClickListener(this);
        Container cardentryflextype = this.getControl("cardentryflextype");
        cardentryflextype.addClickListener(this);
        Container cardentryflextype_long = this.getControl("cardentryflextype_long");
        cardentryflextype_long.addClickListener(this);
        Container flexpeople = getControl("selectpersonflex");
        flexpeople.addClickListener(this);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        // Dispatches on the key of the clicked control, which is one of the keys registered in
        // registerListener.
        switch (key) {
            case "vectorap_seg":
                // 删除分段
                ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("vectorap_seg", this);
                this.getView()
                        .showConfirm(ResManager.loadKDString("确认删除当前加班？", "ApplyOverTimeBillPlugin_0", "wtc-wtom-formplugin", new Object[0]),
                                MessageBoxOptions.OKCancel, confirmCallBackListener);
                break;
            case "vectorap_long":
                // 删除长周期段
                ConfirmCallBackListener confirmCallBackListenerlong = new ConfirmCallBackListener("vectorap_long", this);
                this.getView()
                        .showConfirm(ResManager.loadKDString("确认删除当前加班？", "ApplyOverTimeBillPlugin_0", "wtc-wtom-formplugin", new Object[0]),
                                MessageBoxOptions.OKCancel, confirmCallBackListenerlong);
                break;
            case "addentryflex":
                // 校验行数
                if (checkEntitySize()) {
                    this.getView().showTipNotification(
                            ResManager.loadKDString("每次最多添加10条数据", "ApplyOverTimeBillPlugin_1", "wtc-wtom-formplugin", new Object[0]));
                    break;
                }
                // Adds exactly one "sdentry" row, then redraws the "_seg" card header so the new
                // row gets its default header.
                this.getView().getModel().batchCreateNewEntryRow("sdentry", 1);
                // 添加默认卡片面头
                overworkBusiness.showEntryCardHeader(this.getView(), "_seg");
                break;
            case "flexpanelapdate":
                openMultiSelectDate();
                break;
            case "cardentryflextype":
                // 选择分段的加班类型
                if (this.getModel().getValue("attfile") == null) {
                    this.getView().showTipNotification(
                            ResManager.loadKDString("请选择人员", "ApplyOverTimeBillPlugin_2", "wtc-wtom-formplugin", new Object[0]));
                    break;
                }
                CardEntry cardEntry = this.getView().getControl(OtApplyTypeEnum.OT_SD.getCode());
                // focusRow stays -1 when the card entry or its state is missing, and -1 is passed
                // on unchanged to selectedEntryTime and queryOverworkType.
                int focusRow = -1;
                if (cardEntry != null && cardEntry.getEntryState() != null) {
                    focusRow = cardEntry.getEntryState().getFocusRow();
                }
                LocalDate localDate = OTApplyBillCommonService.getInstance().selectedEntryTime(this.getView().getModel().getDataEntity(true), focusRow);
                Set<LocalDate> queryDate = new HashSet<>(16);
                // The query set holds at most one date; it is empty when no date can be read for
                // the focused row.
                if (localDate != null) {
                    queryDate.add(localDate);
                }
                List<Map<String, String>> params = overworkBusiness.queryOverworkType(getView(), queryDate, focusRow);
                if (params.isEmpty()) {
                    this.getView().showTipNotification(
                            ResManager.loadKDString("无加班类型数据", "ApplyOverTimeBillPlugin_3", "wtc-wtom-formplugin", new Object[0]));
                    break;
                }
                // Both type branches use the callback id "callback_ottype", so closedCallBack
                // handles either one through setOtType.
                ComComponentsHelper.getInstance().openTypePage(this.getView(),
                        ResManager.loadKDString("请选择", "ApplyOverTimeBillPlugin_4", "wtc-wtom-formplugin", new Object[0]),
                        TypeSelCusStyleEnum.OT.getEvent(), params, new CloseCallBack(this, "callback_ottype"));
                break;
            case "cardentryflextype_long":
                // 选择长周期的加班类型
                if (this.getModel().getValue("attfile") == null) {
                    this.getView().showTipNotification(
                            ResManager.loadKDString("请选择人员", "ApplyOverTimeBillPlugin_2", "wtc-wtom-formplugin", new Object[0]));
                    break;
                }
                // Same flow as the segmented branch, but the focused row is read from the
                // long-cycle card entry.
                CardEntry cardEntrySc = this.getView().getControl(OtApplyTypeEnum.OT_SC.getCode());
                int focusRowSc = -1;
                if (cardEntrySc != null && cardEntrySc.getEntryState() != null) {
                    focusRowSc = cardEntrySc.getEntryState().getFocusRow();
                }
                LocalDate localDateSc = OTApplyBillCommonService.getInstance().selectedEntryTime(this.getView().getModel().getDataEntity(true), focusRowSc);
                Set<LocalDate> queryDateSc = new HashSet<>(16);
                if (localDateSc != null) {
                    queryDateSc.add(localDateSc);
                }
                List<Map<String, String>> paramsLong = overworkBusiness.queryOverworkType(getView(), queryDateSc, focusRowSc);
                if (paramsLong.isEmpty()) {
                    this.getView().showTipNotification(
                            ResManager.loadKDString("无加班类型数据", "ApplyOverTimeBillPlugin_3", "wtc-wtom-formplugin", new Object[0]));
                    break;
                }
                // Only the popup title differs from the segmented branch.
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
     * Opens the person picker as a floating form with applytype "0"; the chosen person comes back
     * under "back_personid" and is applied by setPersonName.
     */
    private void openSelectPerson() {
        MobileFormShowParameter showParameter = new MobileFormShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.Floating);
        showParameter.setFormId("wtbs_selectperson");
        //设置填单申请类型
        showParameter.setCustomParam("applytype", "0");
        showParameter.setCloseCallBack(new CloseCallBack(this, "back_personid"));
        this.getView().showForm(showParameter);
    }

    /**
     * Returns true only when "sdentry" has exactly 10 rows. For example, with 9 rows it returns
     * false and the click adds a tenth; with 10 rows it returns true and the add is refused. A
     * null collection also gives false.
     */
    private boolean checkEntitySize() {
        DynamicObjectCollection sdEntity = getModel().getEntryEntity("sdentry");
        if (sdEntity != null && sdEntity.size() == 10) {
            return true;
        }
        return false;
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        MessageBoxResult result = messageBoxClosedEvent.getResult();
        if (MessageBoxResult.Yes.equals(result) && "vectorap_seg".equals(messageBoxClosedEvent.getCallBackId())) {
            // 分段 执行删除
            overworkBusiness.deleteEntry(this.getView(), "_seg");
            overworkBusiness.showEntryCardHeader(this.getView(), "_seg");
            overworkBusiness.setTotalTime(this.getView());
        } else if (MessageBoxResult.Yes.equals(result) && "vectorap_long".equals(messageBoxClosedEvent.getCallBackId())) {
            // 长周期 执行删除
            String delDateStr = overworkBusiness.deleteEntry(this.getView(), "_long");
            overworkBusiness.showEntryCardHeader(this.getView(), "_long");
            overworkBusiness.setTotalDate(this.getView(), delDateStr);
            overworkBusiness.setTotalTimeLong(this.getView());
        }

    }

    @Override
    public void afterBindData(EventObject eventObject) {
        // 重写加载，控制分段的 添加段按钮的展示
        Long id = (Long) this.getModel().getValue("id");
        boolean isNew = this.getView().getFormShowParameter().getStatus() == OperationStatus.ADDNEW
                && (id == null || id == 0L);
        boolean openSingleStyle = BillStyleService.getInstance().isOpenSingleStyle(
                this.getModel().getDataEntity(true));
        // For an existing bill the apply type is restored and the total matching it is shown; "1"
        // takes the summary branch, and any other value takes the cycle branch, which also
        // restores the selected dates.
        if (!isNew){
            overworkBusiness.initApplyType(this.getView());
            String value = (String)this.getView().getModel().getValue("otapplytype");
            if (HRStringUtils.equals(value,"1")){
                // 按日展示汇总
                overworkBusiness.setTotalTime(this.getView());
                this.getView().setVisible(false, "labelapsel");
            }else {
                // 按周期
                overworkBusiness.setTotalTimeLong(this.getView());
                overworkBusiness.setSelectedoverdate(this.getView());
                this.getView().setVisible(false, "labelapsel");
                this.getView().setVisible(false, "flexpanelap71");
            }
        }else {
            // For a new bill in single style, the add-row button and its panel are hidden so only
            // one row can be entered.
            if (openSingleStyle){
                this.getView().setVisible(false,"addentryflex");
                this.getView().setVisible(false,"flexpanelap10");

            }else {
                this.getView().setVisible(true,"addentryflex");
                this.getView().setVisible(true,"flexpanelap10");
            }
        }
        // applytyperadio is reset to 0 on every bind. The data-changed flag is then cleared so
        // this and the values set above do not mark the form as edited.
        this.getModel().setValue("applytyperadio", Integer.valueOf(0));
        this.getModel().setDataChanged(false);
        //工作流事务上下文中禁用所有选人控件
        if(BillCommonService.getInstance().sourceWF(this.getView())){
            //禁用选人控件
            logger.info("ApplyOverTimeSelefPlugin from wf");
            this.getView().setEnable(Boolean.FALSE,new String[]{"selectpersonflex","flexpanelap8"});
            //隐藏按钮
            this.getView().setVisible(Boolean.FALSE, "flexpeople");
        }
    }

    @Override
    public void afterCreateNewData(EventObject eventObject) {
        super.afterCreateNewData(eventObject);
        String value = (String)getView().getModel().getValue("billno");
        if (value.isEmpty()){
            overworkBusiness.initOverworkPersonsele(this.getView());
            // With no attendance file the entry, date, add and attachment panels are hidden and
            // the method returns, so the plan check below is skipped.
            if (this.getView().getModel().getValue("attfilebasef7") == null) {
                this.getView().showErrorNotification(
                        ResManager.loadKDString("您当前组织下未创建考勤档案，请先创建考勤档案。", "ApplyOverTimeBillPlugin_10",
                                "wtc-wtom-formplugin", new Object[0]));
                this.getView().setVisible(Boolean.FALSE, "entryflex_seg", "flexpanelap3", "flexpanelapdate", "addentryflex", "addentryflex",
                        "entryflex_long", "flexpanelap10", "attachflex");
                return;
            }
            // 初始化周期类型
            overworkBusiness.initApplyType(this.getView());

            // The org is taken from the attendance file when one is set.
            DynamicObject attFileV = this.getModel().getDataEntity().getDynamicObject("attfilebasef7");
            if (attFileV != null) {
                this.getModel().setValue("org", attFileV.get("org"));
            }
            // The bill is switched to single style only for a self application when the system
            // setting enables single style for overtime bills.
            if (BillApplyTypeEnum.SELF.getCode().equals(this.getModel().getValue("applytyperadio"))
                    && BillStyleService.getInstance().sysSingleStyle(BillTypeEnum.OVERTIMEBILL)) {
                this.getModel().setValue("billstyle", BillOpenStyleEnum.SINGLE.getCode());
            }
        }
        // The attributes tell OTBillHelper which app, field and entity to use when checking the
        // attendance file. A failed check only shows its messages joined by commas and does not
        // block the form.
        DynamicObject dataEntity = getModel().getDataEntity(true);
        UnifyBillApplyAttr unifyBillApplyAttr = new UnifyBillApplyAttr();
        unifyBillApplyAttr.setAttFileF7AuthAppId(BillCommonService.getInstance().getAuthAppIdForFormPlugin(getView()));
        unifyBillApplyAttr.setAttFileAuthField("attfilebasef7");
        unifyBillApplyAttr.setAttFileF7AuthEntity(getView().getEntityId());
        OTBillHelper helper = new OTBillHelper(new DynamicObject[]{dataEntity}, unifyBillApplyAttr);
        BillCheckResult billCheckResult = helper.checkHaveAttFileHavePlan(dataEntity);
        if (!billCheckResult.isVerifyResult()) {
            getView().showTipNotification(String.join(",", billCheckResult.getMsg()));
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String name = args.getProperty().getName();
        Integer changeIndex = getRowIndex(args);
        OTApplyBillSdCommon sdCommon = new OTApplyBillSdCommon();
        OTApplyBillScCommon scCommon = new OTApplyBillScCommon();
        switch (name){
            case "otapplytype":
                // A new apply type re-initialises the layout and blanks the total label, since the
                // old total no longer applies.
                overworkBusiness.initApplyType(this.getView());
                Label totalTime = this.getView().getControl("totaltime");
                totalTime.setText("");
                break;
            case "otstartdate":
            case "otenddate":
            case "sdottype": // 行结束时间 行类型
                // When setTypeAfterChoseDate reports that the type changed, handling stops here;
                // otherwise the row is recomputed with the guard flag raised.
                boolean typeChange = OTApplyBillCommonService.getInstance().setTypeAfterChoseDate(getView(), changeIndex);
                if (typeChange) {
                    break;
                }
                standardDutyDateChange = true;
                dutyInfoChange(args);
                standardDutyDateChange = false;
                break;
            case "otdutydate": // 标准班
                // Skips the recompute while the guard flag is set, so only an edit made directly
                // to the duty date runs dutyInfoChange here.
                if (standardDutyDateChange) {
                    break;
                }
                dutyInfoChange(args);
                break;
            // 以下为 按流水班规则的变更
            case "otdate": // 加班日期
            case "scottype": // 加班类型
            case "otdtime": // 加班时间
                // The reason check for a type change runs before the -1 guard, so it is called
                // even when no row index is available.
                if (name.equals("scottype")) {
                    //单独判断加班原因是否必填
                    checkReason(changeIndex,"long");
                }
                if (changeIndex == -1) {
                    break;
                }
                // A duration under 60 shows a tip and skips the recompute. For example, 30 is
                // refused and 90 passes; -1 is not refused by this check.
                if (name.equals("otdtime") && checkTotime(changeIndex)) {
                    this.getView().showTipNotification(
                            ResManager.loadKDString("申请时长不能为0", "ApplyOverTimeBillPlugin_6", "wtc-wtom-formplugin", new Object[0]));
                    break;
                }
                // The row is reset, then its time pair and type are recomputed, and finally the
                // long-cycle total is refreshed from all rows.
                scCommon.resetScEntryVal(changeIndex, getView(), getModel());
                scCommon.changeScEntryTimePairAndOtType(changeIndex, getView(), getModel());
                overworkBusiness.setTotalTimeLong(this.getView());
                break;
            case "attfile":
                // Clearing the person is ignored. Choosing one refreshes person-dependent data,
                // shows the person info and then clears the entries.
                if (this.getModel().getValue("attfile") == null) {
                    break;
                }
                overworkBusiness.handleChangeAttFile(getView());
                setPersonInfo();
                overworkBusiness.cleanEntity(this.getView());
                break;
            default:
                break;
        }
    }

    /**
     * Used only for segmented rows; a change with row index -1 returns without touching any row.
     */
    private void dutyInfoChange(PropertyChangedArgs args) {
        OTApplyBillSdCommon sdCommon = new OTApplyBillSdCommon();
        Integer changeIndex = getRowIndex(args);
        if (changeIndex == -1) {
            return;
        }
        sdCommon.resetSdEntryVal(changeIndex, getView(), getModel());
        sdCommon.changeSdEntryTimePairAndOtType(args, getView(), getModel());
        overworkBusiness.setTotalTime(this.getView());
        //单独判断加班原因是否必填
        checkReason(changeIndex,"msg");
    }


    /**
     * Reads the attendance file from the data entity. The info panel is shown when one is present,
     * and the data-changed flag is then cleared.
     */
    private void setPersonInfo() {
        DynamicObject attfile = this.getModel().getDataEntity().getDynamicObject("attfile");
        logger.info("ApplyOverTimeBillPlugin.setPersonInfo start attfile:{}", attfile);
        if (attfile == null) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"personinfo"});
        } else {
            this.getView().setVisible(Boolean.TRUE, new String[]{"personinfo"});
            this.getModel().setDataChanged(false);
        }
        logger.info("ApplyOverTimeBillPlugin.setPersonInfo end attfile:{}", attfile);
    }

    /*
     * 校验申请时长是否小于60
     */
    private boolean checkTotime(int changeIndex) {
        // The value is cast to int; -1 is treated as no duration and returns false. Otherwise 59
        // gives true, and 60 or 120 give false.
        long otDuration = (int)getModel().getValue("otdtime", changeIndex);
        if (otDuration == -1) {
            return false;
        }
        return otDuration < 60L;
    }


    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate source = (FormOperate) args.getSource();
        String operateKey = source.getOperateKey();
        switch (operateKey) {
            case "submit":
            case "save":
                // The single-style field check runs first; when it fails, the operation is
                // cancelled before the entry checks.
                boolean singleCheck = checkBeforeSingle();
                if (!singleCheck) {
                    args.setCancel(true);
                    return;
                }
                // 加班信息为空
                String value = (String) getModel().getValue("otapplytype");
                // In segmented mode a row cancels the operation only if it is null or all three of
                // type, start and end are null. A row with any one field set passes, and an empty
                // entry passes the loop.
                if (HRStringUtils.equals(value, OtApplyTypeEnum.OT_SD.getNum())) {
                    DynamicObjectCollection sdEntry = getModel().getEntryEntity("sdentry");
                    for (DynamicObject dynamicObject : sdEntry) {
                        boolean info =
                                dynamicObject == null || (dynamicObject.get("sdottype") == null && dynamicObject.get("otstartdate") == null && dynamicObject.get("otenddate") == null);
                        if (info) {
                            this.getView().showErrorNotification(
                                    ResManager.loadKDString("加班信息不能为空。", "ApplyOverTimeBillPlugin_7", "wtc-wtom-formplugin", new Object[0]));
                            args.setCancel(true);
                            return;
                        }
                    }
                } else if (HRStringUtils.equals(value, OtApplyTypeEnum.OT_SC.getNum())) {
                    // In long-cycle mode only the row count is checked; a single row with empty
                    // fields passes here.
                    DynamicObjectCollection scEntry = getModel().getEntryEntity("scentry");
                    if (scEntry == null || scEntry.size() == 0) {
                        this.getView().showErrorNotification(
                                ResManager.loadKDString("加班信息不能为空。", "ApplyOverTimeSelefPlugin_0", "wtc-wtom-formplugin",
                                        new Object[0]));
                        args.setCancel(true);
                        return;
                    }
                }
                // The user id is put on the operation option only after all checks have passed.
                BillUnifyService.setOptionUserId(getView(), source.getOption());
                break;
            default:
                break;

        }
    }

    /**
     * Returns true without checks when the entity has no "billstyle" property, when single style
     * is off, or when the apply type matches neither mode. Fields are read with no row index; an
     * otdtime of -1 counts as empty. The missing keys follow HashSet iteration order and are
     * turned into one tip message.
     */
    private boolean checkBeforeSingle() {
        DynamicObject dataEntity = this.getView().getModel().getDataEntity(true);
        DataEntityPropertyCollection properties = dataEntity.getDataEntityType().getProperties();
        Set<String> sdFieldType = Sets.newHashSet("sdottype", "otstartdate", "otenddate");
        Set<String> scFieldType = Sets.newHashSet("scottype", "otdate", "otdtime");
        List<String> unPassKey = new ArrayList<>(10);
        if (WTCCollections.isNotEmpty(properties) && properties.containsKey("billstyle")) {
            boolean style = BillStyleService.getInstance().isOpenSingleStyle(dataEntity);
            if (!style) {
                return true;
            }
            IDataModel model = this.getView().getModel();
            String applyType = (String) model.getValue("otapplytype");
            if (OtApplyTypeEnum.OT_SD.getNum().equals(applyType)) {
                for (String field : sdFieldType) {
                    boolean passResult = this.getModel().getValue(field) != null;
                    if (!passResult) {
                        unPassKey.add(field);
                    }
                }
            } else if (OtApplyTypeEnum.OT_SC.getNum().equals(applyType)) {
                for (String field : scFieldType) {
                    Object value = this.getModel().getValue(field);
                    if (value == null || ("otdtime".equals(field) && (int)value == -1)) {
                        unPassKey.add(field);
                    }
                }
            }
        }
        if (WTCCollections.isNotEmpty(unPassKey)) {
            String singleEmpty = OTBillStyleService.getInstance().getSingleEmpty(unPassKey.toArray(new String[0]));
            this.getView().showTipNotification(singleEmpty);
            return false;
        }
        return true;
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        FormOperate source = (FormOperate) args.getSource();
        String operateKey = source.getOperateKey();
        if (operateKey.startsWith("newentry_") || operateKey.startsWith("deleteentry")) {
            String suffix = "_" + operateKey.split("_")[1];
            overworkBusiness.showEntryCardHeader(this.getView(), suffix);
        } else if (HRStringUtils.equals("submit", operateKey)) {
            OperationResult operationResult = args.getOperationResult();
            // On a successful submit, the default message is suppressed, the submit result page is
            // opened and this form is closed.
            if (operationResult.isSuccess()) {
                operationResult.setShowMessage(false);
                //打开提交结果页面
                overworkBusiness.openSubmitPage(getView(), "wtom_overtimeselapply");
                //关闭当前表单
                this.getView().close();
            }
        } else if (HRStringUtils.equals("save", operateKey)) {

            OperationResult operationResult = args.getOperationResult();
            // On a successful save, the detail page is opened for the saved id, with the current
            // user id passed under "personid_cache".
            if (operationResult.isSuccess()) {
                operationResult.setShowMessage(false);
                Map<String, Object> param = new HashMap<>(16);
                param.put("personid_cache", BillUnifyService.getUserId(getView()));
                BillContainerService.getInstance().OpenDetailPageOfSave(this.getView(), "wtom_overtimeselapply",
                        this.getModel().getDataEntity().getLong("id"), param);
            }

        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        String actionId = event.getActionId();
        switch (actionId) {
            case "callback_ottype":
                // The same handler serves both the segmented and the long-cycle type popups.
                Map<String, String> returnData = (Map<String, String>)event.getReturnData();
                overworkBusiness.setOtType(getView(),returnData);
                break;
            case "callback_selectdate":
                // The returned date strings replace the selection, and the long-cycle total is
                // then recomputed from them.
                List<String> selectDates = (List<String>)event.getReturnData();
                overworkBusiness.setSelectDates(getView(),selectDates);
                overworkBusiness.setTotalTimeLong(this.getView());
                break;
            case "sumbitSuc":
                logger.info("vaapply callback return");
                this.getView().invokeOperation("refresh");
                break;
            case "back_personid":
                // Only non-null return data updates the person name; otherwise nothing changes.
                if (null != event.getReturnData()){
                    Map<String,String> personData = (Map<String,String>)event.getReturnData();
                    overworkBusiness.setPersonName(getView(),personData);
                }
                break;
            default:
                break;
        }
    }


    private void openMultiSelectDate() {
        // When showTipMultiPeriodInOneDay returns true, the date popup is not opened.
        if (overworkBusiness.showTipMultiPeriodInOneDay(this.getView())) {
            return;
        }
        // 单条模式下日期单选，否则多选
        MobileFormShowParameter showParameter = new MobileFormShowParameter();
        CloseCallBack callBack = new CloseCallBack(this, "callback_selectdate");
        showParameter.setCloseCallBack(callBack);
        // 设置显示浮动窗口
        showParameter.getOpenStyle().setShowType(ShowType.Floating);
        // 设置打开的表单标识
        showParameter.setFormId("wtom_overtimedate");
        // Previously chosen dates are passed as "chooseDate" only when there are any, so the popup
        // can preselect them.
        List<String> params = overworkBusiness.getSelectedDateList(this.getView());
        if (CollectionUtils.isNotEmpty(params)){
            showParameter.setCustomParam("chooseDate",params);
        }
        boolean openSingleStyle = BillStyleService.getInstance().isOpenSingleStyle(getModel().getDataEntity(true));
        // In single style the calendar is limited to choosing one date; otherwise no calendarType
        // is passed.
        if (openSingleStyle) {
            // 单条模式 单选
            showParameter.setCustomParam("calendarType", CalendarChooseTypeEnum.SINGLE.toString());
        }
        this.getView().showForm(showParameter);
    }

    /**
     * Reads only the first ChangeData, so a change set is assumed to have at least one entry.
     * Callers treat -1 as a change that is not on an entry row.
     */
    private static int getRowIndex(PropertyChangedArgs args) {
        ChangeData[] changeSet = args.getChangeSet();
        ChangeData changeData = changeSet[0];
        return changeData.getRowIndex();
    }

    /*
     * 校验是否触发加班原因必填，flag 为 long 时处理长周期，其余处理分段
     */
    private  void checkReason(Integer changeIndex,String flag){
        // The helper is built on the full data entity and the changed row, with the same auth
        // attributes used in afterCreateNewData.
        UnifyBillApplyAttr unifyBillApplyAttr = new UnifyBillApplyAttr();
        unifyBillApplyAttr.setAttFileF7AuthAppId(BillCommonService.getInstance().getAuthAppIdForFormPlugin(getView()));
        unifyBillApplyAttr.setAttFileAuthField("attfilebasef7");
        unifyBillApplyAttr.setAttFileF7AuthEntity(getView().getEntityId());
        OTBillHelper otBillHelper = new OTBillHelper(getModel().getDataEntity(true), changeIndex, unifyBillApplyAttr);
        BillCheckResult result = otBillHelper.checkEntry(OTCheckTypeEnum.REASON, getModel().getDataEntity(), changeIndex);
        // A failed check makes the reason field mandatory ("otreson" for long, "otresond"
        // otherwise) and shows the row's required marker. A passing check only hides the marker
        // and leaves any mandatory setting made earlier as it was.
        if (!result.isVerifyResult()) {
            // 校验不通过设置加班原因全局必填
            FieldEdit fieldEdit ;
            if ("long".equals(flag)){
                fieldEdit = this.getView().getControl("otreson");
                fieldEdit.setMustInput(true);
                CardEntry cardEntry = getView().getControl("scentry");
                cardEntry.setChildVisible(true, changeIndex, new String[] { "isrequiredlong"});
            }else {
                fieldEdit = this.getView().getControl("otresond");
                fieldEdit.setMustInput(true);
                CardEntry cardEntry = getView().getControl("sdentry");
                cardEntry.setChildVisible(true, changeIndex, new String[] { "isrequiredmsg"});
            }

        }else {
            if ("long".equals(flag)){
                CardEntry cardEntry = getView().getControl("scentry");
                cardEntry.setChildVisible(false, changeIndex, new String[] { "isrequiredlong"});
            }else {
                CardEntry cardEntry = getView().getControl("sdentry");
                cardEntry.setChildVisible(false, changeIndex, new String[] { "isrequiredmsg"});
            }
        }
    }

}
