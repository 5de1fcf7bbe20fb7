/*
 * Entry plugin for the OT_SC overtime entries. It keeps per-row editability of compentype and
 * recalculates time buckets and overtime types when a row's date or time bucket changes.
 * compenStatus maps each entry row index to whether compentype is enabled. The map is filled on
 * load, refilled after successful operations, and applied in setCompenEnable to the grid and,
 * under single style, to the embedded single view. Values written during load and by the post-save
 * fill are followed by setDataChanged(false), so they do not mark the bill as modified.
 */
package kd.wtc.wtom.fromplugin.web.otapplybill;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbd.common.enums.ot.OtCompentEnum;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.bill.BillStyleService;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtom.business.OTBillHelper;
import kd.wtc.wtom.business.web.OTApplyBillCommonService;
import kd.wtc.wtom.common.constants.OtApplyTypeEnum;

/**
 * @Description: 加班申请-OT_SC 分录编辑插件
 */
public class OtApplyScBillEdit extends HRDataBaseEdit {

	/**
	 * Maps a row index to the enabled flag for compentype; an empty map leaves every row's
	 * enablement untouched.
	 */
	private Map<Integer, Boolean> compenStatus = new HashMap<>(16);

	@Override
	public void afterLoadData(EventObject event) {
		compenStatus = OTApplyBillCommon.updateTemporary(this.getView(), this.getModel());
		OTApplyBillCommon.updateCompensateForNull(this.getModel());

		String status = (String) this.getModel().getValue("billstatus");
		// Time buckets are rebuilt only for bills in status A or G; the helper wraps this bill
		// together with the attachment-file F7 permission settings, and each OT_SC row is handled
		// by its index.
		if (HRStringUtils.equals(status, "A") || HRStringUtils.equals(status, "G")) {
			OTApplyBillScCommon common = new OTApplyBillScCommon();
			UnifyBillApplyAttr unifyBillApplyAttr = new UnifyBillApplyAttr();
			unifyBillApplyAttr.setAttFileF7AuthAppId(BillCommonService.getInstance().getAuthAppIdForFormPlugin(this.getView()));
			unifyBillApplyAttr.setAttFileAuthField("attfilebasef7");
			unifyBillApplyAttr.setAttFileF7AuthEntity(this.getView().getEntityId());
			OTBillHelper otBillHelper = new OTBillHelper(new DynamicObject[]{this.getModel().getDataEntity(true)}, unifyBillApplyAttr);
			DynamicObjectCollection entryEntity = this.getModel().getEntryEntity(OtApplyTypeEnum.OT_SC.getCode());
			for (int i = 0; i < entryEntity.size(); i++) {
				common.handleScTimeBucket(otBillHelper, i, this.getView(), this.getModel());
			}
		}
		// Clears the dirty flag so values set during load are not counted as user edits.
		this.getModel().setDataChanged(false);
	}

	@Override
	public void afterBindData(EventObject event) {
		super.afterBindData(event);
		this.setCompenEnable();
	}

	private void setCompenEnable() {
		//如果是单类型
		BillStyleService singleTypeService = BillStyleService.getInstance();
		boolean openSingleStyle = singleTypeService.isOpenSingleStyle(this.getModel().getDataEntity(true));
		String singlePageId = this.getView().getPageCache().get("CACHE_SINGLE_FLEX_PAGE_ID");
		IFormView singleView = this.getView().getView(singlePageId);
		if (!CollectionUtils.isEmpty(compenStatus)) {
			for (Map.Entry<Integer, Boolean> entry : compenStatus.entrySet()) {
				this.getView().setEnable(entry.getValue(), entry.getKey(), "compentype");
				// The single-view field takes no row index, so each entry overwrites it and the
				// value from the last entry iterated is the one the view shows.
				if (openSingleStyle && singleView != null) {
					singleView.setEnable(entry.getValue(), "compentype");
				}
			}
		}
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		super.afterDoOperation(args);
		String operateKey = args.getOperateKey();
		// Failed or result-less operations leave compenStatus as it was.
		if(args.getOperationResult() == null || !args.getOperationResult().isSuccess()) {
			return;
		}
		switch (operateKey){
			case "save":
			case "unsubmit":
				this.updateCompensate(args, operateKey);
				break;
			case "submit":
			case "submiteffect":
				this.updateCompensate(args, operateKey);
				// Submit paths also redraw the OT_SC entry on the client after editability is
				// recomputed.
				this.getView().updateView(OtApplyTypeEnum.OT_SC.getCode());
				break;
			default:
			break;
		}
	}

	private void updateCompensate(AfterDoOperationEventArgs args, String operateKey) {
		compenStatus = OTApplyBillCommon.judgeCompensateEdit(this.getView(), this.getModel());
		this.setCompenEnable();
		// Only after save are empty compentype cells filled, row by row, with the EMPTY pk.
		// Example: if rows 0 and 2 are null and row 1 is set, rows 0 and 2 get EMPTY. The dirty
		// flag is then cleared so the fill does not count as an edit.
		if (args.getOperationResult().isSuccess() && operateKey.equals("save")) {
			DynamicObjectCollection entryEntity = this.getModel().getEntryEntity(OtApplyTypeEnum.OT_SC.getCode());
			for (int i = 0; i < entryEntity.size(); i++) {
				if (entryEntity.get(i).getDynamicObject("compentype") == null) {
					this.getModel().setValue("compentype", OtCompentEnum.EMPTY.getPkId(), i);
				}
			}
			this.getModel().setDataChanged(false);
		}
	}

	@Override
	public void propertyChanged(final PropertyChangedArgs args) {
		String name = args.getProperty().getName();
		OTApplyBillScCommon common = new OTApplyBillScCommon();
		// Row index resolved by the helper; -1 means no row could be resolved.
		Integer changeIndex = common.getRowIndex(args);
		switch (name) {
			case "otdate":
				// 选择日期时，重置分录值并重新计算加班时段和加班类型
				this.getModel().beginInit();
				OTApplyBillCommonService.getInstance().setTypeAfterChoseDate(this.getView(), changeIndex);
				common.resetScEntryVal(changeIndex, this.getView(), this.getModel());
				common.changeScEntryTimePairAndOtType(changeIndex, this.getView(), this.getModel());
				this.getModel().endInit();
				// 重新设置加班时段选项
				this.getView().updateView(OtApplyTypeEnum.OT_SC.getCode());
				// Policy text depends on the new date, so it is recomputed and the
				// richtexteditorap control is redrawn.
				OTApplyBillCommon.handlePolicy(this.getView(), this.getModel());
				this.getView().updateView("richtexteditorap");
				break;
			case "scottype":
			case "otdtime":
				// 选择时段
				// 加班类型和加班时段有关，加班时段改变则重新计算加班类型
				if (changeIndex == -1) {
					return;
				}
				common.resetScEntryVal(changeIndex, this.getView(), this.getModel());
				common.changeScEntryTimePairAndOtType(changeIndex, this.getView(), this.getModel());
				break;
			case "dutydate":
			case "otdstarttime":
			case "otdendtime":
			default:
				break;
		}
	}
}
