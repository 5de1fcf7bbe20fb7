/*
 * Edit plugin for the overtime bill in self-service and on-behalf apply. It keeps the bill in step
 * with an embedded single-type view, whose page id is stored in the page cache under
 * CACHE_SINGLE_FLEX_PAGE_ID. Before save, submit or submiteffect, it checks the required fields on
 * that view and copies the view's values into the bill's only overtime entry row. Field changes on
 * the bill flow the other way, into the view. A FORCE_CLOSE cache flag, set once a close is
 * confirmed, stops beforeClosed from asking a second time.
 */
package kd.wtc.wtom.fromplugin.web.otapplybill;

import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.wtc.wtbs.business.bill.BillStyleService;
import kd.wtc.wtbs.business.bill.BillUnifyService;
import kd.wtc.wtbs.common.enums.bill.BillApplyTypeEnum;
import kd.wtc.wtbs.common.enums.bill.BillOpenStyleEnum;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.formplugin.util.WTCFormUtils;
import kd.wtc.wtom.business.OTBillStyleService;
import kd.wtc.wtom.common.constants.OtApplyTypeEnum;

/**
 * @Description 加班申请自助及代申请编辑插件
 */
public class OtApplyBillSelfEdit extends HRCoreBaseBillEdit {

	private static final Log logger = LogFactory.getLog(OtApplyBillSelfEdit.class);
	/**
	 * Operations that run the required-field check and the single-view copy in beforeDoOperation;
	 * any other operation key skips both.
	 */
	private static final Set<String> VERIFY_OP_LIST = Sets.newHashSet("save", "submit", "submiteffect");

	@Override
	public void afterCreateNewData(EventObject eventObject) {
		super.afterCreateNewData(eventObject);
		// Single style is preset only for new bills whose apply-type radio holds the self code,
		// and only when the system enables single style for overtime bills; other bills keep
		// whatever billstyle they were created with.
		if (BillApplyTypeEnum.SELF.getCode().equals(getModel().getValue("applytyperadio"))
				&& BillStyleService.getInstance().sysSingleStyle(BillTypeEnum.OVERTIMEBILL)) {
			getModel().setValue("billstyle", BillOpenStyleEnum.SINGLE.getCode());
		}
	}

	@Override
	public void beforeBindData(EventObject eventObject) {
		super.beforeBindData(eventObject);
		OTBillStyleService.getInstance().handleSingleStyle(this.getView(), "wtom_singleflex");
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		FormOperate source = (FormOperate) args.getSource();
		String operateKey = source.getOperateKey();
		// 必录校验
		if (VERIFY_OP_LIST.contains(operateKey)) {
			// A failed check has already shown its tip, so the operation is cancelled and the user
			// id step at the end is skipped as well.
			boolean checkMustInput = this.checkMustInputForSingle();
			if (!checkMustInput) {
				args.setCancel(true);
				return;
			}
			//如果是单类型
			BillStyleService singleTypeService = BillStyleService.getInstance();
			boolean openSingleStyle = singleTypeService.isOpenSingleStyle(this.getModel().getDataEntity(true));
			String singlePageId = this.getView().getPageCache().get("CACHE_SINGLE_FLEX_PAGE_ID");
			IFormView singleView = this.getView().getView(singlePageId);
			// Single style with no live view means the cached page id no longer resolves, so the
			// operation stops with an error rather than saving an entry the view never filled.
			if (openSingleStyle && singleView == null) {
				throw new KDBizException(ResManager.loadKDString("类型页面已失效，请重新打开页面。",
						"OtApplyBillSelfEdit_0", "wtc-wtom-formplugin", new Object[0]));
			}
			if (openSingleStyle) {
				// The view's data entity is flattened into a name-to-value map; only names that
				// are also properties of the entry row are copied, so view fields the entry type
				// lacks are ignored.
				Map<String, Object> param = singleTypeService.convertValToMap(singleView.getModel().getDataEntity(true));
				DynamicObjectCollection otEntryColl = OTBillStyleService.getInstance().getOTEntryColl(this.getView());
				// Single style works on exactly one overtime entry row; zero rows or more than one
				// are treated as a broken page.
				if (otEntryColl == null || otEntryColl.size() != 1) {
					throw new KDBizException(ResManager.loadKDString("加班信息不正确，请重新打开页面或联系管理员。",
							"OtApplyBillSelfEdit_1", "wtc-wtom-formplugin", new Object[0]));
				}
				DynamicObject entryDy = otEntryColl.get(0);
				Set<String> keys = new HashSet<>(16);
				// Property names of the entry row type filter the copy. Example: if the map holds
				// otdate and a name the entry type lacks, only otdate is written.
				for (IDataEntityProperty property : entryDy.getDataEntityType().getProperties()) {
					keys.add(property.getName());
				}
				for (Map.Entry<String, Object> nameAndVal : param.entrySet()) {
					String key = nameAndVal.getKey();
					Object value = nameAndVal.getValue();
					if (keys.contains(key)) {
						// Row index 0 targets the single entry row; values go through setValue, so
						// change handlers on the bill run for each copied field.
						this.getModel().setValue(key, value, 0);
					}

				}
			}
		}
		// Runs for every operation that reaches this point, including those outside
		// VERIFY_OP_LIST; cancelled or thrown operations never get here.
		BillUnifyService.setOptionUserId(getView(), source.getOption());
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		// 更新单类型页面状态
		super.afterDoOperation(afterDoOperationEventArgs);
		OTBillStyleService.getInstance().changeSingleFlexStatus(getView(), afterDoOperationEventArgs);
	}

	@Override
	public void propertyChanged(PropertyChangedArgs args) {
		super.propertyChanged(args);
		String name = args.getProperty().getName();
		// Only the first change in the change set is read, so the forwarded value is the one from
		// the first row changed.
		Object newValue = args.getChangeSet()[0].getNewValue();
		//如果是单类型
		BillStyleService singleTypeService = BillStyleService.getInstance();
		boolean openSingleStyle = singleTypeService.isOpenSingleStyle(this.getModel().getDataEntity(true));
		String singlePageId = this.getView().getPageCache().get("CACHE_SINGLE_FLEX_PAGE_ID");
		IFormView singleView = this.getView().getView(singlePageId);
		// The apply type is forwarded to the single view, and sendFormAction pushes that view's
		// new state to the client; without the push the embedded page would keep showing the old
		// type.
		if ("otapplytype".equals(name) && openSingleStyle && singleView != null) {
			singleView.getModel().setValue("otapplytype", newValue);
			this.getView().sendFormAction(singleView);
		}
		// An attendance file change also copies org and attfilebasef7, so the single view receives
		// the org, the file and its base field together.
		if ("attfile".equals(name) && openSingleStyle && singleView != null) {
			IDataModel model = this.getView().getModel();
			singleView.getModel().setValue("org", model.getValue("org"));
			singleView.getModel().setValue("attfile", model.getValue("attfile"));
			singleView.getModel().setValue("attfilebasef7", model.getValue("attfilebasef7"));
			this.getView().sendFormAction(singleView);
		}
	}

	@Override
	public void beforeClosed(BeforeClosedEvent event) {
		super.beforeClosed(event);
		// 已经执行强制关闭操作，不再执行判断
		String forceClose = this.getPageCache().get("FORCE_CLOSE");
		// Any non-empty FORCE_CLOSE value means the user already confirmed closing in
		// confirmCallBack, so the single-style close handling is skipped and the close goes
		// through.
		if (HRStringUtils.isNotEmpty(forceClose)) {
			return;
		}
		OTBillStyleService.getInstance().singleBeforeCloseEvent(this.getView(), event, this);
	}

	@Override
	public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
		super.confirmCallBack(messageBoxClosedEvent);
		String callBackId = messageBoxClosedEvent.getCallBackId();
		// Only a Yes answer to the prompt with callback id continue_close forces the close; any
		// other answer or callback id leaves the page open.
		if (HRStringUtils.equals(callBackId, "continue_close")
				&& messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
			// The flag is stored before close() so the beforeClosed call that close() triggers
			// returns early. The dirty flag is cleared so unsaved data is not raised again.
			this.getPageCache().put("FORCE_CLOSE", "FORCE_CLOSE");
			this.getView().getModel().setDataChanged(false);
			this.getView().close();
		}
	}

	private boolean checkMustInputForSingle() {
		// Required single-view fields for each overtime apply type: sd uses a type plus start and
		// end dates, sc uses a type, a date and a time bucket.
		Set<String> sdFieldType = Sets.newHashSet("sdottype", "otstartdate", "otenddate");
		Set<String> scFieldType = Sets.newHashSet("scottype", "otdate", "otdtime");
		String singlePageId = getView().getPageCache().get("CACHE_SINGLE_FLEX_PAGE_ID");
		IFormView singleView = this.getView().getView(singlePageId);
		BillStyleService singleTypeService = BillStyleService.getInstance();
		boolean openSingleStyle = singleTypeService.isOpenSingleStyle(this.getModel().getDataEntity(true));
		List<String> unPassKey = new ArrayList<>(10);
		// Without single style, or without a live single view, nothing is checked and the method
		// returns true; beforeDoOperation then deals with a missing view itself.
		if (openSingleStyle && singleView != null) {
			IDataModel model = this.getView().getModel();
			String applyType = (String) model.getValue("otapplytype");
			// The apply type is read from the main bill, not from the view; an apply type matching
			// neither OT_SD nor OT_SC checks no fields.
			if (OtApplyTypeEnum.OT_SD.getNum().equals(applyType)) {
				for (String field : sdFieldType) {
					// Every field is checked rather than stopping at the first empty one, so each
					// empty field gets its own tip; HashSet iteration leaves the order of keys in
					// unPassKey unspecified.
					boolean passResult = showError(singleView, field);
					if (!passResult) {
						unPassKey.add(field);
					}
				}
			} else if (OtApplyTypeEnum.OT_SC.getNum().equals(applyType)) {
				for (String field : scFieldType) {
					boolean passResult = showError(singleView, field);
					if (!passResult) {
						unPassKey.add(field);
					}
				}
			}

		}
		// All failed keys are joined into a single notification by getSingleEmpty and shown on the
		// main view.
		if (WTCCollections.isNotEmpty(unPassKey)) {
			String singleEmpty = OTBillStyleService.getInstance().getSingleEmpty(unPassKey.toArray(new String[0]));
			this.getView().showTipNotification(singleEmpty);
			return false;
		}
		return true;
	}

	private boolean showError(IFormView showFormView, String fieldKey) {
		Object value = showFormView.getModel().getValue(fieldKey);
		String tip = ResManager.loadKDString("值不能为空", "OtApplyBillSelfEdit_2", "wtc-wtom-formplugin", new Object[0]);
		// For otdtime, -1 counts as empty as well as null. Example: a value of -1 fails the check
		// while 0 passes.
		if (value == null || ("otdtime".equals(fieldKey) && (int) value == -1)) {
			// The tip is set on the embedded view, and sendFormAction pushes it to that page; the
			// false return makes the caller record the field.
			showFormView.showFieldTip(WTCFormUtils.newFieldTip(fieldKey, tip));
			this.getView().sendFormAction(showFormView);
			return false;
		}
		return true;
	}


}
