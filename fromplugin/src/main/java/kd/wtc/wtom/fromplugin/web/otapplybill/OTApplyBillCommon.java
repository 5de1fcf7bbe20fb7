/*
 * Static helpers shared by the overtime application bill's form and list plugins. They validate
 * entry rows against a list of check types and build the overtime policy text for the rich-text
 * panel. They also decide, row by row, whether the employee may pick the compensation type, reset
 * that field on editable bills, and fill empty values with the EMPTY placeholder on other bills.
 * Finally, they open a new change bill from an approved bill. The compensation methods all follow
 * one order: collect rule-match data for every entry row, run a single date-range match over it,
 * then query each row against the resulting retrievals.
 */
package kd.wtc.wtom.fromplugin.web.otapplybill;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.RichTextEditor;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.history.util.HistoryEntityUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbd.common.enums.ot.OtCompentEnum;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.bill.BillUnifyKDStringHelper;
import kd.wtc.wtbs.business.bill.BillUnifyService;
import kd.wtc.wtbs.business.rulecondition.RuleConditionRetrieval;
import kd.wtc.wtbs.business.rulecondition.bill.RuleConditionBillDateRangeDto;
import kd.wtc.wtbs.business.rulecondition.bill.RuleConditionBillMatchService;
import kd.wtc.wtbs.common.enums.bill.BillApplyTypeEnum;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyRuleCalEntryEnum;
import kd.wtc.wtbs.common.model.bill.BillCheckResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.util.SystemParamQueryUtil;
import kd.wtc.wtom.business.OTApplyBillAssemblyResultService;
import kd.wtc.wtom.business.OTBillHelper;
import kd.wtc.wtom.business.OTKdStringHelper;
import kd.wtc.wtom.common.constants.OTCheckTypeEnum;

public class OTApplyBillCommon {

    /**
     * Closing bold tag placed on both sides of the dashed rule that separates one policy block
     * from the next.
     */
    private final static String BTR = "</b>";

    /**
     * 校验事件
     */
    public static boolean verifyEvent(IFormView formView, IDataModel dataModel, OTBillHelper otBillHelper, Integer changeIndex, List<OTCheckTypeEnum> checkTypes) {
        // Checks run in list order, and the first failing one stops the loop, so only its first
        // message is shown; an empty list returns true.
        for (OTCheckTypeEnum otCheckTypeEnum : checkTypes) {
            // changeIndex is passed through unchanged, so the check can look at the row being
            // edited.
            BillCheckResult checkResult = otBillHelper.checkEntry(otCheckTypeEnum, dataModel.getDataEntity(true), changeIndex);
            if (!checkResult.isVerifyResult()) {
                formView.showTipNotification(checkResult.getMsg().get(0));
                return false;
            }
        }
        return true;
    }

    public static void handlePolicy(IFormView formView, IDataModel dataModel) {
        // The entry and overtime-type field names come from this map rather than being fixed,
        // because they depend on the bill's layout.
        Map<String, String> entryInfo = OTApplyBillAssemblyResultService.getEntryInfo(dataModel.getDataEntity(true));
        DynamicObjectCollection entry = dataModel.getEntryEntity(entryInfo.get(OTApplyBillAssemblyResultService.ENTRY_NAME));
        // The attendance file id is the second key, besides the type ids, used to look up the
        // latest type and rule data below.
        long attFileBoId = HistoryEntityUtils.getDynamicObjectFieldId(dataModel.getDataEntity(true), "attfile");
        // Insertion order is kept and duplicates are dropped, so rows with types A, B, A give the
        // set {A, B}.
        LinkedHashSet<Long> otTypeIds = new LinkedHashSet<>(16);
        for (DynamicObject entryDy : entry) {
            long otType = HistoryEntityUtils.getDynamicObjectFieldId(entryDy, entryInfo.get(OTApplyBillAssemblyResultService.OT_TYPE_NAME));
            // An id of zero means the row has no overtime type yet, so it is left out.
            if (otType != 0L) {
                otTypeIds.add(otType);
            }
        }
        // 如果不是系统说明。加班单只显示最后一行加班类别的政策
        if (!systemDesc() && !CollectionUtils.isEmpty(otTypeIds)) {
            // Skipping size minus one elements leaves only the final element. With {A, B} this
            // keeps B, the last distinct type by first appearance, not necessarily the type on the
            // last row. The enclosing check guarantees the set is not empty.
            Optional<Long> lastOtTypeId = otTypeIds.stream().skip(otTypeIds.size() - 1).findFirst();
            if (lastOtTypeId.isPresent()) {
                Long lastOne = lastOtTypeId.get();
                otTypeIds.clear();
                otTypeIds.add(lastOne);
            }
        }
        // 加班类别&规则政策
        Map<Long, DynamicObject> policyInfo = OTBillHelper.getLatestTypeAndRuleCalDy(otTypeIds, attFileBoId);
        StringBuilder text = new StringBuilder();
        UnifyRuleCalEntryEnum unifyRuleCalEntryEnum = UnifyBillEnum.OT.getUnifyPlanEnum().getRuleEnum().getUnifyRuleCalEntryEnum();
        String type = unifyRuleCalEntryEnum.getType();
        String attPolicy = unifyRuleCalEntryEnum.getAttPolicy();
        for (Long otTypeId : otTypeIds) {
            DynamicObject calDy = policyInfo.get(otTypeId);
            // A type with no looked-up data, or with no otsystem value, adds nothing to the text
            // and no separator.
            if (calDy != null) {
                Object otSystem = calDy.get("otsystem");
                if (otSystem == null) {
                    continue;
                }
                // The separator goes in only before the second and later blocks, so a single
                // policy has no rule above it.
                if (HRStringUtils.isNotEmpty(text.toString())) {
                    text.append(BTR).append("<hr style=\"border-style: dashed;\">").append(BTR);
                }
                // 处理规则政策名称
                DynamicObject typeDy = calDy.getDynamicObject(type);
                // If the type object is missing, the policy content is skipped as well, because it
                // is only read inside this branch.
                if (typeDy != null) {
                    text.append("<b style=\"line-height:40px;font-size:14px;color:#212121\">");
                    text.append(typeDy.getLocaleString("name").getLocaleValue());
                    text.append(":</b>");
                    // 政策
                    DynamicObject policyDy = calDy.getDynamicObject(attPolicy);
                    if (policyDy != null) {
                        String content = policyDy.getString("content");
                        // Only bare opening p tags are restyled; a p tag that already has
                        // attributes does not match and keeps its own style.
                        content = content.replace("<p>", "<p style=\"line-height:20px;font-size:12px;color:#666666\">");
                        text.append(content);
                    }
                }
            }
        }
        // An empty result shows the placeholder flex, hides the editor and collapses the policy
        // panel; any text does the reverse.
        String policy = text.toString();
        RichTextEditor richTextEditor = formView.getControl("richtexteditorap");
        // 设置富文本内容
        richTextEditor.setText(policy);
        // 加班政策显示
        formView.setVisible(HRStringUtils.isEmpty(policy), "lackpageflex");
        formView.setVisible(!HRStringUtils.isEmpty(policy), "richtexteditorap");
        Container attPolicyFlex = formView.getControl("attpolicyflex");
        // 加班政策折叠展开
        attPolicyFlex.setCollapse(HRStringUtils.isEmpty(policy));
    }

    /**
     * Returns, for each entry row index, whether the employee may choose the compensation type,
     * without changing the model. Statuses other than A or G give an empty map.
     */
    public static Map<Integer, Boolean> judgeCompensateEdit(IFormView iFormView, IDataModel dataModel) {
        Map<Integer, Boolean> result = new HashMap<>(16);
        String status = (String) dataModel.getValue("billstatus");
        Map<String, String> entryInfoByType = OTApplyBillAssemblyResultService.getEntryInfoByType((String) dataModel.getValue("otapplytype"));
        // Work is done only for status A or G. updateCompensateForNull handles the other statuses.
        if (HRStringUtils.equals(status, "A") || HRStringUtils.equals(status, "G")) {
            UnifyBillApplyAttr unifyBillApplyAttr = new UnifyBillApplyAttr();
            unifyBillApplyAttr.setAttFileF7AuthAppId(BillCommonService.getInstance().getAuthAppIdForFormPlugin(iFormView));
            unifyBillApplyAttr.setAttFileAuthField("attfilebasef7");
            unifyBillApplyAttr.setAttFileF7AuthEntity(iFormView.getEntityId());
            // The helper wraps just the current data entity and carries the attendance-file
            // permission settings built above.
            OTBillHelper otBillHelper = new OTBillHelper(new DynamicObject[]{dataModel.getDataEntity(true)}, unifyBillApplyAttr);
            DynamicObjectCollection entryEntity = dataModel.getEntryEntity(entryInfoByType.get(OTApplyBillAssemblyResultService.ENTRY_NAME));
            DynamicObject dataEntity = dataModel.getDataEntity(true);
            List<RuleConditionBillDateRangeDto> dateRangeDtos = new ArrayList<>(1);
            // Every row appends to one shared list before the match is run, so the date-range
            // split below sees all rows at once.
            for (int i = 0; i < entryEntity.size(); i++) {
                // 收集各分录的规则匹配数据
                otBillHelper.getOtApplyBillAssemblyResultService().collectMatchData(dataEntity, i, 2, dateRangeDtos);
            }
            //分区间
            List<RuleConditionRetrieval> ruleConditionRetrievals = RuleConditionBillMatchService.billDateRangeMatch(dateRangeDtos);
            // Each row is queried against the same retrieval list. A null answer from the helper
            // is stored as false.
            for (int i = 0; i < entryEntity.size(); i++) {
                Boolean compensateIsEmpChose = otBillHelper.getCompensateIsEmpChoseNew(dataEntity, i, ruleConditionRetrievals);
                compensateIsEmpChose = compensateIsEmpChose == null ? Boolean.FALSE : compensateIsEmpChose;
                result.put(i, compensateIsEmpChose);
            }
        }
        return result;
    }

    /**
     * Computes the same per-row flags as judgeCompensateEdit, but also writes the compensation
     * field of each row and returns the flags.
     */
    public static Map<Integer, Boolean> updateTemporary(IFormView iFormView, IDataModel dataModel) {
        Map<Integer, Boolean> result = new HashMap<>(16);
        String status = (String) dataModel.getValue("billstatus");
        Map<String, String> entryInfoByType = OTApplyBillAssemblyResultService.getEntryInfoByType((String) dataModel.getValue("otapplytype"));
        if (HRStringUtils.equals(status, "A") || HRStringUtils.equals(status, "G")) {
            UnifyBillApplyAttr unifyBillApplyAttr = new UnifyBillApplyAttr();
            unifyBillApplyAttr.setAttFileF7AuthAppId(BillCommonService.getInstance().getAuthAppIdForFormPlugin(iFormView));
            unifyBillApplyAttr.setAttFileAuthField("attfilebasef7");
            unifyBillApplyAttr.setAttFileF7AuthEntity(iFormView.getEntityId());
            OTBillHelper otBillHelper = new OTBillHelper(new DynamicObject[]{dataModel.getDataEntity(true)}, unifyBillApplyAttr);
            DynamicObject dataEntity = dataModel.getDataEntity(true);
            DynamicObjectCollection entryEntity = dataModel.getEntryEntity(entryInfoByType.get(OTApplyBillAssemblyResultService.ENTRY_NAME));
            List<RuleConditionBillDateRangeDto> dateRangeDtos = new ArrayList<>(1);
            // All rows must be collected before the single match call; calling the match per row
            // would split ranges on partial data.
            for (int i = 0; i < entryEntity.size(); i++) {
                // 收集各分录的规则匹配数据
                otBillHelper.getOtApplyBillAssemblyResultService().collectMatchData(dataEntity, i, 2, dateRangeDtos);
            }
            //分区间
            List<RuleConditionRetrieval> ruleConditionRetrievals = RuleConditionBillMatchService.billDateRangeMatch(dateRangeDtos);
            for (int i = 0; i < entryEntity.size(); i++) {
                String keyCompen = entryInfoByType.get(OTApplyBillAssemblyResultService.COMPENSATE_NAME);
                long oriCompenId = HistoryEntityUtils.getDynamicObjectFieldId(entryEntity.get(i), keyCompen);
                // Allowed compensation type ids for row i under the matched rules.
                List<Long> compensateTypeDefList = otBillHelper.getCompensateTypeDefIdNew(dataEntity, i, ruleConditionRetrievals);
                Boolean compensateIsEmpChose = otBillHelper.getCompensateIsEmpChoseNew(dataEntity, i, ruleConditionRetrievals);
                compensateIsEmpChose = compensateIsEmpChose == null ? Boolean.FALSE : compensateIsEmpChose;
                // A row the employee cannot choose for, and that has no allowed types, gets the
                // EMPTY placeholder id so that get(0) below has a value.
                if (!compensateIsEmpChose && CollectionUtils.isEmpty(compensateTypeDefList)) {
                    compensateTypeDefList.add(OtCompentEnum.EMPTY.getPkId());
                }
                // 员工不可指定，就需设置
                if (!compensateIsEmpChose) {
                    // When the choice is fixed, the first allowed type is written, replacing
                    // whatever the row held.
                    dataModel.setValue(entryInfoByType.get(OTApplyBillAssemblyResultService.COMPENSATE_NAME), compensateTypeDefList.get(0), i);
                }
                // When the employee may choose, the current value is kept only if it is allowed. A
                // row with no value (id 0) whose list lacks 0 is set to null.
                if (compensateIsEmpChose && !compensateTypeDefList.contains(oriCompenId)) {
                    dataModel.setValue(entryInfoByType.get(OTApplyBillAssemblyResultService.COMPENSATE_NAME), null, i);
                }
                result.put(i, compensateIsEmpChose);
            }
        }
        return result;
    }

    /**
     * Status A or G returns at once. For any other status, every row's compensation field is
     * rewritten, and a missing value or id 0 becomes the EMPTY placeholder id.
     */
    public static void updateCompensateForNull(IDataModel dataModel) {
        String status = (String) dataModel.getValue("billstatus");
        if (HRStringUtils.equals(status, "A") || HRStringUtils.equals(status, "G")) {
            return;
        }
        Map<String, String> entryInfoByType = OTApplyBillAssemblyResultService.getEntryInfoByType((String) dataModel.getValue("otapplytype"));
        DynamicObjectCollection entryEntity = dataModel.getEntryEntity(entryInfoByType.get(OTApplyBillAssemblyResultService.ENTRY_NAME));
        for (int i = 0; i < entryEntity.size(); i++) {
            DynamicObject entryDy = entryEntity.get(i);
            Long compensateTypeId = 0L;
            DynamicObject compensateDy = entryDy.getDynamicObject(entryInfoByType.get(OTApplyBillAssemblyResultService.COMPENSATE_NAME));
            if (compensateDy != null) {
                // The primary key is cast to Long, so it must be stored as a Long.
                compensateTypeId = (Long) compensateDy.getPkValue();
            }
            // For example, a row with no compensation object keeps 0 and is set to the EMPTY id,
            // while a row with id 5 is set back to 5.
            compensateTypeId = compensateTypeId == 0L ? OtCompentEnum.EMPTY.getPkId() : compensateTypeId;
            dataModel.setValue(entryInfoByType.get(OTApplyBillAssemblyResultService.COMPENSATE_NAME), compensateTypeId, i);
        }
    }


    /**
     * 单据系统参数是否为系统说明
     */
    private static boolean systemDesc() {
        // True only when the bill system parameter systemdes equals "1", ignoring case;
        // handlePolicy then shows every type's policy instead of just the last one.
        return HRStringUtils.equalsIgnoreCase(SystemParamQueryUtil.getBillSystemParam().getSystemdes(), "1");
    }


    /**
     * 打开变更界面，新建变更单据
     */
    static void openNewChange(Long pkId, IFormView formView, AbstractFormPlugin closeCallBackPlugin) {
        // Opens a change bill form for the bill with pkId after several checks; each failed check
        // shows a notification or returns without one.
        if (formView == null) {
            return;
        }
        String entityId = formView.getEntityId();
        // In a list view, the entity is read from the list's entity type id instead of the form
        // entity id.
        if (formView instanceof ListView) {
            entityId = ((ListView) formView).getEntityTypeId();
        }
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entityId);
        DynamicObject dynamicObject = helper.queryOne(pkId);
        // A pkId with no matching record returns silently.
        if (dynamicObject == null) {
            return;
        }
        // 判断是否是最新版本
        boolean isNewBill = dynamicObject.getBoolean("isnewbill");
        // Only the latest version of a bill may be changed.
        if (!isNewBill) {
            formView.showTipNotification(BillUnifyKDStringHelper.changeRepeat(BillTypeEnum.OVERTIMEBILL.getBillName()));
            return;
        }
        // A bill already marked as changed is rejected, so a bill has at most one change started
        // from it.
        if (dynamicObject.getBoolean("ischange")) {
            formView.showTipNotification(OTKdStringHelper.onlyOne());
            return;
        }
        String billStatus = dynamicObject.getString("billstatus");
        // Only status C proceeds; any other status gets the notification at the end.
        if ("C".equals(billStatus)) {
            BillShowParameter showParameter = new BillShowParameter();
            String applytype = dynamicObject.getString("applytyperadio");
            long personId = dynamicObject.getLong("personid.id");
            // The bill must name an attendance person, or a business exception is raised.
            if (personId == 0) {
                throw new KDBizException(ResManager.loadKDString("单据考勤人的标识为空。", "OTApplyBillCommon_0", "wtc-wtom-formplugin", new Object[0]));
            }
            Long currentPersonId = BillUnifyService.getUserId(formView);
            // A null current user becomes 0, so with a non-zero person id the comparison below
            // fails and the general change form opens.
            long cPersonId = currentPersonId == null ? 0L : currentPersonId;
            // The self-service change form is used only when the current user is the bill's person
            // and the apply type is the SELF code.
            if (personId == cPersonId && HRStringUtils.equals(applytype, BillApplyTypeEnum.SELF.getCode())) {
                showParameter.setFormId("wtom_otselfbillchange");
            } else {
                showParameter.setFormId("wtom_otbillchange");
            }
            showParameter.setStatus(OperationStatus.ADDNEW);
            // The map is handed to the new form under the ot_change_data key and seeds its fields.
            Map<String, Object> map = Maps.newHashMapWithExpectedSize(8);
            DynamicObject attFileBo = dynamicObject.getDynamicObject("attfile");
            DynamicObject attFilebase = dynamicObject.getDynamicObject("attfilebasef7");
            // A missing attendance file or base file reference is sent as 0.
            long attFileBoId = attFileBo != null ? (Long) attFileBo.getPkValue() : 0L;
            long attFileId = attFilebase != null ? (Long) attFilebase.getPkValue() : 0L;
            DynamicObjectCollection scEntry = dynamicObject.getDynamicObjectCollection("scentry");
            DynamicObjectCollection sdEntry = dynamicObject.getDynamicObjectCollection("sdentry");
            DynamicObject org = dynamicObject.getDynamicObject("org");
            long orgId = 0;
            if (org != null) {
                orgId = (Long) org.getPkValue();
            }
            map.put("personid", personId);
            map.put("attfile", attFileBoId);
            map.put("attfilebasef7", attFileId);
            map.put("org", orgId);
            map.put("iscancel", dynamicObject.getBoolean("iscancel"));
            // parent carries the source bill's primary key, linking the new change bill back to
            // it.
            map.put("parent", dynamicObject.getPkValue());
            map.put("otapplytype", dynamicObject.getString("otapplytype"));
            map.put("scentry", scEntry);
            map.put("sdentry", sdEntry);
            map.put("applytyperadio", applytype);
            map.put("vatime", dynamicObject.get("vatime"));
            map.put("vatimetext", dynamicObject.get("vatimetext"));
            map.put("overworktypes", dynamicObject.get("overworktypes"));
            map.put("startdate", dynamicObject.get("startdate"));
            map.put("enddate", dynamicObject.get("enddate"));
            // billstyle is copied only when the entity type defines that property, since not every
            // bill entity has it.
            if (dynamicObject.getDataEntityType().getProperties().containsKey("billstyle")) {
                map.put("billstyle", dynamicObject.get("billstyle"));
            }
            showParameter.setCustomParam("ot_change_data", map);
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            // With a plugin given, closing the new tab calls it back with the action id
            // ot_change_close_callback.
            if (closeCallBackPlugin != null) {
                showParameter.setCloseCallBack(new CloseCallBack(closeCallBackPlugin, "ot_change_close_callback"));
            }
            // The billopenfrom value of the current form is passed on, so the change form sees
            // where the bill was opened from.
            showParameter.setCustomParam("billopenfrom", formView.getFormShowParameter().getCustomParam("billopenfrom"));
            formView.showForm(showParameter);
        } else {
            formView.showTipNotification(ResManager.loadKDString("只允许变更审批通过的单据。", "OtBillListCommonService_0", "wtc-wtom-business", new Object[0]));
        }
    }
}
