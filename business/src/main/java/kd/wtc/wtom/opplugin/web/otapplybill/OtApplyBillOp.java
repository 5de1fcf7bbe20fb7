/*
 * Adds the overtime bill validator to the operation, so every bill handled by this plug-in also
 * runs through OtApplyAllValidator's ordered fill-in steps and checks.
 */
package kd.wtc.wtom.opplugin.web.otapplybill;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.AddValidatorsEventArgs;
import kd.wtc.wtom.opplugin.web.otapplybill.validator.OtApplyAllValidator;

/**
 * 加班申请单保存、提交操作插件：添加加班单校验器。
 */
public class OtApplyBillOp extends AbstractOperationServicePlugIn {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new OtApplyAllValidator());
    }
}
