/*
 * Drives a mobile, read-only detail page for an overtime application bill. preOpenForm forces view
 * mode when a primary key is given. beforeBindData then picks which action panels to show from the
 * bill status and the workflow flag, and fills the header name, the apply-type label, the totals
 * and the entry row numbers. Operations are intercepted on both sides: "modify" is handled here
 * and the standard operation is cancelled, while a successful submit, unsubmit, delete or change
 * moves the user to another page. The collapse and expand panels hide or show every card row after
 * the first, using the apply type that beforeBindData stores in the page cache for click to read
 * back.
 */
package kd.wtc.wtom.fromplugin.mob.workover;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IPageCache;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.StringUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.bill.BillUnifyKDStringHelper;
import kd.wtc.wtbs.business.bill.BillUnifyService;
import kd.wtc.wtbs.business.mobile.BillContainerService;
import kd.wtc.wtbs.business.mobile.MobileCommonServiceHelper;
import kd.wtc.wtbs.common.enums.bill.BillApplyTypeEnum;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import kd.wtc.wtom.business.mob.MobOverworkBusiness;
import kd.wtc.wtom.common.constants.MobOTApplyConstants;

/**
 * @Description  加班申请移动端详情页
 */
public class MobOTApplySelefDetailPlugin extends AbstractMobFormPlugin implements MobOTApplyConstants {

    private static final Log logger = LogFactory.getLog(MobOTApplySelefDetailPlugin.class);

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // Four keys get click events, but click acts only on paneldown and panelup; tblmodity and
        // tbldelete reach click and do nothing there.
        this.addClickListeners(new String[]{"paneldown","panelup","tblmodity","tbldelete"});
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs evt) {
        super.preOpenForm(evt);
        MobileBillShowParameter formShowParameter = (MobileBillShowParameter) evt.getFormShowParameter();
        // With no primary key the page keeps its default status and caption; only an existing bill
        // is forced into view mode.
        if (formShowParameter.getPkId() == null) {
            return;
        }

        // The key goes through toString, so a String or a Long key both become a long before being
        // set back below; a key that is not numeric throws NumberFormatException here.
        long pkId = Long.parseLong(formShowParameter.getPkId().toString());
        this.logger.info("MobBusiTripDetailPlugin.preOpenForm.pkId:{}",pkId);
        formShowParameter.setBillStatus(BillOperationStatus.VIEW);//设置单据状态为查看
        formShowParameter.setCaption(ResManager.loadKDString("加班申请", "MobOTApplyDetailPlugin_0", "wtc-wtom-formplugin", new Object[0]));
        formShowParameter.setPkId(pkId);
    }

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        DynamicObject otBill = this.getModel().getDataEntity();
        String billStatus = otBill.getString("billstatus");
        // All four panels are hidden first and the checks below re-show only what applies, so
        // later checks win over earlier ones: for status "A" opened with the workflow flag,
        // approvalflex is shown by the workflow branch and then hidden again by the status "A"
        // check.
        this.getView().setVisible(Boolean.FALSE,new String[]{"flexpanelap","buttonflex","approvalflex","unsubmitbuttonflex"});
        Object flagWorkFlow = this.getView().getFormShowParameter().getCustomParam("flagWorkFlow");
        // Only the presence of the parameter counts, so a value of Boolean.FALSE, as the unsubmit
        // reopen passes, still enters this branch.
        if(flagWorkFlow != null){//审批详情 只看审批流操作按钮
            boolean editable = MobileCommonServiceHelper.getInstance().isEditable(this.getModel());//当前节点是不是 审批节点 或者是 审核退回修改节点
            if(editable) {
                this.getView().setVisible(Boolean.TRUE, new String[]{"flexpanelap","buttonflex"});
            }else{
                this.getView().setVisible(Boolean.TRUE, new String[]{"flexpanelap"});
                if("D".equals(billStatus) || "B".equals(billStatus) ){
                    this.getView().setVisible(Boolean.TRUE, new String[]{"unsubmitbuttonflex"});
                }

            }
            this.getView().setVisible(Boolean.TRUE, new String[]{"approvalflex"});
        }
        // Status A or G shows both panels whether or not the workflow flag was passed.
        if("A".equals(billStatus) || "G".equals(billStatus) ){
            this.getView().setVisible(Boolean.TRUE, new String[]{"flexpanelap","buttonflex"});
        }
        if("A".equals(billStatus)){//从待提交查看，不显示审批流操作按钮
            this.getView().setVisible(Boolean.FALSE, new String[]{"approvalflex"});
        }

        if("C".equals(billStatus)){//变更单的申请 查看
            this.getView().setVisible(Boolean.TRUE, new String[]{"changeflex"});
        }

        // A missing apply type is cached as null, and every later check treats null like any value
        // other than "1", so the duration layout is used.
        String otApplyType = (otBill.get("otapplytype") != null) ? otBill.getString("otapplytype") : null;
        this.getPageCache().put("otapplytype",otApplyType);//加班申请单类型
        logger.info("MobOTApplyDetailPlugin.initialize.otApplyType {}}",otApplyType);

        setHeaderPerInfo(otBill);//设置单据头人员信息
        setWorkOvertimeInfo(otBill,otApplyType);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        Object pkValue = this.getModel().getDataEntity(true).getPkValue();
        // An unsaved entity has a null or 0 key, so the action buttons that beforeBindData may
        // have shown are hidden again.
        if(pkValue == null || pkValue.equals(0L)){
            this.getView().setVisible(Boolean.FALSE,new String[]{"buttonflex","unsubmitbuttonflex"});
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate source = (FormOperate)args.getSource();
        String operateKey = source.getOperateKey();
        // When the attendance-file check fails the operation is cancelled and the method returns
        // early, so setOptionUserId is not called for it.
        if ("change".equals(operateKey)) {
            //变更操作-对考勤档案的校验
            if(!MobileCommonServiceHelper.getInstance().judgeAttFile(this.getView(),BillTypeEnum.OVERTIMEBILL.getBillName())){
                args.setCancel(true);
                return;
            }
        }else if ("modify".equals(operateKey)) {
            modify();
            // The standard modify operation is always cancelled, whatever modify did, because
            // modify opens its own edit page; setOptionUserId still runs below.
            args.setCancel(true);
        }
        // Reached by every operation except a change that failed the attendance-file check.
        BillUnifyService.setOptionUserId(this.getView(),source.getOption());//审批流有 给下个节点指定操作人 的功能
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        // A missing or failed result leads to no navigation and no log entry.
        if (operationResult == null || !operationResult.isSuccess()) {
            return;
        }

        logger.info("MobOTApplyDetailPlugin.afterDoOperation operateKey={}", operateKey);
        switch (operateKey) {
            case "submit": {//提交成功后，开启成功界面
                BillContainerService.getInstance().openSuccessPage(this.getView(), ResManager.loadKDString("加班申请", "MobOTApplyDetailPlugin_0", "wtc-wtom-formplugin", new Object[0]), "wtom_overtimeselapply", this.getModel().getDataEntity().getLong("id"));
                break;
            }
            case "unsubmit": {//撤回成功后重新打开详情页
                Map<String, Object> param = new HashMap(16);
                param.put("flagWorkFlow", Boolean.FALSE);
                param.put("flagFromMyBill", Boolean.TRUE);
                // The cast assumes the model's primary key is a Long.
                BillContainerService.getInstance().openDetailPage(this.getView(), "wtom_overtimeselapply", (Long)this.getModel().getDataEntity().getPkValue(), param);
                break;
            }
            case "delete": {//删除成功后 关闭当前详情页，返回到单据列表界面
                BillContainerService.getInstance().returnSource(this.getView());
                break;
            }
            case "change": {
                Boolean isNewBill = (Boolean)this.getModel().getValue("isnewbill");
                // Only an explicit false shows the repeat-change tip; a null or true value opens
                // the change view, in self mode when the computed apply type is SELF.
                if (isNewBill != null && !isNewBill) {
                    this.getView().showTipNotification(BillUnifyKDStringHelper.changeRepeat(BillTypeEnum.OVERTIMEBILL.getBillName()));
                } else {
                    BillCommonService billCommonService = new BillCommonService();
                    BillApplyTypeEnum billApplyTypeEnum = billCommonService.billChangeOpenType(this.getView().getModel().getDataEntity(true), this.getView());
                    MobOverworkBusiness.getInstance().openChangeView(this.getView(),billApplyTypeEnum==BillApplyTypeEnum.SELF);
                }
                break;
            }
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        String operateKey = source.getKey();

        IPageCache pageCache = this.getView().getPageCache();
        String otApplyType = pageCache.get("otapplytype");//1按时段,其他按时长
        DynamicObject dataEntity = this.getModel().getDataEntity(true);

        if("paneldown".equals(operateKey)){
            // dataEntity is read once here and passed on, so both handlers hide or show rows
            // against the same entry collection the page is bound to.
            downArea(otApplyType, dataEntity);
        }else if("panelup".equals(operateKey)){
            upArea(otApplyType, dataEntity);
        }

    }

    private void modify(){
        // The bill is reloaded from the store rather than taken from the page model, so a bill
        // that was deleted, or whose status changed after the page opened, is caught before
        // editing.
        HRBaseServiceHelper otBillDao = new HRBaseServiceHelper("wtom_overtimeapplybill");
        QFilter idFilter = new QFilter("id", "=", this.getModel().getDataEntity().getLong("id"));
        DynamicObject otBillDy = otBillDao.loadDynamicObject(new QFilter[]{idFilter});
        if (otBillDy == null) {
            this.getView().showErrorNotification(ResManager.loadKDString("您要读取的加班申请单数据在系统中不存在，可能已经被删除。", "MobOTApplyDetailPlugin_1", "wtc-wtom-formplugin", new Object[0]));
        }else{
            // judgeAttFile is expected to notify the user itself; here a failed check just ends
            // modify without opening anything.
            if (!MobileCommonServiceHelper.getInstance().judgeAttFile(this.getView(), BillTypeEnum.OVERTIMEBILL.getBillName())) {
                return;
            }
            // Status F blocks editing with an error; any other status opens the edit page.
            if ("F".equals(otBillDy.getString("billstatus"))) {
                this.getView().showErrorNotification(ResManager.loadKDString("您要读取的加班申请单数据在系统中已被废弃。", "MobOTApplyDetailPlugin_2", "wtc-wtom-formplugin", new Object[0]));
            }else {
                Map<String, Object> param = new HashMap(16);
                // The current user id is handed to the edit page under personid_cache.
                param.put("personid_cache", BillUnifyService.getUserId(this.getView()));

                BillContainerService.getInstance().openEditPage(this.getView(), "wtom_otbillselef_m", this.getModel().getDataEntity().getLong("id"), param);
            }
        }
    }

    private void upArea(String otApplyType, DynamicObject dataEntity) {
        // Clicks are debounced through a cached timestamp: if the last accepted collapse was at
        // 10000 ms, a click at 11500 (1500 < 2000) is ignored, and one at 12100 is accepted and
        // restamps the cache. Collapse and expand use separate keys, so an expand right after a
        // collapse is not blocked.
        String timeStamp = this.getView().getPageCache().get("cache_uptime");
        if (StringUtils.isNotEmpty(timeStamp)) {
            long lastTimeStamp = Long.parseLong(timeStamp);
            if (System.currentTimeMillis() - lastTimeStamp < 2000L) {//2秒内重复点击不处理
                return;
            }
        }

        // The timestamp is stored only for accepted clicks, so ignored clicks do not extend the
        // 2-second window.
        this.getView().getPageCache().put("cache_uptime", String.valueOf(System.currentTimeMillis()));
        this.getView().setVisible(Boolean.TRUE, new String[]{"paneldown"});
        this.getView().setVisible(Boolean.FALSE, new String[]{"flexdownup","panelup"});

        // Collapsing hides rows 1..n-1 of the segment entry or the duration entry, matching the
        // entry that setWorkOvertimeInfo left visible.
        if ("1".equals(otApplyType)) {
            setEntityVisible(dataEntity, "sdentry", false, "sdcardentryflex");

        } else {
            setEntityVisible(dataEntity, "scentry", false, "sccardentryflex");
        }
    }

    private void downArea(String otApplyType, DynamicObject dataEntity) {
        String timeStamp = this.getView().getPageCache().get("cache_downtime");
        if (StringUtils.isNotEmpty(timeStamp)) {
            long lastTimeStamp = Long.parseLong(timeStamp);
            if (System.currentTimeMillis() - lastTimeStamp < 2000L) {//2秒内重复点击不处理
                return;
            }
        }

        this.getView().getPageCache().put("cache_downtime", String.valueOf(System.currentTimeMillis()));
        // Expanding swaps the controls shown by upArea: flexdownup and panelup come back,
        // paneldown is hidden.
        this.getView().setVisible(Boolean.TRUE, new String[]{"flexdownup","panelup"});
        this.getView().setVisible(Boolean.FALSE, new String[]{"paneldown"});

        if ("1".equals(otApplyType)) {
            setEntityVisible(dataEntity, "sdentry", true, "sdcardentryflex");

        } else {
            setEntityVisible(dataEntity, "scentry", true, "sccardentryflex");
        }
    }

    //除首行外，按 flag 显示或隐藏各卡片行中的指定控件
    private void setEntityVisible(DynamicObject dataEntity, String entityName, boolean flag, String visSign){
        // Row 0 is never touched, so a collapsed card still shows its first entry; with zero or
        // one row the loop changes nothing. The card control is looked up by the same key as the
        // entity.
        DynamicObjectCollection dynObjCollection = dataEntity.getDynamicObjectCollection(entityName);
        CardEntry cardEntry = this.getView().getControl(entityName);
        for (int index = 0; index < dynObjCollection.size(); ++index) {
            if (index != 0) {
                cardEntry.setChildVisible(flag, index, new String[]{visSign});
            }
        }
    }

    //设置单据头人员信息
    private void setHeaderPerInfo(DynamicObject dynamicObject) {
        String name = null;
        // With no bill or no person, name stays null and String.format writes it into the header
        // as the text "null".
        if (dynamicObject != null && dynamicObject.getDynamicObject("personid") != null) {
            name = dynamicObject.getDynamicObject("personid").getString("name");
        }
        Label billHeader = this.getView().getControl("billheader");
        // Locale.ROOT keeps the formatting independent of the default locale; the person name
        // fills the %s of the localized template.
        billHeader.setText(String.format(Locale.ROOT, ResManager.loadKDString("%s的加班申请单", "MobOTApplyDetailPlugin_3", "wtc-wtom-formplugin", new Object[0]),name));
    }

    private void setWorkOvertimeInfo(DynamicObject dynamicObject, String otApplyType) {
        DynamicObjectCollection entryDys;
        Label applyType = this.getView().getControl("otapplytype");
        // Only the entry matching the apply type stays visible; the other entry control is hidden.
        if ("1".equals(otApplyType)) {
            this.getView().setVisible(Boolean.FALSE,new String[]{"scentry"});
            applyType.setText(ResManager.loadKDString("按时段", "MobOTApplyDetailPlugin_4", "wtc-wtom-formplugin", new Object[0]));

            MobOverworkBusiness.getInstance().setTotalTime(this.getView());//设置申请加班 天/小时/分钟 的合计--头显示
            entryDys = dynamicObject.getDynamicObjectCollection("sdentry");
            for (int index = 0; index < entryDys.size(); ++index) {
                // Row numbers are 1-based: index 0 gets 1, index 1 gets 2.
                this.getModel().setValue("billentryname_seg", index+1,index);//分录序号
            }
        } else {
            this.getView().setVisible(Boolean.FALSE,new String[]{"sdentry"});
            applyType.setText(ResManager.loadKDString("按时长", "MobOTApplyDetailPlugin_5", "wtc-wtom-formplugin", new Object[0]));

            MobOverworkBusiness.getInstance().setTotalTimeLong(this.getView());//设置申请加班天数--头显示
            entryDys = dynamicObject.getDynamicObjectCollection("scentry");
            for (int index = 0; index < entryDys.size(); ++index) {
                this.getModel().setValue("billentryname_long", index+1,index);//分录序号
            }
        }

        // The page starts expanded: paneldown is always hidden, and panelup stays visible only
        // when there is more than one row to collapse.
        if (entryDys.size() <= 1) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"panelup"});
        }
        this.getView().setVisible(Boolean.FALSE, new String[]{"paneldown"});
    }

}
