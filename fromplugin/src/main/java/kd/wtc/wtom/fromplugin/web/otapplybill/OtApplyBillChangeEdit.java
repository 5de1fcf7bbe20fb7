/*
 * Backs the overtime change bill form. When opened with the "ot_change_data" parameter, the form
 * makes a new change of a parent bill. It locks the parent for "change", copies the parent's
 * attachments under a preset id, fills the model from the map and releases the lock on page
 * release. Without that map, the form shows an existing change bill: the bind events set
 * compensation types and toggle the detail panels. In both cases an embedded list in "otflex"
 * shows this bill and its chain of earlier bills, and that list is reloaded after operations that
 * change status.
 */
package kd.wtc.wtom.fromplugin.web.otapplybill;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DataEntityState;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.db.DB;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mutex.DataMutex;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbd.common.enums.ot.OtCompentEnum;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.bill.BillUnifyService;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.formplugin.util.WTCBillViewUtils;
import kd.wtc.wtom.business.web.OTApplyBillCommonService;

public class OtApplyBillChangeEdit extends HRDataBaseEdit {
    private static final Log LOG = LogFactory.getLog(OtApplyBillChangeEdit.class);
    /**
     * Reads the change entity; only getIdList uses it, to walk from a bill up through its parent
     * records.
     */
    private HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtom_otbillchange");

    @Override
    public void preOpenForm(PreOpenFormEventArgs evt) {
        super.preOpenForm(evt);
        BillShowParameter billShowParameter = (BillShowParameter)evt.getFormShowParameter();
        // The map is present only when the form is opened to create a change from an existing
        // bill, so every later null check separates "new change" from "existing change bill".
        final Map<String, Object> map = (Map<String, Object>)billShowParameter.getCustomParam("ot_change_data");
        if (map != null) {
            final Long parentId = (Long)map.get("parent");
            final StringBuilder errMsg = new StringBuilder();
            // Takes the mutex on the parent bill under entity "wtom_overtimeapplybill" and action
            // "change"; pageRelease releases the same triple. If the lock fails, the open is
            // cancelled and the message filled by requireMutex is shown.
            final boolean require = WTCBillViewUtils.requireMutex(String.valueOf(parentId), "wtom_overtimeapplybill", "change", errMsg);
            if (!require) {
                evt.setCancel(true);
                evt.setCancelMessage(errMsg.toString());
            }
        }
        // Runs whether or not the map is present, so both new and existing change bills get their
        // caption set here.
        OTApplyBillCommonService.getInstance().preOpenFormOfSetCaption(billShowParameter);
    }

    private void copyAttachment(final Long parentId, final String applyType) {
        // The new bill's id is assigned before the early return below, so a new change bill always
        // has a preset primary key, even when the parent has no attachments; loadOtHis later reads
        // this key.
        final Long pkValue = DB.genGlobalLongId();
        this.getModel().getDataEntity().set("id", pkValue);
        final HRBaseServiceHelper helper = new HRBaseServiceHelper("bos_attachment");
        // Attachment rows link to their bill through "finterid", matched here against the parent
        // id as a string.
        final QFilter filter = new QFilter("finterid", "=", parentId.toString());
        final DynamicObject[] originalAttachments = helper.loadDynamicObjectArray(new QFilter[] { filter });
        if (originalAttachments == null || originalAttachments.length == 0) {
            return;
        }
        final DynamicObject[] attachments = new DynamicObject[originalAttachments.length];
        for (int i = 0; i < originalAttachments.length; ++i) {
            final DynamicObject attachment = originalAttachments[i];
            final DynamicObject newAttachment = helper.generateEmptyDynamicObject();
            HRDynamicObjectUtils.copy(attachment, newAttachment);
            // Each copy is relinked to the new bill: its bill type becomes the current form id and
            // its "finterid" becomes the preset key; all copies are saved in one call.
            newAttachment.set("fbilltype", this.getView().getFormShowParameter().getFormId());
            newAttachment.set("finterid", pkValue);
            attachments[i] = newAttachment;
        }
        helper.save(attachments);
    }

    @Override
    public void afterCreateNewData(final EventObject evt) {
        super.afterCreateNewData(evt);
        final FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        final Map<String, Object> map = (Map<String, Object>)formShowParameter.getCustomParam("ot_change_data");
        if (map != null) {
            this.getModel().setValue("attfilebasef7", map.get("attfilebasef7"));
            final Long parentId = (Long)map.get("parent");
            final String applyType = (String)map.get("applytyperadio");
            // Attachments are copied before setReturnValue, so the preset id exists before the
            // model is filled.
            this.copyAttachment(parentId, applyType);
        }
        this.setReturnValue();
        // The attachment panel is disabled; the copied attachments can't be edited on this form.
        this.getView().setEnable(Boolean.FALSE, new String[] { "attachmentpanel" });
        //显示文件变更提醒
        final BillCommonService billCommonService = new BillCommonService();
        // The apply attributes combine the app id allowed for this plugin, the entity id and the
        // "attfilebasef7" field, which the change info below is based on.
        UnifyBillApplyAttr unifyBillApplyAttr = new UnifyBillApplyAttr(billCommonService.getAuthAppIdForFormPlugin(this.getView()), this.getView().getEntityId(), "attfilebasef7");
        billCommonService.showAttFileChangeInfoAndUpdate(this.getView(), this.getView().getModel(), unifyBillApplyAttr);
    }

    @Override
    public void afterLoadData(EventObject evt) {
        super.afterLoadData(evt);
        // Clears the dirty flag left by loading, so an unedited loaded bill is not marked as
        // changed.
        getModel().setDataChanged(false);
    }

    @Override
    public void beforeBindData(final EventObject e) {
        super.beforeBindData(e);
        final FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        final Map<String, Object> map = (Map<String, Object>)formShowParameter.getCustomParam("ot_change_data");
        // Runs only for existing change bills; setReturnValue handles new ones.
        if (map == null) {
            IDataModel model = this.getModel();
            // beginInit/endInit set the compensation types without raising field change events,
            // and the dirty flag is cleared afterwards, so these derived values don't count as
            // edits.
            model.beginInit();
            OTApplyBillCommonService instance = OTApplyBillCommonService.getInstance();
            instance.setComType(model, "scentry", "compentype");
            instance.setComType(model, "sdentry", "compentyped");
            model.endInit();
            model.setDataChanged(false);
        }
    }

    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        final Map<String, Object> map = (Map<String, Object>) formShowParameter.getCustomParam("ot_change_data");
        if (map == null) {
            DynamicObject dataEntity = this.getModel().getDataEntity();
            DynamicObjectCollection scEntity = dataEntity.getDynamicObjectCollection("scentry");
            // Each detail panel is shown only when its entry has rows.
            this.getView().setVisible(scEntity != null && !scEntity.isEmpty(), "advconap1");
            DynamicObjectCollection sdEntity = dataEntity.getDynamicObjectCollection("sdentry");
            this.getView().setVisible(sdEntity != null && !sdEntity.isEmpty(), "advconap2");
            // This is reset to "1" on every bind; beforeClosed clears its change flag so the reset
            // is not treated as a user edit.
            this.getModel().setValue("treatmethodgroup", "1");
        }
        loadOtHis();
        OTApplyBillCommon.handlePolicy(this.getView(),this.getModel());
    }

    public void beforeDoOperation(final BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        final FormOperate operate = (FormOperate)args.getSource();
        final String operateKey = operate.getOperateKey();
        // Only "submit" and "submiteffect" are handled: they stamp the current user and the
        // current time as submitter and submit date before the operation runs.
        switch (operateKey) {
        case "submit":
        case "submiteffect": {
            final DynamicObject dataEntity = this.getModel().getDataEntity();
            dataEntity.set("submitter", RequestContext.get().getCurrUserId());
            dataEntity.set("submitdate", new Date());
            BillUnifyService.setOptionUserId(this.getView(), operate.getOption());
            break;
        }
        }
    }

    public void afterDoOperation(final AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        final String operateKey = afterDoOperationEventArgs.getOperateKey();
        final OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        // Nothing runs for failed operations or when there is no result.
        if (operationResult != null && operationResult.isSuccess()) {
            if ("change".equals(operateKey)) {
                DynamicObject dataEntity = this.getView().getModel().getDataEntity(true);
                final long id = dataEntity.getLong("id");
                // A successful "change" opens a further change form based on this bill's id.
                OTApplyBillCommon.openNewChange(id, this.getView(), null);
            }
            // These operations can create or change the bill record, so the history list is
            // rebuilt to show the current chain.
            if ("discard".equals(operateKey) || "save".equals(operateKey) || "submit".equals(operateKey) || "submiteffect".equals(operateKey) || "unsubmit".equals(operateKey)) {
                loadOtHis();
            }
        }
    }

    private void loadOtHis() {
        final FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        final OperationStatus status = formShowParameter.getStatus();
        final Map<String, Object> map = (Map<String, Object>)formShowParameter.getCustomParam("ot_change_data");
        long parentId;
        // A new change bill has no saved "parent" yet, so the parent id comes from the map. In
        // every other case it comes from the entity. If the map has no "parent" key, unboxing it
        // throws.
        if (OperationStatus.ADDNEW==status&&map != null) {
            parentId = (Long)map.get("parent");
        }else{
            parentId = this.getView().getModel().getDataEntity().getLong("parent");
        }
        final ListShowParameter lsp = new ListShowParameter();
        final ListFilterParameter fParameter = new ListFilterParameter();
        List<Long> list = new ArrayList<>();
        // The list always starts with this bill's own key, then getIdList appends its ancestors.
        list.add((Long) getModel().getDataEntity().getPkValue());
        getIdList(list,parentId);
        QFilter filter = new QFilter("id", "in",list);
        fParameter.setFilter(filter);
        lsp.setListFilterParameter(fParameter);
        lsp.getOpenStyle().setShowType(ShowType.InContainer);
        lsp.setBillFormId(formShowParameter.getFormId());
        // The list plugin compares the clicked row against this bill number to avoid reopening the
        // bill that hosts the list.
        lsp.setCustomParam("billno", this.getModel().getDataEntity().getString("billno"));
        lsp.setCustomParam("wtcbill_hasright", formShowParameter.getCustomParam("wtcbill_hasright"));
        lsp.setHasRight(true);
        lsp.setFormId("wtbs_rimlesslist");
        // The list opens inside the "otflex" container of this form, not as a separate page.
        lsp.getOpenStyle().setTargetKey("otflex");
        lsp.setCloseCallBack(new CloseCallBack(this, null));
        this.getView().showForm(lsp);
    }

    /**
     * Builds the ancestor chain recursively. It stops at a null or zero id, and it stops after
     * adding a record whose "ischange" is false. Example: C's parent is B, B is a change whose
     * parent is A, and A is not a change; the list becomes [C, B, A].
     */
    private void getIdList(List<Long> list,Long parentId) {
        if(parentId==null||parentId==0){
            return;
        }
        DynamicObject parentDynamicObject = serviceHelper.loadDynamicObject(new QFilter("id", "=", parentId));
        boolean isChange = parentDynamicObject.getBoolean("ischange");
        list.add(parentId);
        if (isChange) {
            Long id = parentDynamicObject.getLong("parent");
            getIdList(list,id);
        }
    }

    private void setReturnValue() {
        final FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        final Map<String, Object> map = (Map<String, Object>)formShowParameter.getCustomParam("ot_change_data");
        if (map != null) {
            IDataModel model = this.getModel();
            model.beginInit();
            // Filled inside beginInit, so these prefilled values raise no field change events.
            model.setValue("personid", map.get("personid"));
            model.setValue("attfile", map.get("attfile"));
            model.setValue("attfilebasef7", map.get("attfilebasef7"));
            model.setValue("parent", map.get("parent"));
            model.setValue("org", map.get("org"));
            model.setValue("iscancel", "1");
            // Apply type is "1" only on the "wtom_otbillchange" form and "0" on any other form
            // using this plugin.
            String applyType = HRStringUtils.equals("wtom_otbillchange", formShowParameter.getFormId()) ? "1" : "0";
            model.setValue("applytyperadio", applyType);
            model.setValue("otapplytype", map.get("otapplytype"));
            OTApplyBillCommonService instance = OTApplyBillCommonService.getInstance();
            // A new change starts with zero effective time and the "no effect" text until it is
            // recalculated.
            model.setValue("vatimetext", instance.noEffStr());
            model.setValue("vatime", 0);
            model.setValue("startdate", map.get("startdate"));
            model.setValue("enddate", map.get("enddate"));
            DynamicObject dataEntity = getModel().getDataEntity(true);
            DataEntityPropertyCollection properties = dataEntity.getDataEntityType().getProperties();
            // Collects the entity's property names, so "billstyle" is set only on forms whose
            // entity defines it.
            final Set<String> propertiesSet = new HashSet<>(16);
            for (IDataEntityProperty property : properties) {
                propertiesSet.add(property.getName());
            }
            if (propertiesSet.contains("billstyle")) {
                LOG.info("OtApplyBillChangeEdit_setReturnValue propertiesSet contains singleStyle,val = {}",map.get("billstyle"));
                model.setValue("billstyle", map.get("billstyle"));
            }
            // Each element carries its type under "fbasedataid.id". Elements without "fbasedataid"
            // leave a null slot: [{fbasedataid:{id:5}},{}] becomes [5, null].
            final JSONArray types = (JSONArray)map.get("overworktypes");
            if (types != null && !types.isEmpty()) {
                final Object[] typeArr = new Object[types.size()];
                for (int index = 0; index < types.size(); ++index) {
                    final JSONObject type = types.getJSONObject(index);
                    final JSONObject baseData = type.getJSONObject("fbasedataid");
                    if (baseData != null) {
                        typeArr[index] = baseData.getLong("id");
                    }
                }
                model.setValue("overworktypes", typeArr);
            }
            final JSONArray scEntry = (JSONArray)map.get("scentry");
            if (scEntry != null && !scEntry.isEmpty()) {
                for (int index = 0; index < scEntry.size(); ++index) {
                    final JSONObject jsonObject = scEntry.getJSONObject(index);
                    // The entry starts empty, so the new row's index equals the JSON index used by
                    // the setValue calls.
                    model.createNewEntryRow("scentry");
                    // "scottype" and "derson" must be present in every element; only "compentype"
                    // falls back to the empty compensation type.
                    model.setValue("scottype", jsonObject.getJSONObject("scottype").getLong("id"), index);
                    model.setValue("otdate", jsonObject.getDate("otdate"), index);
                    model.setValue("otdtime", 0, index);
                    model.setValue("otdstarttime", jsonObject.getDate("otdstarttime"), index);
                    model.setValue("otdendtime", jsonObject.getDate("otdendtime"), index);
                    model.setValue("derson", jsonObject.getJSONObject("derson").getLong("id"), index);
                    model.setValue("dutydate", jsonObject.getDate("dutydate"), index);
                    JSONObject comType = jsonObject.getJSONObject("compentype");
                    model.setValue("compentype", comType != null ? comType.getLong("id") : OtCompentEnum.EMPTY.getPkId(), index);
                    model.setValue("otreson", jsonObject.getString("otreson"), index);
                    // Each copied row is locked, so its detail fields can't be edited in the
                    // change.
                    this.getView().setEnable(Boolean.FALSE, index, new String[]{"scottype", "otdate", "otdtime", "otdstarttime", "otdendtime", "derson", "dutydate", "compentype", "otreson"});
                }
            } else {
                // With no source rows, the panel for this entry is hidden.
                this.getView().setVisible(Boolean.FALSE, new String[] { "advconap1" });
            }
            final JSONArray sdEntry = (JSONArray)map.get("sdentry");
            if (sdEntry != null && !sdEntry.isEmpty()) {
                for (int index = 0; index < sdEntry.size(); ++index) {
                    final JSONObject jsonObject = sdEntry.getJSONObject(index);
                    model.createNewEntryRow("sdentry");
                    model.setValue("sdottype", jsonObject.getJSONObject("sdottype").getLong("id"), index);
                    model.setValue("otstartdate", jsonObject.getDate("otstartdate"), index);
                    model.setValue("otenddate", jsonObject.getDate("otenddate"), index);
                    model.setValue("otdutydate", jsonObject.getDate("otdutydate"), index);
                    JSONObject comTypeD = jsonObject.getJSONObject("compentyped");
                    model.setValue("compentyped", comTypeD != null ? comTypeD.getLong("id") : OtCompentEnum.EMPTY.getPkId(), index);
                    model.setValue("dperson", jsonObject.getJSONObject("dperson").getLong("id"), index);
                    // Time fields are zeroed and given the "no effect" text, as the header is
                    // above.
                    model.setValue("intottime", 0, index);
                    model.setValue("ottime", instance.noEffStr(), index);
                    model.setValue("otresond", jsonObject.getString("otresond"), index);
                    this.getView().setEnable(Boolean.FALSE, index, new String[] { "sdottype", "otstartdate", "otenddate", "otdutydate", "compentyped", "dperson", "intottime", "ottime", "otresond" });
                }
            } else {
                this.getView().setVisible(Boolean.FALSE, new String[] { "advconap2" });
            }
            model.endInit();
            // Values were set during init, so the cache is refreshed and both entry grids are
            // redrawn explicitly.
            this.getModel().updateCache();
            this.getView().updateView("scentry");
            this.getView().updateView("sdentry");
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent evt) {
        super.beforeClosed(evt);
        // These fields are filled by the plugin or by the submit operation rather than typed by
        // the user; clearing their change flags keeps them from counting as unsaved edits.
        List<String> propList = Lists.newArrayList("startdate", "enddate", "submitter", "submitdate", "treatmethodgroup");
        DynamicObject dataEntity = this.getModel().getDataEntity();
        if (dataEntity != null) {
            IDataEntityType dataEntityType = dataEntity.getDataEntityType();
            DataEntityState dataEntityState = dataEntity.getDataEntityState();
            DataEntityPropertyCollection properties = dataEntityType.getProperties();
            for (String prop : propList) {
                IDataEntityProperty iDataEntityProperty = properties.get(prop);
                if (iDataEntityProperty != null) {
                    dataEntityState.setBizChanged(iDataEntityProperty.getOrdinal(), false);
                }
            }
            // The person field is checked through its "personid_id" property.
            IDataEntityProperty person = properties.get("personid_id");
            if (person != null) {
                dataEntityState.setBizChanged(person.getOrdinal(), false);
            }
        }
    }

    @Override
    public void pageRelease(EventObject evt) {
        super.pageRelease(evt);
        final Map<String, Object> map = (Map<String, Object>) this.getView().getFormShowParameter().getCustomParam("ot_change_data");
        if (map != null) {
            DataMutex dataMutex = DataMutex.create();
            final Long parentId = (Long) map.get("parent");
            // Releases the lock taken in preOpenForm under the same parent id, entity and action.
            dataMutex.release(parentId.toString(), "wtom_overtimeapplybill", "change");
        }
    }
}
