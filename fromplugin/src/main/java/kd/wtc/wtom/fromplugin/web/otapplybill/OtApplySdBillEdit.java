/*
 * Entry plugin for the OT_SD overtime entries. It keeps per-row editability of compentyped and
 * recalculates duty information when a row's start date, end date, type or duty date changes.
 * compenStatus maps a row index to its enabled flag; it is filled on load and after a successful
 * save, unsubmit, submit or submiteffect. The map is then applied to the grid and to the embedded
 * single view. The standardDutyDateChange flag stops an otdutydate change raised while a date or
 * type change is being handled from being processed a second time.
 */
package kd.wtc.wtom.fromplugin.web.otapplybill;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbd.common.enums.ot.OtCompentEnum;
import kd.wtc.wtbs.business.bill.BillStyleService;
import kd.wtc.wtom.business.web.OTApplyBillCommonService;
import kd.wtc.wtom.common.constants.OtApplyTypeEnum;

/**
 * @Description: 加班申请-OT_SD 分录编辑插件
 */
public class OtApplySdBillEdit extends HRDataBaseEdit {

	private Map<Integer, Boolean> compenStatus = new HashMap<>(16);
	/**
	 * True only while changeDutyInfo runs for a start date, end date or type change; the
	 * otdutydate case reads it.
	 */
	private boolean standardDutyDateChange = false;

	@Override
	public void afterLoadData(EventObject event) {
		compenStatus = OTApplyBillCommon.updateTemporary(this.getView(), this.getModel());
		OTApplyBillCommon.updateCompensateForNull(this.getModel());
		// Load-time updates are not counted as user edits.
		this.getModel().setDataChanged(false);
	}

	@Override
	public void afterBindData(EventObject event) {
		super.afterBindData(event);
		//如果是单类型
		BillStyleService singleTypeService = BillStyleService.getInstance();
		boolean openSingleStyle = singleTypeService.isOpenSingleStyle(this.getModel().getDataEntity(true));
		String singlePageId = this.getView().getPageCache().get("CACHE_SINGLE_FLEX_PAGE_ID");
		IFormView singleView = this.getView().getView(singlePageId);
		this.updateCompenEnable(openSingleStyle, singleView);
	}

	private void updateCompenEnable(boolean openSingleStyle, IFormView singleView) {
		if (!CollectionUtils.isEmpty(compenStatus)) {
			for (Map.Entry<Integer, Boolean> entry : compenStatus.entrySet()) {
				// Sets per-row enablement in the grid. The single-view field takes no row index,
				// so each entry overwrites it, and the result is pushed to the client at once with
				// sendFormAction.
				this.getView().setEnable(entry.getValue(), entry.getKey(), "compentyped");
				if (openSingleStyle && singleView != null) {
					singleView.setEnable(entry.getValue(), "compentyped");
					this.getView().sendFormAction(singleView);
				}
			}
		}
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		super.afterDoOperation(args);
		String operateKey = args.getOperateKey();
		// Only successful operations recompute editability.
		if(args.getOperationResult() == null || !args.getOperationResult().isSuccess()) {
			return;
		}
		switch (operateKey){
			case "save":
			case "unsubmit":
			case "submit":
			case "submiteffect":
				//如果是单类型
				BillStyleService singleTypeService = BillStyleService.getInstance();
				boolean openSingleStyle = singleTypeService.isOpenSingleStyle(this.getModel().getDataEntity(true));
				String singlePageId = this.getView().getPageCache().get("CACHE_SINGLE_FLEX_PAGE_ID");
				IFormView singleView = this.getView().getView(singlePageId);
				compenStatus = OTApplyBillCommon.judgeCompensateEdit(this.getView(), this.getModel());
				this.updateCompenEnable(openSingleStyle, singleView);
				// Only save fills empty compentyped cells with the EMPTY pk; it then clears the
				// dirty flag so the fill does not mark the bill as changed.
				if (args.getOperationResult().isSuccess() && operateKey.equals("save")) {
					DynamicObjectCollection entryEntity = this.getModel().getEntryEntity(OtApplyTypeEnum.OT_SD.getCode());
					for (int i = 0; i < entryEntity.size(); i++) {
						if (entryEntity.get(i).getDynamicObject("compentyped") == null) {
							this.getModel().setValue("compentyped", OtCompentEnum.EMPTY.getPkId(), i);
						}
					}
					this.getModel().setDataChanged(false);
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void propertyChanged(final PropertyChangedArgs args) {
		String name = args.getProperty().getName();
		ChangeData[] changeSet = args.getChangeSet();
		ChangeData changeData = changeSet[0];
		switch (name) {
			case "otstartdate":
			case "otenddate":
			case "sdottype":
				// Row index taken from the first change in the set.
				int changeIndex = changeData.getRowIndex();
				// 选择日期或类型后设置加班类型，类型发生变更时不处理后续逻辑
				boolean typeChange = OTApplyBillCommonService.getInstance().setTypeAfterChoseDate(this.getView(), changeIndex);
				// A true result from setTypeAfterChoseDate means the overtime type changed, and
				// the remaining steps are skipped for this event.
				if (typeChange) {
					break;
				}
				// The flag is set around changeDutyInfo so an otdutydate change triggered inside
				// it is skipped by the otdutydate case below. It is cleared right after so later
				// user edits of otdutydate are still handled.
				standardDutyDateChange = true;
				this.changeDutyInfo(args);
				standardDutyDateChange = false;

				// 刷新加班政策信息
				OTApplyBillCommon.handlePolicy(this.getView(), this.getModel());
				this.getView().updateView("richtexteditorap");
				break;
			case "otdutydate":
				if (standardDutyDateChange) {
					// 开始/结束日期或类型变更后，不再按归属日期重复处理
					break;
				}
				// A direct duty date change recalculates the row but, unlike the date and type
				// cases, does not refresh the policy text.
				this.changeDutyInfo(args);
				break;
			default:
				break;
		}
	}

	/**
	 <p> 重置变更行的分录值，并重新计算加班时段和加班类型</p>
	 @param args 属性变更参数
	 */
	private void changeDutyInfo(PropertyChangedArgs args) {
		OTApplyBillSdCommon common = new OTApplyBillSdCommon();
		int changeIndex = common.getRowIndex(args);
		// -1 means the helper could not resolve the changed row, so nothing is reset.
		if (changeIndex == -1) {
			return;
		}
		common.resetSdEntryVal(changeIndex, this.getView(), this.getModel());
		// The recalculation receives the whole args rather than the index, and it runs after the
		// reset so it works on cleared values.
		common.changeSdEntryTimePairAndOtType(args, this.getView(), this.getModel());
	}
}
