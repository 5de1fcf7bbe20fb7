/*
 * Supplies the mobile overtime change and detail pages with display text, entry row numbers,
 * submit fields, page switching targets and edit lock release, all read from or written to the
 * page's bill data entity. Callers use the shared instance from getInstance and pass in the
 * current view or model. setOtBillInfo fills the summary labels and, only for change type "1",
 * numbers the entry rows. changeToDetail and detailToChange map each form id to its counterpart
 * page. releaseMutexIfIsCurrentUser maps a mobile form id to an entity key, then checks
 * bos_datalock for the current user's modify lock before releasing it.
 */
package kd.wtc.wtom.business.mob;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.Label;
import kd.bos.form.operate.MutexHelper;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.mobile.MobileCommonServiceHelper;
import kd.wtc.wtom.business.OTKdStringHelper;

/**
 * 〈加班变更相关服务〉
 *
 */
public class MobOTChangeService {

    /**
     * Shared instance, created on the first getInstance call.
     */
    private static MobOTChangeService mobOTChangeService;

    /**
     * The first call creates the instance and later calls return that same object.
     */
    public static MobOTChangeService getInstance() {
        if (mobOTChangeService == null) {
            mobOTChangeService = new MobOTChangeService();
        }
        return mobOTChangeService;
    }


    /**
     * 变更页面加载数据
     *
     * @param view
     */
    public void setOtBillInfo(IFormView view, String changeType) {
        // The summary labels are always refreshed; entry numbering runs only when changeType is
        // "1".
        setOtBillSummary(view);
        if ("1".equals(changeType)) {
            setOtEntryIndex(view.getModel());
        }
    }


    private void setOtBillSummary(IFormView view) {
        // 加班类型
        IDataModel model = view.getModel();
        DynamicObject otBill = model.getDataEntity();
        String otApplyType = otBill.getString("otapplytype");
        Label otApplyTypeLabel = view.getControl("otapplytype");
        // Only otapplytype "1" gets the first localized label; any other value, including null,
        // gets the second.
        if ("1".equals(otApplyType)) {
            // Each label is null-checked because the page may not contain that control.
            if (otApplyTypeLabel != null) {
                otApplyTypeLabel.setText(ResManager.loadKDString("按时段", "MobOTChangeService_0", "wtc-wtom-business", new Object[0]));
            }
        } else {
            if (otApplyTypeLabel != null) {
                otApplyTypeLabel.setText(ResManager.loadKDString("按时长", "MobOTChangeService_1", "wtc-wtom-business", new Object[0]));
            }
        }

        Label allOtTimeLabel = view.getControl("totaltime");
        if (allOtTimeLabel != null) {
            // The total time label shows the stored vatimetext exactly as held on the bill.
            String vaTime = otBill.getString("vatimetext");
            allOtTimeLabel.setText(vaTime);
        }
    }

    public void setOtEntryIndex(IDataModel model) {
        DynamicObject otBill = model.getDataEntity();
        String otApplyType = otBill.getString("otapplytype");
        // The apply type decides which entry collection is numbered: "1" uses sdentry, anything
        // else uses scentry.
        if ("1".equals(otApplyType)) {
            DynamicObjectCollection sdEntry = otBill.getDynamicObjectCollection("sdentry");
            for (int index = 0; index < sdEntry.size(); ++index) {
                // Writes a 1-based sequence number into each row, so a bill with three rows shows
                // 1, 2 and 3.
                model.setValue("billentryname_seg", index + 1, index);
            }
        } else {
            DynamicObjectCollection scEntry = otBill.getDynamicObjectCollection("scentry");
            for (int index = 0; index < scEntry.size(); ++index) {
                model.setValue("billentryname_long", index + 1, index);
            }
        }
    }

    /**
     * 变更单单据点击切换页面，单据后需要跳转详情页
     *
     * @return 详情页标识
     */
    public String changeToDetail(IFormView view) {
        String curFormId = view.getFormShowParameter().getFormId();
        // Only wtom_otbillchange_m maps to wtom_otbillchange_md; every other form id falls through
        // to the self-service detail page.
        if (HRStringUtils.equals("wtom_otbillchange_m", curFormId)) {
            return "wtom_otbillchange_md";
        }
        return "wtom_otselfbillchange_md";
    }

    /**
     * 提交成功,加班变更单
     * 弹出提交成功页面
     *
     * @param view
     */
    public void toSubmitFeedbackPage(IFormView view, IDataModel model, String applyFormId) {
        // 跳转提交成功页面
        MobileCommonServiceHelper.getInstance().toSubmitFeedbackPage(view, OTKdStringHelper.otName(), applyFormId, model.getDataEntity().getLong("id"));
    }

    /**
     * 单据详情页点击切换页面，单据后需要跳转变更页
     *
     * @return 变更页标识
     */
    public String detailToChange(IFormView view) {
        String curFormId = view.getFormShowParameter().getFormId();
        // Mirror of changeToDetail: only wtom_otbillchange_md maps back to wtom_otbillchange_m,
        // and anything else goes to the self-service change page.
        if (HRStringUtils.equals("wtom_otbillchange_md", curFormId)) {
            return "wtom_otbillchange_m";
        }
        return "wtom_otselfbillchange_m";
    }

    /**
     * 设置提交相关信息
     *
     * @param model
     */
    public void setSubmitInfo(IDataModel model) {
        DynamicObject dataEntity = model.getDataEntity();
        // Stamps the current user and the current time on the bill and resets vatime to 0.
        dataEntity.set("submitter", RequestContext.get().getCurrUserId());
        dataEntity.set("submitdate", new Date());
        dataEntity.set("vatime", 0);
    }

    /**
     * 变更页，设置单据标题
     *
     * @param view
     */
    public void setChangeTitleInfo(IFormView view) {
        Label billTitle = view.getControl("billtitle");
        if (billTitle != null) {
            IDataModel model = view.getModel();
            DynamicObject otBill = model.getDataEntity();
            // The person's name from personid.name fills the %s placeholder in the localized
            // title.
            billTitle.setText(ResManager.loadKDString("%s的加班变更单", "MobOTChangeService_2",
                    "wtc-wtom-business", new Object[]{otBill.getString("personid.name")}));
        }

        // The tip text is set only when the page has an optypechangetips control.
        Label otTypeChangeTips = view.getControl("optypechangetips");
        if (otTypeChangeTips != null) {
            String text = ResManager.loadKDString("实际没有加班，无需维护加班信息，原加班单做失效处理", "MobOTChangeService_3",
                    "wtc-wtom-business", new Object[0]);
            otTypeChangeTips.setText(text);
        }
    }

    /**
     * 详情页，设置单据标题
     *
     * @param view
     */
    public void setChangeDetailTitleInfo(IFormView view) {
        Label billHeader = view.getControl("billheader");
        if (billHeader != null) {
            IDataModel model = view.getModel();
            DynamicObject otBill = model.getDataEntity();
            // Uses the same resource key as the change page title, so both pages show identical
            // title text.
            billHeader.setText(ResManager.loadKDString("%s的加班变更单", "MobOTChangeService_2",
                    "wtc-wtom-business", new Object[]{otBill.getString("personid.name")}));
        }
    }

    /**
     * 如果当前用户有单据编辑锁，则释放该锁
     *
     * @param objectId    单据id
     * @param formEntType 单据编辑页标识
     */
    public void releaseMutexIfIsCurrentUser(Long objectId, String formEntType) {
        // Both mobile form ids of a bill type are mapped to the entity key the lock is stored
        // under; any other value is used unchanged.
        if (HRStringUtils.equals("wtom_otbillchange_md", formEntType)
                || HRStringUtils.equals("wtom_otbillchange_m", formEntType)) {
            formEntType = "wtom_otbillchange";
        } else if (HRStringUtils.equals("wtom_otselfbillchange_md", formEntType)
                || HRStringUtils.equals("wtom_otselfbillchange_m", formEntType)) {
            formEntType = "wtom_otselfbillchange";
        }

        // A lock is released only when it belongs to the current user, so another user's modify
        // lock is left in place.
        if (currentUserHasMutex(objectId, formEntType)) {
            MutexHelper.release(formEntType, "modify", String.valueOf(objectId));
        }
    }

    /**
     * 当前用户是否有单据编辑锁
     *
     * @param objectId   单据主键
     * @param entityType 编辑页标识
     * @return true 有  false 没有
     */
    private boolean currentUserHasMutex(Long objectId, String entityType) {
        // A null id returns false without querying, so nothing is released.
        if (objectId == null) {
            return false;
        }
        QFilter operateKeyFilter = new QFilter("operationkey", "=", "modify");
        QFilter entityKeyFilter = new QFilter("entitykey", "=", entityType);
        // The object id is matched as a string, which is the same form passed to
        // MutexHelper.release.
        QFilter objectIdFilter = new QFilter("objectid", "=", String.valueOf(objectId));
        QFilter userFilter = new QFilter("user", "=", RequestContext.get().getCurrUserId());
        HRBaseServiceHelper dataLockHelper = new HRBaseServiceHelper("bos_datalock");
        // A lock exists only if a bos_datalock row matches the object id, the modify operation,
        // the entity key and the current user all together.
        DynamicObject[] dynamicObjects = dataLockHelper.query("id", new QFilter[]{objectIdFilter, operateKeyFilter, entityKeyFilter, userFilter});
        return dynamicObjects != null && dynamicObjects.length > 0;
    }

}
