/*
 * Drives the mobile edit form for an overtime change bill, which is built as a new bill copied
 * from an original. When a custom id parameter names the original, beforeBindData copies its
 * header fields, its overtime types and both time-detail entries with their hours zeroed. It then
 * marks the new bill as a change, gives it a fresh id and saves copies of the original's
 * attachments under that id. The zero-hour text it puts in the page cache is written back to the
 * bill on save and submit. After binding, attendance-file right and version checks run. A
 * successful save or submit releases the mutex and opens the detail or success page.
 */
package kd.wtc.wtom.fromplugin.mob.workover;

import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.exception.KDBizException;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.bill.BillUnifyService;
import kd.wtc.wtbs.business.mobile.BillContainerService;
import kd.wtc.wtbs.business.mobile.MobileCommonServiceHelper;
import kd.wtc.wtbs.common.enums.bill.BillApplyTypeEnum;
import kd.wtc.wtom.business.OTKdStringHelper;
import kd.wtc.wtom.business.mob.MobOTChangeService;
import kd.wtc.wtom.business.mob.MobOtPerService;
import kd.wtc.wtom.business.web.OTApplyBillCommonService;

public class MobOTChangePlugin extends AbstractMobBillPlugIn {

    @Override
    public void preOpenForm(PreOpenFormEventArgs evt) {
        super.preOpenForm(evt);
        MobileBillShowParameter formShowParameter = (MobileBillShowParameter)evt.getFormShowParameter();
        Object customParam = formShowParameter.getCustomParam("businessKey");
        // 未指定单据ID时，按业务主键以查看状态打开。
        if (customParam != null && formShowParameter.getPkId() == null) {
            // Parsing toString() accepts businessKey as either a number or a numeric string: "123"
            // and 123L both give 123. A non-numeric value throws NumberFormatException.
            long pkId = Long.parseLong(formShowParameter.getCustomParam("businessKey").toString());
            formShowParameter.setPkId(pkId);
            formShowParameter.setBillStatus(BillOperationStatus.VIEW);
        }
        formShowParameter.setCaption(OTKdStringHelper.changeApply());
        MobileCommonServiceHelper.getInstance().preOpenForm(evt);
    }

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        // 处理人信息字段隐藏
        this.getView().setVisible(Boolean.FALSE, "personflex");

        MobileBillShowParameter formShowParameter = (MobileBillShowParameter)this.getView().getFormShowParameter();
        // The cast requires id to be a String. Only a non-empty id makes the form copy from an
        // original bill; otherwise only the compensation-type setup at the end of this method
        // runs.
        String id = (String) formShowParameter.getCustomParam("id");
        if (HRStringUtils.isNotEmpty(id)) {
            // 变更时，将原来单据的数据放入新建单据中。
            HRBaseServiceHelper helper = new HRBaseServiceHelper(this.getView().getEntityId());
            DynamicObject oldDy = helper.queryOne(Long.parseLong(id));
            // Returning here also skips the compensation-type setup at the end of this method.
            if (oldDy == null) {
                // 异常情况，直接构造
                return;
            }
            DynamicObject dataEntity = this.getModel().getDataEntity();
            dataEntity.set("personid", oldDy.get("personid"));
            dataEntity.set("attfile", oldDy.get("attfile"));
            dataEntity.set("attfilebasef7", oldDy.get("attfilebasef7"));
            dataEntity.set("parent", oldDy.get("parent"));
            dataEntity.set("org", oldDy.get("org"));
            DataEntityPropertyCollection properties = dataEntity.getDataEntityType().getProperties();
            DataEntityPropertyCollection propertiesOld = oldDy.getDataEntityType().getProperties();
            // billstyle is copied only when both the new and the original entity types declare it,
            // so the copy is skipped whenever either type lacks the field.
            if (properties.containsKey("billstyle") && propertiesOld.containsKey("billstyle")
                    ) {
                dataEntity.set("billstyle", oldDy.get("billstyle"));
            }

            String entityId = this.getView().getEntityId();
            BillApplyTypeEnum billApplyTypeEnum;
            // The entity id alone decides the apply type written to applytyperadio.
            // wtom_otbillchange gives OTHER and wtom_otselfbillchange gives SELF; any other entity
            // stops binding with a KDBizException.
            if ("wtom_otbillchange".equals(entityId)) {
                // 加班申请（他人代申请）
                billApplyTypeEnum = BillApplyTypeEnum.OTHER;
            } else if ("wtom_otselfbillchange".equals(entityId)) {
                billApplyTypeEnum = BillApplyTypeEnum.SELF;
            } else {
                // 其他申请类型不支持，抛出异常
                throw new KDBizException(ResManager.loadKDString("不支持的申请类型。", "MobOTChangePlugin_0", "wtc-wtom-formplugin",
                    new Object[0]));
            }
            this.getView().getModel().setValue("applytyperadio", billApplyTypeEnum.getCode());

            dataEntity.set("otapplytype", oldDy.get("otapplytype"));

            dataEntity.set("startdate", oldDy.get("startdate"));
            dataEntity.set("enddate", oldDy.get("enddate"));
            dataEntity.set("vatimetext", oldDy.get("vatimetext"));
            dataEntity.set("vatime", oldDy.get("vatime"));

            // 原来申请单的所有加班类型直接复制到变更单上。
            MulBasedataProp prop = (MulBasedataProp)dataEntity.getDynamicObjectType().getProperty("overworktypes");
            MulBasedataDynamicObjectCollection mulColl = new MulBasedataDynamicObjectCollection();
            DynamicObjectCollection types = oldDy.getDynamicObjectCollection("overworktypes");
            for (DynamicObject type : types) {
                DynamicObject newDy = new DynamicObject(prop.getDynamicCollectionItemPropertyType());
                newDy.set("fbasedataid", type.get("fbasedataid"));
                newDy.set("fbasedataid_id", type.getLong("fbasedataid.id"));
                mulColl.add(newDy);
            }
            if (!mulColl.isEmpty()) {
                dataEntity.set("overworktypes", mulColl);
            }

            OTApplyBillCommonService instance = OTApplyBillCommonService.getInstance();
            // 工作日加班时间明细，拷贝数据到变更页面上，并将所有的加班时间都置为0。
            DynamicObjectCollection scEntry = oldDy.getDynamicObjectCollection("scentry");
            DynamicObjectCollection newScEntry = dataEntity.getDynamicObjectCollection("scentry");
            for (DynamicObject sc : scEntry) {
                DynamicObject dynamicObject = newScEntry.addNew();
                HRDynamicObjectUtils.copy(sc, dynamicObject);
                // 工作日加班时间置为0
                dynamicObject.set("otdtime",0);
            }
            // 休息日加班时间明细，拷贝数据到变更页面上，并修改加班时间为0。
            DynamicObjectCollection sdEntry = oldDy.getDynamicObjectCollection("sdentry");
            DynamicObjectCollection newSdEntry = dataEntity.getDynamicObjectCollection("sdentry");
            for (DynamicObject sd : sdEntry) {
                DynamicObject dynamicObject = newSdEntry.addNew();
                HRDynamicObjectUtils.copy(sd, dynamicObject);
                // 加班时间置为0，加班小时置为无效文本
                dynamicObject.set("intottime",0);
                dynamicObject.set("ottime",instance.noEffStr());
            }

            // The form id is reduced to the bill type stamped on the copied attachments.
            // wtom_otselfbillchange_m maps to wtom_otselfbillchange, and every other form id maps
            // to wtom_otbillchange.
            String formId = formShowParameter.getFormId();
            formId = HRStringUtils.equals("wtom_otselfbillchange_m", formId)
                ? "wtom_otselfbillchange" : "wtom_otbillchange";
            dataEntity.set("ischange", true);
            dataEntity.set("isnewbill", true);
            dataEntity.set("iscancel", true);
            // 同步更新加班小时文本，并放入页面缓存。
            String otTimeStr = instance.noEffStr();
            dataEntity.set("vatimetext", otTimeStr);
            this.getView().getPageCache().put("vatimetext", otTimeStr);
            // parent is set again, now to the original's own id, which overrides the parent value
            // copied from the original earlier.
            dataEntity.set("parent", oldDy.getLong("id"));
            // 构造父子申请单关系，生成单据ID
            long newId = ORM.create().genLongId("wtom_overtimeapplybill");
            dataEntity.set("id", newId);

            // 复制原单据中的附件信息，并进行保存。
            HRBaseServiceHelper attHelper = new HRBaseServiceHelper("bos_attachment");
            QFilter filter = new QFilter("finterid", "=", id);
            DynamicObject[] originalAttachments = attHelper.loadDynamicObjectArray(new QFilter[]{filter});
            if (originalAttachments != null && originalAttachments.length > 0) {
                // 循环设置附件字段数据。
                DynamicObject[] attachments = new DynamicObject[originalAttachments.length];
                for (int i = 0; i < originalAttachments.length; i++) {
                    DynamicObject attachment = originalAttachments[i];
                    DynamicObject newAttachment = attHelper.generateEmptyDynamicObject();
                    HRDynamicObjectUtils.copy(attachment, newAttachment);
                    newAttachment.set("fbilltype",formId);
                    newAttachment.set("finterid",newId);
                    attachments[i] = newAttachment;
                }
                attHelper.save(attachments);
            }
        }

        IDataModel model = this.getModel();
        // This setup runs for both plain and change bills. beginInit/endInit plus
        // setDataChanged(false) keep the compensation types from counting as user edits.
        model.beginInit();
        OTApplyBillCommonService instance =  OTApplyBillCommonService.getInstance();
        instance.setComType(model,"sdentry","compentyped");
        instance.setComType(model,"scentry","compentype");

        model.endInit();
        model.setDataChanged(false);
    }

    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        MobOTChangeService.getInstance().setChangeTitleInfo(this.getView());
        MobOTChangeService.getInstance().setOtBillInfo(this.getView(),"1");

        // 检查考勤档案权限
        MobOtPerService instance = MobOtPerService.getInstance();
        // Without the attendance-file right, a message box is shown and the version check below is
        // skipped.
        boolean haveRight = instance.handleCheckAttFileRight(this.getView(), this.getModel());
        if(!haveRight){
            instance.showAttFileRightChangeBox(this);
            return;
        }
        // 检查考勤档案的版本信息
        instance.handleCheckAttFileVersion(this,"");
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        // For the CONFIRM_TYPE_ATT_VERSION box, the custom value is treated as an operation key
        // and invoked on the view; an empty value does nothing.
        if(HRStringUtils.equals("CONFIRM_TYPE_ATT_VERSION",callBackId)){
            String customVal = messageBoxClosedEvent.getCustomVaule();
            if(HRStringUtils.isNotEmpty(customVal)){
                getView().invokeOperation(customVal);
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        Object source = args.getSource();
        if(source instanceof FormOperate) {
            FormOperate formOperate = (FormOperate)source;
            String operateKey = formOperate.getOperateKey();
            DynamicObject dataEntity = this.getModel().getDataEntity();
            // Only save and submit reach the shared block below; every other operation key returns
            // here with nothing changed. Submit also stamps the submitter from the current user
            // and the submit date from the current clock.
            switch (operateKey) {
                case "save":
                    break;
                case "submit":
                    dataEntity.set("submitter", RequestContext.get().getCurrUserId());
                    dataEntity.set("submitdate", new Date());
                   BillUnifyService.setOptionUserId(getView(),formOperate.getOption());
                   break;
                default:
                    return;
            }
            //  针对保存和提交动作，将加班小时置为0
            dataEntity.set("vatime", 0);
            String otTimeStr = getView().getPageCache().get("vatimetext");
            if(HRStringUtils.isNotEmpty(otTimeStr)){
                this.getModel().getDataEntity().set("vatimetext",otTimeStr);
            }
            BillUnifyService.setOptionUserId(this.getView(), formOperate.getOption());
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);

        FormOperate source = (FormOperate)args.getSource();
        String operateKey = source.getOperateKey();
        MobileBillShowParameter formShowParameter = (MobileBillShowParameter)this.getView().getFormShowParameter();
        DynamicObject dataEntity = this.getModel().getDataEntity();
        switch (operateKey) {
            case "save":
                // 成功后，进行释放互斥。
                if (args.getOperationResult().isSuccess()) {
                    MobOTChangeService.getInstance()
                        .releaseMutexIfIsCurrentUser(dataEntity.getLong("id"), formShowParameter.getFormId());
                    Map<String, Object> param = new HashMap<>(16);
                    param.put("personid_cache", BillUnifyService.getUserId(getView()));
                    BillContainerService.getInstance().OpenDetailPageOfSave(this.getView(),
                        MobOTChangeService.getInstance().changeToDetail(this.getView()),
                        (Long) this.getModel().getDataEntity().getPkValue(), param);
                }
                break;
            case "submit":
                // 成功后，进行释放互斥。
                if (args.getOperationResult().isSuccess()) {
                    MobOTChangeService.getInstance()
                        .releaseMutexIfIsCurrentUser(dataEntity.getLong("id"), formShowParameter.getFormId());
                    MobOTChangeService instance = MobOTChangeService.getInstance();
                    String applyFormId = instance.changeToDetail(this.getView());
                    BillContainerService.getInstance().openSuccessPage(getView(), OTKdStringHelper.otName()
                            , applyFormId, this.getModel().getDataEntity().getLong("id"));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        this.addClickListeners("historyflex");
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);

        Control source = (Control)evt.getSource();
        String key = source.getKey();
        if ("historyflex".equals(key)) {
            MobileFormShowParameter showParameter = new MobileFormShowParameter();
            showParameter.getOpenStyle().setShowType(ShowType.Floating);
            showParameter.setFormId("wtom_otmobhis");
            MobileBillShowParameter formShowParameter = (MobileBillShowParameter)this.getView().getFormShowParameter();
            // The history form gets two values: the original bill's id from the custom parameter,
            // which may be null when this bill was not copied from one, and this bill's own id as
            // pkId.
            String id = (String)formShowParameter.getCustomParam("id");
            showParameter.setCustomParam("id", id);
            showParameter.setCustomParam("pkId", getModel().getDataEntity().getLong("id"));
            this.getView().showForm(showParameter);
        }
    }
}
