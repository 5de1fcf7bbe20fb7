// Stand-in for the attendance base services class kd.wtc.wtbs.business.bill.BillCommonService.
package kd.wtc.wtbs.business.bill;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.MemStore;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.util.WTCPermUtils;
import kd.wtc.wtbs.business.web.billservice.attfile.BillAttFileService;
import kd.wtc.wtbs.common.enums.WTCBillChangeEnum;
import kd.wtc.wtbs.common.enums.bill.BillApplyTypeEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;

/**
 * What the attendance bills share: the user's right on an attendance file (own file, or the
 * file's org among the orgs the user may work on for the entity), the file's current version,
 * where a form comes from, and the change chain of a bill.
 */
public class BillCommonService {
    /** The attendance management app, whose permissions apply when a form names no app. */
    public static final String DEFAULT_APP = "wtam";
    /** Custom parameter of a form opened from the workflow (approval). */
    public static final String FROM_WORKFLOW = "flagWorkFlow";
    private static final BillCommonService INSTANCE = new BillCommonService();

    public static BillCommonService getInstance() {
        return INSTANCE;
    }

    /**
     * Whether the current user may apply with this attendance file (business id): it is valid and
     * it is the user's own file, or the user holds the view permission of the entity (in the app,
     * the attendance app when none) on the file's org. The field is the form's attendance file field.
     */
    public boolean haveAttFileRight(long attFileBoId, String appId, String entityId, String authField) {
        DynamicObject file = BillAttFileService.getCurrent(attFileBoId);
        if (file == null || !WTCHisServiceHelper.statusValidQFilter().test(file)) {
            return false;
        }
        Long personId = BillUnifyService.getCurrentPersonId();
        if (personId != null && personId == file.getLong("attperson.id")) {
            return true;
        }
        String app = appId == null || appId.isEmpty() ? DEFAULT_APP : appId;
        String entity = entityId == null ? null : MemStore.tableName(entityId);
        return PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), file.getLong("org.id"), app,
                entity, WTCPermUtils.VIEW_PERM_ITEM) == 1;
    }

    /** The current version of the attendance file when it is valid and the user has the right on it, else null. */
    public DynamicObject getAttFileBoTop1(long attFileBoId, UnifyBillApplyAttr attr) {
        if (!haveAttFileRight(attFileBoId, attr.getAttFileF7AuthAppId(), attr.getAttFileF7AuthEntity(),
                attr.getAttFileAuthField())) {
            return null;
        }
        return BillAttFileService.getCurrent(attFileBoId);
    }

    /** Whether the form was opened from the workflow (its custom parameter flagWorkFlow is true). */
    public boolean sourceWF(IFormView view) {
        Object flag = view.getFormShowParameter().getCustomParam(FROM_WORKFLOW);
        return flag != null && Boolean.parseBoolean(flag.toString());
    }

    /** The app whose permissions apply to the form's attendance file field: the form's, its parent's, or the attendance app. */
    public String getAuthAppIdForFormPlugin(IFormView view) {
        FormShowParameter parameter = view.getFormShowParameter();
        if (parameter.getAppId() != null && !parameter.getAppId().isEmpty()) {
            return parameter.getAppId();
        }
        IFormView parent = parameter.getParentPageId() == null ? null : view.getView(parameter.getParentPageId());
        return parent != null ? getAuthAppIdForFormPlugin(parent) : DEFAULT_APP;
    }

    /** Which change form a bill opens in: SELF when the user applied for oneself, else OTHER. */
    public BillApplyTypeEnum billChangeOpenType(DynamicObject bill, IFormView view) {
        Long personId = BillUnifyService.getUserId(view);
        boolean own = personId != null && personId == bill.getLong("personid.id");
        return own && BillApplyTypeEnum.SELF.getCode().equals(bill.getString("applytyperadio"))
                ? BillApplyTypeEnum.SELF : BillApplyTypeEnum.OTHER;
    }

    /**
     * When the bill's attendance file version ("attfilebasef7") is no longer the file's current one,
     * tells the user and puts the current version in; when the file is no longer valid, says so.
     */
    public void showAttFileChangeInfoAndUpdate(IFormView view, IDataModel model, UnifyBillApplyAttr attr) {
        DynamicObject file = (DynamicObject) model.getValue("attfile");
        if (file == null) {
            return;
        }
        DynamicObject current = getAttFileBoTop1((Long) file.getPkValue(), attr);
        if (current == null) {
            view.showTipNotification(ResManager.loadKDString("考勤档案已失效或无权限，请重新选择。",
                    "BillCommonService_0", "wtc-wtbs-business"));
            return;
        }
        String field = attr.getAttFileAuthField() == null ? "attfilebasef7" : attr.getAttFileAuthField();
        DynamicObject version = (DynamicObject) model.getValue(field);
        if (version == null || !version.getPkValue().equals(current.getPkValue())) {
            model.setValue(field, current.getPkValue());
            view.showTipNotification(ResManager.loadKDString("考勤档案已变更，已更新为最新版本。",
                    "BillCommonService_1", "wtc-wtbs-business"));
        }
    }

    /**
     * Of the bills of one change chain (same original bill), those on the way from the leaf bill up
     * to the original (through "parent"), in the given order.
     */
    public List<DynamicObject> leafFilter(Long leafId, List<DynamicObject> chain, WTCBillChangeEnum billChange) {
        Map<Long, DynamicObject> byId = new HashMap<>();
        chain.forEach(bill -> byId.put(bill.getLong("id"), bill));
        List<Long> path = new ArrayList<>();
        DynamicObject current = byId.get(leafId);
        while (current != null) {
            path.add(current.getLong("id"));
            current = byId.get(current.getLong("parent"));
        }
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject bill : chain) {
            if (path.contains(bill.getLong("id"))) {
                result.add(bill);
            }
        }
        return result;
    }
}
