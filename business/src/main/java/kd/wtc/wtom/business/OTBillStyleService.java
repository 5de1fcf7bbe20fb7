/*
 * Supports a separate single-row page for an overtime application bill. The first row of the entry
 * chosen by the header field otapplytype is copied into a child page whose id the parent keeps in
 * its page cache under CACHE_SINGLE_FLEX_PAGE_ID. handleSingleStyle opens that page, and
 * changeSingleFlexStatus copies the row again after a successful save, submit, unsubmit or
 * discard. singleBeforeCloseEvent asks for confirmation before closing when that row has business
 * changes, and getSingleEmpty builds the "cannot be empty" text for named keys. The class keeps no
 * state of its own beyond the shared singleton.
 */
package kd.wtc.wtom.business;

import com.google.common.collect.Sets;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DataEntityState;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDException;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.bill.BillStyleService;
import kd.wtc.wtbs.common.enums.ApplyBillCheckMsgEnum;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCSymbolMultiLanguageUtil;
import kd.wtc.wtom.common.constants.OtApplyTypeEnum;

/**
 * 加班申请单单开单独页面
 */
public class OTBillStyleService {
    //需要刷新单开界面的操作
    private final static Set<String> REFRESH_OP = Sets.newHashSet(
            "save",
            "unsubmit",
            "submit",
            "submiteffect",
            "discard");

    /**
     * Private so the holder class below is the only way to get an instance.
     */
    private OTBillStyleService(){}

    /**
     * Holder idiom: the JVM initializes this class lazily and thread-safely, so SINGLETON is
     * created on the first getInstance call.
     */
    private static class SingletonInstance {
        private static final OTBillStyleService SINGLETON = new OTBillStyleService();
    }

    /**
     * @return 实例
     */
    public static OTBillStyleService getInstance() {
        return OTBillStyleService.SingletonInstance.SINGLETON;
    }

    /**
     * Does nothing unless BillStyleService reports single style enabled for the bill. The values
     * of the first entry row, plus otapplytype, go to openSingleFlex together with openPage. Also
     * passed are the two entry codes and two panel keys.
     */
    public void handleSingleStyle(IFormView billView,String openPage){
        if(billView == null){
            return;
        }
        IDataModel model = billView.getModel();
        HashMap<String, Object> param = new HashMap<>(16);
        BillStyleService singleTypeService = BillStyleService.getInstance();
        boolean openSingleStyle = singleTypeService.isOpenSingleStyle(model.getDataEntity(true));
        if(openSingleStyle){
            DynamicObjectCollection collection = getOTEntryColl(billView);
            // With no entry or no rows, the map carries only otapplytype.
            if(collection != null && collection.size() > 0){
                DynamicObject dynamicObject = collection.get(0);
                param.putAll(singleTypeService.convertValToMap(dynamicObject));
            }
            // Put after the row values, so it overwrites any row field of the same key.
            param.put("otapplytype",model.getValue("otapplytype"));
            singleTypeService.openSingleFlex(billView,param,model.getDataEntity(true),openPage, Sets.newHashSet(
                    OtApplyTypeEnum.OT_SC.getCode(),
                    OtApplyTypeEnum.OT_SD.getCode(), "flexpanelap9999","flexpanelap91"
            ));
        }
    }

    /**
     * Matches otapplytype against each enum's num and returns the entry stored under that enum's
     * code. Example: a value equal to OT_SC's num yields the collection named by OT_SC's code.
     * Returns null for a null view or a type matching neither, so callers must null-check.
     */
    public DynamicObjectCollection getOTEntryColl(IFormView billView){
        if(billView == null){
            return null;
        }
        DynamicObject dataEntity = billView.getModel().getDataEntity(true);
        String applyType = dataEntity.getString("otapplytype");
        DynamicObjectCollection collection = null;
        if(OtApplyTypeEnum.OT_SC.getNum().equals(applyType)){
            collection = dataEntity.getDynamicObjectCollection(OtApplyTypeEnum.OT_SC.getCode());
        }else if(OtApplyTypeEnum.OT_SD.getNum().equals(applyType)){
            collection = dataEntity.getDynamicObjectCollection(OtApplyTypeEnum.OT_SD.getCode());
        }
        return collection;
    }

    /**
     * The event source is cast to FormOperate, so any other source type throws ClassCastException.
     * Work happens only for a successful result whose operate key is in REFRESH_OP.
     */
    public void changeSingleFlexStatus(IFormView parentView, AfterDoOperationEventArgs afterDoOperationEventArgs){
        if(parentView == null){
            return;
        }
        FormOperate source = (FormOperate)afterDoOperationEventArgs.getSource();
        String operateKey = source.getOperateKey();
        // 操作成功且需要刷新单开界面
        if (afterDoOperationEventArgs.getOperationResult() != null && afterDoOperationEventArgs.getOperationResult().isSuccess() && REFRESH_OP.contains(operateKey)) {
            // 是否开启单开界面
            boolean openSingleStyle = BillStyleService.getInstance().isOpenSingleStyle(parentView.getModel().getDataEntity(true));
            // The single page is looked up by the id cached on the parent. If it is not open,
            // singleView is null and nothing is synced.
            String singlePageId = parentView.getPageCache().get("CACHE_SINGLE_FLEX_PAGE_ID");
            IFormView singleView = parentView.getView(singlePageId);
            if(openSingleStyle && singleView != null){
                // The single page takes the parent's status so both pages show the bill in the
                // same state after the operation.
                singleView.setStatus(parentView.getFormShowParameter().getStatus());
                this.getInstance().setParentViewValToSingleModel(parentView,singleView);
                //刷新单开页面
                parentView.sendFormAction(singleView);
                // 清除数据变更标记
                singleView.getModel().setDataChanged(false);
                // Both flags are cleared after the copy so the synced values are not treated as
                // unsaved user edits.
                parentView.getModel().setDataChanged(false);
            }
        }
    }

    /**
     * Asks the user before closing only when the first entry row has business changes in fields
     * outside unNotify. The answer returns to billPlugIn under the callback id continue_close.
     */
    public void singleBeforeCloseEvent(IFormView billView, BeforeClosedEvent event,AbstractBillPlugIn billPlugIn){
        if(billView == null){
            return;
        }
        // If reading the data entity throws KDException, the method returns and the close goes
        // ahead without a prompt.
        try {
            billView.getModel().getDataEntity();
        }catch (KDException e){
            return;
        }
        // 不需要提示变更的字段
        Set<String> unNotify = Sets.newHashSet(
                "avoidscdelete", "avoidsddelete","scmobileentryfield", "billentryname_long",
                "sdmobileentryfield", "billentryname_seg",
                "derson", "dutydate", "dperson",
                "intottime","ottime","otdstarttime","otdendtime","otdutydate");
        IDataModel model = billView.getModel();
        BillStyleService singleTypeService = BillStyleService.getInstance();
        boolean openSingleStyle = singleTypeService.isOpenSingleStyle(model.getDataEntity(true));
        String singlePageId = billView.getPageCache().get("CACHE_SINGLE_FLEX_PAGE_ID");
        IFormView singleView = billView.getView(singlePageId);
        if(openSingleStyle && singleView != null){
            DynamicObjectCollection otEntryColl = this.getInstance().getOTEntryColl(billView);
            if(otEntryColl == null || otEntryColl.size() == 0){
                return;
            }
            DynamicObject entryDy = otEntryColl.get(0);
            // 属性alias，名称
            Map<String, LocaleString> fieldAndName = new HashMap<>(16);
            // Maps each property alias to its display name, skipping the excluded names and
            // properties without a display name. Only mapped fields can appear in the prompt.
            for (IDataEntityProperty property : entryDy.getDataEntityType().getProperties()) {
                if (unNotify.contains(property.getName())) {
                    continue;
                }
                LocaleString displayName = property.getDisplayName();
                if(displayName != null){
                    fieldAndName.put(property.getAlias(),displayName);
                }
            }
            // 获取修改过的属性
            DataEntityState dataEntityState = entryDy.getDataEntityState();
            // Only the first row's business-changed properties are checked. The Set removes
            // duplicate display names.
            Iterable<IDataEntityProperty> bizChangedProperties = dataEntityState.getBizChangedProperties();
            Set<String> changeField = new HashSet<>(16);
            for (IDataEntityProperty bizChangedProperty : bizChangedProperties) {
                LocaleString displayName = fieldAndName.get(bizChangedProperty.getAlias());
                if(displayName != null){
                    changeField.add(displayName.getLocaleValue());
                }
            }
            model.getDataChanged();
            // 有字段发生修改时提示确认
            if(CollectionUtils.isNotEmpty(changeField)){
                // Cancelling stops this close. The plugin's continue_close handler must act on the
                // user's choice.
                event.setCancel(true);
                ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("continue_close", billPlugIn);
                // Button labels are keyed by MessageBoxResult value: Cancel means return to
                // editing, Yes means exit directly.
                Map<Integer, String> btnNameMaps = new HashMap<>(16);
                btnNameMaps.put(MessageBoxResult.Cancel.getValue(), ResManager.loadKDString("返回编辑",
                        "OTBillSingleStyleService_0", "wtc-wtom-business", new Object[0]));
                btnNameMaps.put(MessageBoxResult.Yes.getValue(), ResManager.loadKDString("直接退出",
                        "OTBillSingleStyleService_1", "wtc-wtom-business", new Object[0]));
                MessageBoxOptions options = MessageBoxOptions.OKCancel;
                String msg = ResManager.loadKDString("检测到您有更改内容，是否不保存直接退出？",
                        "OTBillSingleStyleService_2", "wtc-wtom-business", new Object[0]) +"\r\n"+
                        ResManager.loadKDString("若不保存，将丢失这些更改。",
                        "OTBillSingleStyleService_3", "wtc-wtom-business", new Object[0]);
                // As a regex, this pattern matches the literal text backslash-r-backslash-n.
                // Escaped breaks coming from the resource text therefore become real line breaks.
                msg = (StringUtils.isNotBlank(msg)) ? msg.replaceAll("\\\\r\\\\n", "\r\n") : msg;
                String changeBegin = ResManager.loadKDString("单据头变动字段：",
                        "OTBillSingleStyleService_4", "wtc-wtom-business", new Object[0]);
                // Example: changed fields A and B give the prefix followed by A, the common
                // symbol, then B. The order follows HashSet iteration and is not fixed.
                String info = changeBegin+String.join(WTCSymbolMultiLanguageUtil.getCommonSymbol(),changeField);
                billView.showConfirm(msg,info,options, ConfirmTypes.Save,confirmCallBacks,btnNameMaps);
            }
        }
    }

    /**
     * Translates known keys through the dictionary and ignores unknown ones. It returns "" when no
     * key is known, including when no keys are passed. Otherwise the names are joined with the
     * caesura symbol and placed into {0}. Example: ("otstartdate", "x") yields the start-date
     * message alone. Repeated keys are repeated in the text.
     */
    public String getSingleEmpty(String... keys){
        // 翻译字典
        Map<String,String> keyTipVal = new HashMap<>(16);
        keyTipVal.put("sdottype", ApplyBillCheckMsgEnum.SDOTTYPE.getMsg());
        keyTipVal.put("otstartdate",ApplyBillCheckMsgEnum.OTSTARTDATE.getMsg());
        keyTipVal.put("otenddate", ApplyBillCheckMsgEnum.OTENDDATE.getMsg());
        keyTipVal.put("scottype",ApplyBillCheckMsgEnum.SCOTTYPE.getMsg());
        keyTipVal.put("otdate",ApplyBillCheckMsgEnum.OTDATE.getMsg());
        keyTipVal.put("otdtime",ApplyBillCheckMsgEnum.OTDTIME.getMsg());
        // MessageFormat treats single quotes in the translated pattern as quoting, so the resource
        // text must not depend on them.
        String notEmpty = ResManager.loadKDString("{0}不能为空。",
                "OTBillSingleStyleService_5", "wtc-wtom-business", new Object[0]);
        // 不符合的字段集合
        List<String> unPassKey = new ArrayList<>(10);
        // 获取国际化信息
        for(String key : keys){
            String name = keyTipVal.get(key);
            if(HRStringUtils.isNotEmpty(name)){
                unPassKey.add(name);
            }
        }
        if(WTCCollections.isEmpty(unPassKey)){
            return "";
        }else{
            String keysVal = String.join(WTCSymbolMultiLanguageUtil.getCaesuraSymbol(), unPassKey);
            return MessageFormat.format(notEmpty,keysVal);
        }
    }

    /**
     * 单据分录首行赋值到单开界面
     */
    public void setParentViewValToSingleModel(IFormView parentView,IFormView singleView) {
        if(parentView == null || singleView == null) {
            return;
        }
        // Collects the first row of the parent's active entry, if it has one.
        HashMap<String, Object> param = new HashMap<>(16);
        BillStyleService singleTypeService = BillStyleService.getInstance();
        DynamicObjectCollection collection = this.getInstance().getOTEntryColl(parentView);
        if(collection != null && collection.size() > 0){
            DynamicObject dynamicObject = collection.get(0);
            param.putAll(singleTypeService.convertValToMap(dynamicObject));
        }
        // When the entry is missing or empty, setModelVal is still called, with an empty map.
        singleTypeService.setModelVal(singleView, param, Collections.emptySet(),-1);
    }

}
