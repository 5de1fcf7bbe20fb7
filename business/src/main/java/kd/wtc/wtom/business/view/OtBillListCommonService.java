/*
 * Guards the change operation on overtime bill list pages, cancelling it with a tip when a rule
 * fails. The checks run in this order: one selected bill, status C, the bill still exists,
 * ischange not set, no frozen entry rows, and the list page matching who applied. The first
 * failure stops further checks, except the last two page checks, which both run. showFirstMsg
 * shows only the first message of a failed entry check.
 */
package kd.wtc.wtom.business.view;

import java.util.HashSet;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.mvc.list.ListView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.bill.BillUnifyService;
import kd.wtc.wtbs.common.model.bill.BillCheckResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtom.business.OTBillHelper;
import kd.wtc.wtom.business.OTKdStringHelper;
import kd.wtc.wtom.common.constants.OTCheckTypeEnum;

public class OtBillListCommonService {
    public void beforeDoOperationOfChange(BeforeDoOperationEventArgs args, IFormView formView) {
        // Ids go into a set, so several selected rows with the same primary key count as one bill,
        // for example two rows of bill 5 give a size of 1.
        HashSet<ListSelectedRow> selectedRows = new HashSet<>();
        HashSet<Long> selectedIds = new HashSet<>();
        ListSelectedRowCollection listSelectedDatas = args.getListSelectedData();
        //只允许选择一张单据
        listSelectedDatas.forEach(row -> {
            long id = (long) row.getPrimaryKeyValue();
            selectedIds.add(id);
            selectedRows.add(row);
        });
        if (selectedIds.size()>1){
            formView.showTipNotification(OTKdStringHelper.chooseOne());
            args.setCancel(true);
            return;
        }
        ListSelectedRow row = selectedRows.iterator().next();
        String billStatus = row.getBillStatus();
        // Status C is the one the tip calls approved, and any other status cancels.
        if (!HRStringUtils.equals("C", billStatus)){
            formView.showTipNotification(ResManager.loadKDString("只允许变更审批通过的单据。", "OtBillListCommonService_0", "wtc-wtom-business", new Object[0]));
            args.setCancel(true);
            return;
        }
        long id = (long) row.getPrimaryKeyValue();
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtom_overtimeapplybill");
        // The full bill is loaded by id from wtom_overtimeapplybill on either list page. A missing
        // bill cancels without any tip.
        DynamicObject dynamicObject = helper.queryOne(id);
        if (dynamicObject == null) {
            args.setCancel(true);
            return;
        }
        // A bill whose ischange flag is already set is refused with the onlyOne tip.
        if (dynamicObject.getBoolean("ischange")){
            formView.showTipNotification(OTKdStringHelper.onlyOne());
            args.setCancel(true);
            return;
        }
        UnifyBillApplyAttr unifyBillApplyAttr = new UnifyBillApplyAttr();
        // An applytyperadio of 0 marks a self-applied bill, whose attendance file permission
        // checks use wtom_otbillself. Any other value uses wtom_overtimeapplybill, and these
        // settings feed OTBillHelper's checks.
        String formId = HRStringUtils.equals(dynamicObject.getString("applytyperadio"), "0") ? "wtom_otbillself" : "wtom_overtimeapplybill";
        unifyBillApplyAttr.setAttFileF7AuthAppId((formView.getFormShowParameter().getAppId()));
        unifyBillApplyAttr.setAttFileAuthField("attfilebasef7");
        unifyBillApplyAttr.setAttFileF7AuthEntity(formId);
        OTBillHelper billHelper = new OTBillHelper(new DynamicObject[] {dynamicObject},unifyBillApplyAttr);
        //校验冻结
        DynamicObjectCollection scEntry = dynamicObject.getDynamicObjectCollection("scentry");
        String resMsg = OTKdStringHelper.frozen();
        // Each scentry row index is checked for frozen state. The first failing row cancels the
        // operation and shows only its first message.
        for (int i = 0; i < scEntry.size(); i++) {
            BillCheckResult billCheckResult = billHelper.checkEntry(OTCheckTypeEnum.FROZEN, dynamicObject, i, resMsg);
            if (!billCheckResult.isVerifyResult()) {
                showFirstMsg(billCheckResult,formView);
                args.setCancel(true);
                return;
            }
        }
        DynamicObjectCollection sdEntry = dynamicObject.getDynamicObjectCollection("sdentry");
        // The sdentry rows are checked the same way, by index against the same bill and message.
        for (int i = 0; i < sdEntry.size(); i++) {
            BillCheckResult billCheckResult = billHelper.checkEntry(OTCheckTypeEnum.FROZEN, dynamicObject, i, resMsg);
            if (!billCheckResult.isVerifyResult()) {
                args.setCancel(true);
                showFirstMsg(billCheckResult,formView);
                return;
            }
        }
        //“他人”不能发起本人的单据
        ListView listView = (ListView) formView;
        // On the page for applying for others, a bill whose attendance file includes the current
        // user is refused.
        if (HRStringUtils.equals("wtom_overtimeapplybill",listView.getBillFormId())&&BillUnifyService.verifyAttFileContainsCurrentUser(new DynamicObject[]{dynamicObject}, formView)){
            formView.showTipNotification(ResManager.loadKDString("不可在为他人申请页面变更本人申请的单据。","OtBillListCommonService_1", "wtc-wtom-business", new Object[0]));
            args.setCancel(true);
        }
        //“本人”不可操作他人发起单据
        if (HRStringUtils.equals("wtom_otbillself",listView.getBillFormId())&&!HRStringUtils.equals(dynamicObject.getString("applytyperadio"), "0")){
            formView.showTipNotification(ResManager.loadKDString("不可在本人申请页面变更他人为我申请的单据。", "OtBillListCommonService_2", "wtc-wtom-business", new Object[0]));
            args.setCancel(true);
        }
    }

    /**
    * @description: 提示校验结果中的第一条信息
    */
    private void showFirstMsg(BillCheckResult billCheckResult,IFormView formView){
        List<String> msgList = billCheckResult.getMsg();
        // An empty message list shows nothing, while the caller still cancels the operation.
        if (!msgList.isEmpty()) {
            String msg = msgList.get(0);
            formView.showTipNotification(msg);
        }
    }
}
