/*
 * Routes each list operation through BillUnifyService. The user id is put on the operation option,
 * then opTargetBillForm may run the operation on a target bill form. When it does, its result is
 * shown here and the list's own operation is cancelled. Otherwise a change operation is prepared
 * by OtBillListCommonService.
 */
package kd.wtc.wtom.fromplugin.web.otapplybill;

import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.wtc.wtbs.business.bill.BillUnifyService;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtom.business.view.OtBillListCommonService;

public class OtApplyBillOtherList extends HRDataBaseList {

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        ListShowParameter listShowParameter = (ListShowParameter) this.getView().getFormShowParameter();
        FormOperate formOperate = (FormOperate) args.getSource();
        BillUnifyService.setOptionUserId(this.getView(), formOperate.getOption());
        // 跳转到对应单据+前置事件
        Tuple<Boolean, OperationResult> booleanOperationResultTuple = BillUnifyService.opTargetBillForm(args, (ListView) this.getView(), null);
        if (booleanOperationResultTuple.getKey()) {
            // 操作已由目标单据处理，按结果展示提示
            OperationResult operationResult = booleanOperationResultTuple.getValue();
            if (operationResult != null) {
                if (operationResult.isSuccess()) {
                    // A success with no configured tip shows nothing and skips the refresh.
                    String opSuccessTip = BillUnifyService.getOpSuccessTip(listShowParameter.getBillFormId(), formOperate.getOperateKey());
                    if (HRStringUtils.isNotEmpty(opSuccessTip)) {
                        // 若有提示消息，则展示提示，若无，则直接返回
                        this.getView().showSuccessNotification(opSuccessTip);
                        // 刷新页面，保证数据最新
                        this.getView().invokeOperation("refresh");
                    }
                } else {
                    this.getView().showOperationResult(operationResult);
                }
            }
            // The list operation is cancelled whenever the target form took it, whatever the
            // outcome, which also skips the change branch below.
            args.setCancel(true);
        }
        if (!args.isCancel() && "change".equals(formOperate.getOperateKey())) {
            OtBillListCommonService service = new OtBillListCommonService();
            service.beforeDoOperationOfChange(args, getView());
        }
    }
}
