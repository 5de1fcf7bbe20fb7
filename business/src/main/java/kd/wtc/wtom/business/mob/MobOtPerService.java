/*
 * Runs the checks behind the single-person mobile overtime bill: whether the user still has
 * permission on the selected attendance file, and whether the selected file version is still the
 * current one. On a failed check it opens a dialog with one OK button whose result comes back to
 * the plug-in under a callback id. handleCheckAttFileVersion also corrects the model: it clears
 * both attendance file fields when no current version exists, or switches attfilebasef7 to the
 * current version's id.
 */
package kd.wtc.wtom.business.mob;

import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtom.business.OTKdStringHelper;

/**
 * 单人加班相关校验的服务
 *
 */
public class MobOtPerService {

    /**
     * Shared instance, created on the first getInstance call.
     */
    private static MobOtPerService mobOtPerService;

    public static MobOtPerService getInstance() {
        if (mobOtPerService == null) {
            mobOtPerService = new MobOtPerService();
        }
        return mobOtPerService;
    }

    /**
     * 判断是否有考勤档案权限
     *
     * @param formView
     * @param dataModel
     * @return true-有权限 false-无权限
     */
    public boolean handleCheckAttFileRight(IFormView formView, IDataModel dataModel) {
        DynamicObject attFile = (DynamicObject) dataModel.getValue("attfile");
        // With no attendance file selected there is nothing to check, so the method reports that
        // permission is held.
        if (attFile == null) {
            return true;
        }
        // Permission is checked by the file's boid, the page's app id and entity id, and the
        // attfilebasef7 field.
        return BillCommonService.getInstance().haveAttFileRight(attFile.getLong("boid"),
                formView.getFormShowParameter().getAppId(),
                formView.getEntityId(), "attfilebasef7");
    }

    /**
     * 弹出考勤档案权限变化提示框
     *
     * @param billPlugIn
     */
    public void showAttFileRightChangeBox(AbstractMobBillPlugIn billPlugIn) {
        // Uses callback id CONFIRM_TYPE_ATT_RIGHT with an empty custom value for the callback.
        openConfirmBox(billPlugIn, OTKdStringHelper.perChange(), OTKdStringHelper.nothavePer(), "CONFIRM_TYPE_ATT_RIGHT", "");
    }

    /**
     * 弹出确认框，只有确认一个按钮
     *
     * @param billPlugIn                  当前单据插件
     * @param title                       警告弹出框标题
     * @param detail                      警告详细信息
     * @param callBackId                  回调标签
     * @param openConfirmCustomValueForCb 确定回调
     */
    private void openConfirmBox(AbstractMobBillPlugIn billPlugIn, String title, String detail,
                                String callBackId, String openConfirmCustomValueForCb) {
        // The callback id and plug-in tell the platform where to send the confirm result.
        ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener(callBackId, billPlugIn);
        // 只有确定按钮
        Map<Integer, String> btnNameMaps = new HashMap<>(16);
        // Every MessageBoxResult value gets the same OK caption, so any result the single button
        // maps to shows that text.
        for (MessageBoxResult messageBoxResult : MessageBoxResult.values()) {
            btnNameMaps.put(messageBoxResult.getValue(), OTKdStringHelper.sure());
        }
        billPlugIn.getView().showConfirm(title, detail, MessageBoxOptions.OK, ConfirmTypes.Save, confirmCallBackListener,
                btnNameMaps, openConfirmCustomValueForCb);
    }

    /**
     * 判断考勤档案是否有效
     *
     * @param billPlugIn
     * @param confirmCallBackName
     * @return true -- 有效  false -- 无效
     */
    public boolean handleCheckAttFileVersion(AbstractMobBillPlugIn billPlugIn, String confirmCallBackName) {
        IFormView view = billPlugIn.getView();
        IDataModel model = view.getModel();
        // The version check uses attfilebasef7, while the permission check above reads attfile.
        DynamicObject attFileF7Dy = (DynamicObject) model.getValue("attfilebasef7");
        if (attFileF7Dy == null) {
            return true;
        }
        // 归属权
        UnifyBillApplyAttr attr = new UnifyBillApplyAttr(billPlugIn.getView()
                .getFormShowParameter().getAppId(),
                billPlugIn.getView().getEntityId());
        // Looks up the current record for the file's boid under the page's app and entity
        // attribution.
        DynamicObject attFileBoTop1 = BillCommonService.getInstance().getAttFileBoTop1(attFileF7Dy.getLong("boid"), attr);
        String title = OTKdStringHelper.version();
        String msg = OTKdStringHelper.otPerson();
        // With no current record, the dialog opens, both attendance file fields are cleared, and
        // false is returned.
        if (attFileBoTop1 == null) {
            openConfirmBox(billPlugIn, title, msg, "CONFIRM_TYPE_ATT_VERSION", confirmCallBackName);
            // 设置为无效的值
            model.setValue("attfile", null);
            model.setValue("attfilebasef7", null);
            return false;
        }
        // Compares record ids. For example, a selected id of 100 with a current id of 105 means
        // the selection is out of date.
        boolean sameVersion = attFileF7Dy.getLong("id") == attFileBoTop1.getLong("id");
        if (!sameVersion) {
            openConfirmBox(billPlugIn, title, msg, "CONFIRM_TYPE_ATT_VERSION", confirmCallBackName);
            // Only attfilebasef7 is switched to the current version's id; attfile is left as it
            // was.
            model.setValue("attfilebasef7", attFileBoTop1.getLong("id"));
            return false;
        }
        return true;
    }
}
