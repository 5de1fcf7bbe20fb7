/*
 * Fills in derived data on the overtime bills of one operation and checks them in a fixed order,
 * all through one OTBillVerifyAllHelper. validate first gives bills and rows their ids and cuts
 * times to whole minutes. It then records cancelled originals as not to be checked, and after that
 * alternates helper checks, which return results keyed by bill id, with per-bill updates.
 * checkingMap holds the bills still in play. Each failure removes its bill and hands the rest back
 * to the helper, so every later step sees only bills that passed all earlier ones. The attachment
 * check runs only when the operation key is submit.
 */
package kd.wtc.wtom.opplugin.web.otapplybill.validator;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.exception.KDBizException;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.common.model.bill.BillCheckResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtom.business.OTApplyValidateAndUpdateHelper;
import kd.wtc.wtom.business.OTBillVerifyAllHelper;
import kd.wtc.wtom.common.constants.OtApplyBillConstants;
import kd.wtc.wtom.common.model.otapply.OtUnUsedInfo;

/**
 * 加班申请单保存、提交校验：按顺序补全单据数据并校验，校验不通过的单据报错且不再参与后续校验。
 */
public class OtApplyAllValidator extends AbstractValidator {

    /**
     * Option variable holding the bills' attachment list as JSON; it is read only during submit.
     */
    private static final String BILL_ATTACHMENT = "wtc_bill_attachment";

    /** 校验中的单据：单据id -> 单据 */
    private final Map<Long, ExtendedDataEntity> checkingMap = new LinkedHashMap<>(16);

    /**
     * Set inside validate before any error is recorded, because both addErrors methods end by
     * refreshing it with the remaining bills.
     */
    private OTBillVerifyAllHelper verifyAllHelper;

    @Override
    public void validate() {
        // Takes the raw bill objects in getDataEntities order, for the helpers that work on
        // DynamicObject arrays.
        DynamicObject[] billDys = new DynamicObject[getDataEntities().length];
        for (int i = 0; i < billDys.length; i++) {
            billDys[i] = getDataEntities()[i].getDataEntity();
        }
        // 单据及分录id，时间精确到分
        OTApplyValidateAndUpdateHelper.initId(billDys);
        OTApplyValidateAndUpdateHelper.updateTimeToZeroSec(billDys);
        Map<Long, OtUnUsedInfo> unCheckInfoMap = new HashMap<>(16);
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            DynamicObject billDy = dataEntity.getDataEntity();
            // Every bill goes in, cancelled ones too; the LinkedHashMap keeps input order and
            // holds one entry per id.
            checkingMap.put(billDy.getLong("id"), dataEntity);
            // 变更单作废原单，不参与校验
            if (billDy.getBoolean("iscancel")) {
                // A cancelled original gets needCheck false in unCheckInfoMap, which is passed to
                // every check and update below.
                OtUnUsedInfo otUnUsedInfo = new OtUnUsedInfo();
                otUnUsedInfo.setNeedCheck(false);
                unCheckInfoMap.put(billDy.getLong("id"), otUnUsedInfo);
            }
        }
        UnifyBillApplyAttr unifyBillApplyAttr = new UnifyBillApplyAttr();
        // The attachment-file F7 permission settings take the operation's appid variable (null
        // when it is absent) and this validator's entity key.
        unifyBillApplyAttr.setAttFileF7AuthAppId(getOption().getVariableValue("appid", null));
        unifyBillApplyAttr.setAttFileAuthField("attfilebasef7");
        unifyBillApplyAttr.setAttFileF7AuthEntity(getEntityKey());
        // The helper starts with every bill; after each failure refreshBillDy narrows it to the
        // bills left in checkingMap.
        verifyAllHelper = new OTBillVerifyAllHelper(billDys, Collections.emptyList(), unifyBillApplyAttr);

        // Each step sees only bills that passed every step above it, so moving a step changes
        // which bills it checks and which error a bad bill reports.
        addErrors(verifyAllHelper.checkBeforeDutyDate(true, unCheckInfoMap));
        // Duty info is filled one bill at a time, so a KDBizException is reported against the bill
        // that raised it and the other bills go on.
        updateEachBill(oneBill -> OTApplyValidateAndUpdateHelper.updateDutyInfo(oneBill, verifyAllHelper, unCheckInfoMap));
        addErrors(verifyAllHelper.checkBeforeBaseInfo(unCheckInfoMap));
        addErrors(verifyAllHelper.checkAfterBaseInfo(unCheckInfoMap));
        // Compensation is updated on a fresh snapshot of the bills still being checked, not on
        // billDys, so bills already rejected are left alone.
        addErrors(OTApplyValidateAndUpdateHelper.updateCompensate(checkingBillDys(), verifyAllHelper, true, unCheckInfoMap));
        addErrors(verifyAllHelper.checkDateRange(unCheckInfoMap));
        addErrors(verifyAllHelper.checkAllTimeBucket(true, unCheckInfoMap));
        updateEachBill(oneBill -> OTApplyValidateAndUpdateHelper.updateOtBucket(oneBill, verifyAllHelper, unCheckInfoMap, true));
        addErrors(verifyAllHelper.checkAllTime(true, unCheckInfoMap));
        // isFromList is true only when the list-operation variable equals LIST_OP_TRUE; a missing
        // variable counts as LIST_OP_FALSE.
        if ("submit".equals(getOperateKey())) {
            boolean isFromList = OtApplyBillConstants.LIST_OP_TRUE.equals(getOption().getVariableValue(OtApplyBillConstants.LIST_OP,
                    OtApplyBillConstants.LIST_OP_FALSE));
            String attachments = getOption().getVariableValue(BILL_ATTACHMENT, null);
            // A missing or empty variable gives null; otherwise the JSON is read as a list of
            // maps.
            List<Map<String, Object>> billAttachments = HRStringUtils.isEmpty(attachments) ? null
                    : SerializationUtils.fromJsonString(attachments, List.class);
            addErrors(verifyAllHelper.checkAttachmentFile(isFromList, billAttachments));
        }
    }

    /** 逐单补全数据：补全失败的单据报错，其他单据继续 */
    private void updateEachBill(Consumer<DynamicObject[]> update) {
        // The loop walks a snapshot array, so removing a failed bill from checkingMap inside the
        // loop does not disturb it.
        for (DynamicObject billDy : checkingBillDys()) {
            try {
                update.accept(new DynamicObject[]{billDy});
            } catch (KDBizException e) {
                addErrors(billDy, Collections.singletonList(e.getMessage()));
            }
        }
    }

    private DynamicObject[] checkingBillDys() {
        // Values come out in LinkedHashMap insertion order, which is input order with the rejected
        // bills left out.
        return checkingMap.values().stream().map(ExtendedDataEntity::getDataEntity).toArray(DynamicObject[]::new);
    }

    private void addErrors(Map<Long, BillCheckResult> resultMap) {
        for (Map.Entry<Long, BillCheckResult> result : resultMap.entrySet()) {
            // A result whose bill is no longer in checkingMap is skipped, so each bill is reported
            // by one failing step at most.
            ExtendedDataEntity dataEntity = checkingMap.get(result.getKey());
            if (dataEntity != null && !result.getValue().isVerifyResult()) {
                List<String> msgList = result.getValue().getMsg();
                // A failed result with no messages is reported by its string form, so the bill
                // still gets an error.
                addErrors(dataEntity.getDataEntity(), msgList.isEmpty() ? Collections.singletonList(String.valueOf(result.getValue())) : msgList);
            }
        }
    }

    /** 单据报错，之后的校验不再包含该单据 */
    private void addErrors(DynamicObject billDy, List<String> msgList) {
        // Removing the bill first drops it from every later step, including the helper refresh
        // below.
        ExtendedDataEntity dataEntity = checkingMap.remove(billDy.getLong("id"));
        for (String msg : msgList) {
            addErrorMessage(dataEntity, msg);
        }
        // Resyncs the helper after each rejection so its bill set matches checkingMap.
        verifyAllHelper.refreshBillDy(checkingBillDys());
    }
}
