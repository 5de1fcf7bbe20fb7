/*
 * Edit plugin for the overtime change bill. It links the bill to the single-type page under the
 * wtom_singleflexchange form key and refreshes that page's status after each operation. Closing
 * follows a two-step path. beforeClosed hands the check to singleBeforeCloseEvent unless the
 * FORCE_CLOSE cache flag is set. A Yes to the continue_close prompt sets that flag, clears the
 * dirty state and closes the page, so the close it triggers passes beforeClosed without asking
 * again.
 */
package kd.wtc.wtom.fromplugin.web.otapplybill;

import java.util.EventObject;

import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtom.business.OTBillStyleService;

/**
 * @Description: 加班变更单编辑插件
 */
public class OtApplySelfBillChangeEdit extends HRDataBaseEdit {

	@Override
	public void beforeBindData(EventObject eventObject) {
		super.beforeBindData(eventObject);
		OTBillStyleService.getInstance().handleSingleStyle(this.getView(),"wtom_singleflexchange");
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		// 更新单类型页面状态
		super.afterDoOperation(afterDoOperationEventArgs);
		OTBillStyleService.getInstance().changeSingleFlexStatus(this.getView(),afterDoOperationEventArgs);
	}

	@Override
	public void beforeClosed(BeforeClosedEvent event) {
		super.beforeClosed(event);
		// 已经执行强制关闭操作，不再执行判断
		String forceClose = this.getPageCache().get("FORCE_CLOSE");
		if (HRStringUtils.isNotEmpty(forceClose)) {
			return;
		}
		OTBillStyleService.getInstance().singleBeforeCloseEvent(this.getView(), event, this);
	}

	@Override
	public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
		super.confirmCallBack(messageBoxClosedEvent);
		String callBackId = messageBoxClosedEvent.getCallBackId();
		if (HRStringUtils.equals(callBackId, "continue_close")
				&& messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
			this.getPageCache().put("FORCE_CLOSE", "FORCE_CLOSE");
			this.getView().getModel().setDataChanged(false);
			this.getView().close();
		}
	}
}
