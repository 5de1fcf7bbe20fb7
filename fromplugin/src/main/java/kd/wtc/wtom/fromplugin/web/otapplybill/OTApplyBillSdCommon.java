/*
 * Handles edits to one time-point overtime entry row: when its start time, end time or overtime
 * type changes, it recomputes the overtime duration, runs staged checks, derives the row's duty
 * date and sets the compensation type field. The public change handler drives a fixed pipeline in
 * which each stage shows the first failure message as a tip and returns early, so a later stage
 * runs only on a row that passed the earlier ones. The four check-list fields choose which checks
 * OTApplyBillCommon.verifyEvent runs at each stage. Whenever duty dates change or a row is reset,
 * the bill header's start and end dates are rebuilt from every time-point entry row. No state is
 * kept between calls apart from those fixed check lists.
 */
package kd.wtc.wtom.fromplugin.web.otapplybill;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.sdk.wtc.wtom.business.applytime.OtApplyTimeExtPlugin;
import kd.wtc.wtbd.common.enums.ot.OtCompentEnum;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.bill.BillStyleService;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.rulecondition.RuleConditionRetrieval;
import kd.wtc.wtbs.business.rulecondition.bill.RuleConditionBillDateRangeDto;
import kd.wtc.wtbs.business.rulecondition.bill.RuleConditionBillMatchService;
import kd.wtc.wtbs.common.model.bill.BillCheckResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtom.business.OTBillHelper;
import kd.wtc.wtom.business.sdk.OTApplySdkHelper;
import kd.wtc.wtom.common.constants.OTCheckTypeEnum;
import kd.wtc.wtom.common.constants.OtApplyTypeEnum;
import kd.wtc.wtom.common.constants.SdkConstants;

/**
 * <p>加班申请单时点改变的逻辑设置值、校验等处理类
 * <p/>
 */
public class OTApplyBillSdCommon {

    private static final Log logger = LogFactory.getLog(OTApplyBillSdCommon.class);

    /**
     * 时点选择时的校验列表
     */
    private List<OTCheckTypeEnum> sdCheckTimeSelect = Lists.newArrayList(
            OTCheckTypeEnum.OVER24INONEBILL, OTCheckTypeEnum.REPEATINONEBILL, OTCheckTypeEnum.LARGERTIME);

    /**
     * 时点计算后，依赖班次的校验列表
     */
    private List<OTCheckTypeEnum> sdCheckBeforeDutyDay = Lists.newArrayList(
            OTCheckTypeEnum.DUTYAUTH, OTCheckTypeEnum.INSHIF, OTCheckTypeEnum.EACHDATESHIFT,OTCheckTypeEnum.EXISTDUTYDATE);

    /**
     * 时点计算后，按照规则校验列表
     */
    private List<OTCheckTypeEnum> sdCheckBeforeRuleDayEvent = Lists.newArrayList(
            OTCheckTypeEnum.SHIFT,OTCheckTypeEnum.SUSPEND,OTCheckTypeEnum.PLANS,OTCheckTypeEnum.RULE,OTCheckTypeEnum.BASESET);

    /**
     * 时点计算后，按照规则校验列表(结束时)
     */
    private List<OTCheckTypeEnum> sdCheckAfterRuleEvent = Lists.newArrayList(
            OTCheckTypeEnum.ADVANCE_AND_AFTER,OTCheckTypeEnum.MAX_LIMIT_ADVANCE,OTCheckTypeEnum.FROZEN,OTCheckTypeEnum.MINOT,OTCheckTypeEnum.FLXS);

    /**
     * Kept for callers that still pass an entity name; the argument is ignored and the object is
     * the same as one from the no-argument constructor.
     */
    @Deprecated
    public OTApplyBillSdCommon(String entity) {
    }
    public OTApplyBillSdCommon() {}


    /**
     * 加班时点分录指定加班时间对或者加班类型改变事件
     */
    public void changeSdEntryTimePairAndOtType(PropertyChangedArgs args, IFormView iFormView, IDataModel dataModel) {
        // Only the first ChangeData of the event is used, and its row index is the entry row that
        // every later read and write targets.
        int changeIndex = getRowIndex(args);
        //数字化授权应用Id转化唯一标识
        UnifyBillApplyAttr attr = new UnifyBillApplyAttr();
        // These three settings tell OTBillHelper how to resolve authorization for the
        // attendance-file field on this form.
        attr.setAttFileF7AuthAppId(BillCommonService.getInstance().getAuthAppIdForFormPlugin(iFormView));
        attr.setAttFileF7AuthEntity(iFormView.getEntityId());
        attr.setAttFileAuthField("attfilebasef7");
        // The helper takes the bill entity as it is now, before the duration, duty date and
        // compensation type are written below.
        OTBillHelper otBillHelper = new OTBillHelper(dataModel.getDataEntity(true), changeIndex, attr);
        //加班开始日期+时间
        Date startTime = (Date) dataModel.getValue("otstartdate", changeIndex);
        //加班结束日期+时间
        Date endTime = (Date) dataModel.getValue("otenddate", changeIndex);
        DynamicObject otTypeDy = (DynamicObject) dataModel.getValue("sdottype", changeIndex);
        // Without both times no duty date can be derived, so it is cleared and the method stops;
        // the duration fields keep whatever they held.
        if (startTime == null || endTime == null) {
            iFormView.getModel().setValue("otdutydate", null, changeIndex);
            return;
        }
        Date startDate = (Date) dataModel.getValue("otstartdate", changeIndex);
        Date endDate = (Date) dataModel.getValue("otenddate", changeIndex);
        logger.info("OTApplyBillSdCommon.changeSdEntryTimePairAndOtType startDate={},endDate={}", startDate, endDate);

        //设置时间对的间隔时间，单位：秒
        DynamicObject dataEntity = dataModel.getDataEntity(true);
        // The duty shifts that cover this row are passed to the duration calculation together with
        // the raw seconds from getIntSdTime.
        List<Tuple<DutyShift, Shift>> dutyShiftsRange = otBillHelper.getDutyShiftsRange(dataEntity, changeIndex);

        OTApplySdkHelper sdkHelper = new OTApplySdkHelper();

        // The proxy gathers extension plugins registered for the apply-time scene, so the returned
        // duration may differ from the raw span.
        WTCPluginProxy<OtApplyTimeExtPlugin> plugin = WTCPluginProxyFactory.create(OtApplyTimeExtPlugin.class,
                SdkConstants.SCENE_APPLY_TIME_EXP);

        //加班时长
        int applyTimeProxyResult = sdkHelper.getApplyTimeProxyResult(dataEntity, OTBillHelper.getEntryDyByBillDy(dataEntity, changeIndex), changeIndex, dutyShiftsRange, OTBillHelper.getIntSdTime(startTime, endTime), plugin);

        //设置加班时长的整型
        dataModel.setValue("intottime", applyTimeProxyResult, changeIndex);
        // intottime stores the integer result and ottime stores the same value formatted by
        // getTimeBySec.
        String otTime = OTBillHelper.getTimeBySec(applyTimeProxyResult);
        //设置加班时长
        dataModel.setValue("ottime", otTime, changeIndex);
        // The duration is written before the end-after-start check, so a row that fails the check
        // still shows a computed duration.
        if (!handleEndLagerStartTime(args, dataModel, iFormView, otBillHelper)){
            return;
        }
        //时点选择校验
        boolean timeSelect = OTApplyBillCommon.verifyEvent(iFormView, dataModel, otBillHelper, changeIndex, this.sdCheckTimeSelect);
        // Without an overtime type the row stops after the time-only checks, and the duty date and
        // compensation type are not recomputed.
        if (!timeSelect || otTypeDy == null) {
            return;
        }
        //时点计算后，计算归属日期前的校验
        boolean beforeDutyDate = OTApplyBillCommon.verifyEvent(iFormView, dataModel, otBillHelper, changeIndex, this.sdCheckBeforeDutyDay);
        if (!beforeDutyDate) {
            return;
        }
        // The duty date must be stored before the header range and the rule checks, which read
        // otdutydate from the row.
        if (!changeDutyDate(otBillHelper, changeIndex, iFormView, dataModel)) {
            return;
        }
        // The header range is rebuilt as soon as the duty date is set, so it includes the new date
        // even if a rule check fails next.
        getMaxAndMinDutyDateToBill(dataModel);
        //时点计算后，按照规则校验列表
        boolean beforeRule = OTApplyBillCommon.verifyEvent(iFormView, dataModel, otBillHelper, changeIndex, this.sdCheckBeforeRuleDayEvent);
        if (!beforeRule) {
            return;
        }
        //增加按照提前预估加班和按照最长提前申请期限的校验列表
        boolean afterRule = OTApplyBillCommon.verifyEvent(iFormView, dataModel, otBillHelper, changeIndex, this.sdCheckAfterRuleEvent);
        if (!afterRule) {
            return;
        }
        // 处理调休
        handleSdCompensate(otBillHelper, changeIndex, iFormView, dataModel);
        //加班时长需要超过基础配置才能填报
        BillCheckResult baseRangeResult = otBillHelper.checkEntry(OTCheckTypeEnum.BASERANGE, dataModel.getDataEntity(true), changeIndex);
        if (!baseRangeResult.isVerifyResult()) {
            iFormView.showTipNotification(baseRangeResult.getMsg().get(0));
            return;
        }
        // A new helper is built from the updated entity, so the OVER24 and REPEAT checks see the
        // new duty date and compensation type.
        OTBillHelper dutyChangeHelper = new OTBillHelper(dataModel.getDataEntity(true), changeIndex, attr);
        //先校验不超过24小时，通过后再校验时间重复
        if (handleSdOver24(dutyChangeHelper, changeIndex, iFormView, dataModel)) {
            // The REPEAT result is not used because it is the last step; its failure only shows a
            // tip.
            handleRepeat(dutyChangeHelper, changeIndex, iFormView, dataModel);
        }
    }

    /**
     * 处理结束时点大于开始时点
     *
     * @param args
     * @param dataModel
     * @param iFormView
     * @param otBillHelper
     * @return
     */
    private boolean handleEndLagerStartTime(PropertyChangedArgs args, IDataModel dataModel, IFormView iFormView, OTBillHelper otBillHelper) {
        args.getProperty().getName();
        // The row index is read again from the event, so the caller must pass the same args it is
        // handling.
        int changeIndex = getRowIndex(args);
        // On failure the first message is shown and false stops the caller's pipeline before any
        // further check lists run.
        BillCheckResult largerTimeResult = otBillHelper.checkEntry(OTCheckTypeEnum.LARGERTIME, dataModel.getDataEntity(true), changeIndex);
        if (!largerTimeResult.isVerifyResult()) {
            iFormView.showTipNotification(largerTimeResult.getMsg().get(0));
            return false;
        }
        return true;
    }

    /**
     * 加班班次创建事件
     */
    private boolean changeDutyDate(OTBillHelper otBillHelper, int changeIndex, IFormView iFormView, IDataModel dataModel) {
        // On success the result's data holds the duty date as a Date, which the cast below depends
        // on.
        BillCheckResult dutyDateResult = otBillHelper.getDutyDate(dataModel.getDataEntity(true), changeIndex);
        logger.info("OTApplyBillSdCommon.changeDutyDate dutyDate = {}", JSON.toJSONString(dutyDateResult));
        if (!dutyDateResult.isVerifyResult()) {
            iFormView.showTipNotification(dutyDateResult.getMsg().get(0));
            return false;
        }
        Date dutyDate = (Date) dutyDateResult.getData();
        dataModel.setValue("otdutydate", dutyDate, changeIndex);
        return true;
    }

    /**
     * 校验加班不超过24小时
     */
    private boolean handleSdOver24(OTBillHelper otBillHelper, Integer changeIndex,
                                   IFormView iFormView, IDataModel dataModel) {
        // Returns false after showing the first message, so the caller skips the REPEAT check.
        BillCheckResult checkResult = otBillHelper.checkEntry(OTCheckTypeEnum.OVER24, dataModel.getDataEntity(true), changeIndex);
        if (!checkResult.isVerifyResult()) {
            iFormView.showTipNotification(checkResult.getMsg().get(0));
            return false;
        }
        return true;
    }

    /**
     * 校验加班时间重复
     */
    private boolean handleRepeat(OTBillHelper otBillHelper, Integer changeIndex,
                                 IFormView iFormView, IDataModel dataModel) {
        BillCheckResult checkResult = otBillHelper.checkEntry(OTCheckTypeEnum.REPEAT, dataModel.getDataEntity(true), changeIndex);
        if (!checkResult.isVerifyResult()) {
            iFormView.showTipNotification(checkResult.getMsg().get(0));
            return false;
        }
        return true;
    }

    /**
     * Matches bill rule conditions for the row and passes the compensation types found, and
     * whether the employee may choose, to handleSdComValAndEdit.
     */
    private void handleSdCompensate(OTBillHelper otBillHelper, Integer changeIndex,
                                    IFormView iFormView, IDataModel dataModel) {
        Date duty = (Date) dataModel.getValue("otdutydate", changeIndex);
        // Rule matching needs the duty date; without it the compensation field is left unchanged.
        if (duty == null) {
            return;
        }
        DynamicObject dataEntity = dataModel.getDataEntity(true);
        List<RuleConditionBillDateRangeDto> dateRangeDtos = new ArrayList<RuleConditionBillDateRangeDto>(1);
        // collectMatchData fills dateRangeDtos for this row, and billDateRangeMatch turns them
        // into the rule retrievals used by both lookups below.
        otBillHelper.getOtApplyBillAssemblyResultService().collectMatchData(dataEntity, changeIndex, 2, dateRangeDtos);
        List<RuleConditionRetrieval> ruleConditionRetrievals = RuleConditionBillMatchService.billDateRangeMatch(dateRangeDtos);
        List<Long> compensateTypeList = otBillHelper.getCompensateTypeDefIdNew(dataEntity, changeIndex, ruleConditionRetrievals);
        Boolean isChoseByEmp = otBillHelper.getCompensateIsEmpChoseNew(dataEntity, changeIndex, ruleConditionRetrievals);
        this.handleSdComValAndEdit(changeIndex, iFormView, dataModel, isChoseByEmp, compensateTypeList);
    }

    /**
     * 根据开始、结束时间设置加班时长
     */
    @Deprecated
    public void handleOtTime(Integer changeIndex, IDataModel dataModel) {
        // Formats the span straight from start and end, without the shift and plugin adjustments
        // used by the change handler.
        Date startDate = (Date) dataModel.getValue("otstartdate", changeIndex);
        Date endDate = (Date) dataModel.getValue("otenddate", changeIndex);
        logger.info("OTApplyBillSdCommon.handleOtTime startDate={},endDate={}", startDate, endDate);
        String otTime = OTBillHelper.getTimeStr(startDate, endDate);
        dataModel.setValue("ottime", otTime, changeIndex);
    }

    /**
     * 时点改变时重置加班时间、加班类型
     *
     * @param changeIndex
     * @param iFormView
     * @param dataModel
     */
    public void resetSdEntryVal(Integer changeIndex, IFormView iFormView, IDataModel dataModel) {
        //重置加班时长
        dataModel.setValue("ottime", null, changeIndex);
        //重置补充类型
        dataModel.setValue("compentyped", null, changeIndex);
        //处理时长的整型
        dataModel.setValue("intottime", null, changeIndex);
        // A reset row has no compensation type, so the field is locked in the grid row and, when
        // single style is on and its view is open, in the single view too.
        iFormView.setEnable(Boolean.FALSE, changeIndex, new String[]{"compentyped"});
        BillStyleService singleTypeService = BillStyleService.getInstance();
        boolean openSingleStyle = singleTypeService.isOpenSingleStyle(dataModel.getDataEntity(true));
        // The single-style view id comes from the page cache; if no view is found only the grid
        // row is changed.
        IFormView singleView = iFormView.getView(iFormView.getPageCache().get("CACHE_SINGLE_FLEX_PAGE_ID"));
        if (openSingleStyle && singleView != null) {
            singleView.setEnable(Boolean.FALSE, new String[]{"compentyped"});
        }
        // Resetting a row can remove its duty date from the range, so the header dates are
        // rebuilt.
        getMaxAndMinDutyDateToBill(dataModel);
    }

    /**
     * Assumes the change set holds at least one entry and uses only the first.
     */
    public int getRowIndex(PropertyChangedArgs args) {
        ChangeData[] changeSet = args.getChangeSet();
        ChangeData changeData = changeSet[0];
        return changeData.getRowIndex();
    }

    /**
     * 处理时点改变对加班时长的整型对赋值
     */
    @Deprecated
    public void handleIntToTime(Integer changeIndex, IDataModel dataModel) {
        Date startTime = (Date) dataModel.getValue("otstartdate", changeIndex);
        Date endTime = (Date) dataModel.getValue("otenddate", changeIndex);
        // Stores the raw integer from getIntSdTime with no shift or plugin adjustment.
        dataModel.setValue("intottime", OTBillHelper.getIntSdTime(startTime, endTime), changeIndex);
    }

    /**
     * 设置汇总申请期间的开始日期与结束日期
     */
    private void getMaxAndMinDutyDateToBill(IDataModel dataModel) {
        // Reads every row of the time-point entry, not only the changed row.
        DynamicObjectCollection entry = dataModel.getEntryEntity(OtApplyTypeEnum.OT_SD.getCode());
        // The sentinels start reversed, so any real duty date replaces them; for duty dates of the
        // 3rd and 5th, startdate becomes the 3rd and enddate the 5th.
        Date maxDate = WTCHisServiceHelper.getMinEndDate();
        Date minDate = WTCHisServiceHelper.getMaxEndDate();
        for (DynamicObject entryDy : entry) {
            Date dutyDay = entryDy.getDate("otdutydate");
            // Rows without a duty date are skipped; if none has one, startdate gets the max
            // sentinel and enddate the min sentinel.
            if (dutyDay == null) {
                continue;
            }
            if (dutyDay.getTime() >= maxDate.getTime()) {
                maxDate = dutyDay;
            }
            if (dutyDay.getTime() <= minDate.getTime()) {
                minDate = dutyDay;
            }
        }
        dataModel.setValue("startdate", minDate);
        dataModel.setValue("enddate", maxDate);
    }

    /**
     * 根据补偿类型及是否员工自选设置补偿类型的值与可编辑性
     *
     * @param changeIndex
     * @param iFormView
     * @param dataModel
     * @param isEmpChoice
     * @param compensateTypeList
     */
    private void handleSdComValAndEdit(Integer changeIndex, IFormView iFormView, IDataModel dataModel,
                                       Boolean isEmpChoice, List<Long> compensateTypeList) {
        logger.info("OtApplyScBillEdit.handleScCompensate compensateTypeDefId = {}", JSON.toJSONString(compensateTypeList));
        BillStyleService singleTypeService = BillStyleService.getInstance();
        boolean openSingleStyle = singleTypeService.isOpenSingleStyle(dataModel.getDataEntity(true));
        IFormView singleView = iFormView.getView(iFormView.getPageCache().get("CACHE_SINGLE_FLEX_PAGE_ID"));

        // With no matching compensation type, the field is set to the EMPTY entry's id and locked
        // in both the grid and the single view.
        if (CollectionUtils.isEmpty(compensateTypeList)) {
            dataModel.setValue("compentyped", OtCompentEnum.EMPTY.getPkId(), changeIndex);
            iFormView.setEnable(Boolean.FALSE, changeIndex, new String[]{"compentyped"});
            if (openSingleStyle && singleView != null) {
                singleView.setEnable(Boolean.FALSE, new String[]{"compentyped"});
            }
            return;
        }
        logger.info("OtApplyScBillEdit.handleScCompensate isEmpChoice = {}", isEmpChoice);
        // A null from the rule lookup counts as not employee-chosen, so the field is locked and
        // filled.
        isEmpChoice = isEmpChoice == null ? Boolean.FALSE : isEmpChoice;
        if (isEmpChoice) {
            // When the employee chooses, the field is only unlocked and its current value is kept.
            iFormView.setEnable(Boolean.TRUE, changeIndex, new String[]{"compentyped"});
            if (openSingleStyle && singleView != null) {
                singleView.setEnable(Boolean.TRUE, new String[]{"compentyped"});
            }
        } else {
            iFormView.setEnable(Boolean.FALSE, changeIndex, new String[]{"compentyped"});
            // 设置单选组出来的值
            dataModel.setValue("compentyped", compensateTypeList.get(0), changeIndex);
            if (openSingleStyle && singleView != null) {
                singleView.setEnable(Boolean.FALSE, new String[]{"compentyped"});
            }
        }
    }

}
