/*
 * Reacts to edits on a row of the overtime entry (the OT_SC entry) of a form. For the edited row
 * it runs staged checks, derives the duty date and writes it to the row, then rebuilds the time
 * bucket and compensation type of every row in the entry, and finally runs further checks on the
 * edited row. An OTBillHelper built from the form's data entity is shared by all steps, and
 * refreshBillDy hands it the entity again after model writes. The bill's startdate and enddate are
 * kept as the earliest and latest duty dates of the entry. They are recomputed whenever a row's
 * duty date is set or cleared.
 */
package kd.wtc.wtom.fromplugin.web.otapplybill;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.wtc.wtbd.common.enums.ot.OtCompentEnum;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.bill.BillStyleService;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.model.worktimebucket.OtTimeBucket;
import kd.wtc.wtbs.business.rulecondition.RuleConditionRetrieval;
import kd.wtc.wtbs.business.rulecondition.bill.RuleConditionBillDateRangeDto;
import kd.wtc.wtbs.business.rulecondition.bill.RuleConditionBillMatchService;
import kd.wtc.wtbs.common.model.bill.BillCheckResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtom.business.OTBillHelper;
import kd.wtc.wtom.common.constants.OTCheckTypeEnum;
import kd.wtc.wtom.common.constants.OtApplyTypeEnum;

/**
 * Instances hold only the three check lists below. The helper, view and model are passed in or
 * built per call, so one instance can serve any row.
 */
public class OTApplyBillScCommon {
    private static final Log logger = LogFactory.getLog(OTApplyBillScCommon.class);

    /**
     * Checks run on the edited row before its duty date is derived.
     */
    private List<OTCheckTypeEnum> scCheckBeforeDutyDayEvent =
            Lists.newArrayList(OTCheckTypeEnum.LARGETZERO,OTCheckTypeEnum.OVER24INONEBILL,OTCheckTypeEnum.REPEATINONEBILL, OTCheckTypeEnum.EACHDATESHIFT);

    /**
     * Checks run after the duty date is written, so they can rely on it.
     */
    private List<OTCheckTypeEnum> scCheckBeforeRuleEvent =
            Lists.newArrayList(OTCheckTypeEnum.DUTYAUTH,OTCheckTypeEnum.FROZEN, OTCheckTypeEnum.SUSPEND, OTCheckTypeEnum.PLANS, OTCheckTypeEnum.RULE, OTCheckTypeEnum.BASESET);

    /**
     * Last stage before buckets are rebuilt for the whole entry.
     */
    private List<OTCheckTypeEnum> scCheckAfterRuleEvent = Lists.newArrayList(OTCheckTypeEnum.MINOT, OTCheckTypeEnum.ADVANCE_AND_AFTER,
            OTCheckTypeEnum.MAX_LIMIT_ADVANCE);



    /**
     * The entity argument is ignored, so this behaves like the no-argument constructor.
     */
    @Deprecated
    public OTApplyBillScCommon(String entity) {
    }


    public OTApplyBillScCommon() {

    }

    /**
     * Each stage returns early on failure, so later stages and the whole-entry rebuild only run
     * once the edited row has passed every earlier one.
     */
    public void changeScEntryTimePairAndOtType(Integer changeIndex, IFormView iFormView, IDataModel dataModel) {

        UnifyBillApplyAttr unifyBillApplyAttr = new UnifyBillApplyAttr();
        unifyBillApplyAttr.setAttFileF7AuthAppId(BillCommonService.getInstance().getAuthAppIdForFormPlugin(iFormView));
        unifyBillApplyAttr.setAttFileAuthField("attfilebasef7");
        unifyBillApplyAttr.setAttFileF7AuthEntity(iFormView.getEntityId());


        OTBillHelper otBillHelper = new OTBillHelper(
                new DynamicObject[]{dataModel.getDataEntity(true)}, unifyBillApplyAttr);

        Date otDate = (Date) dataModel.getValue("otdate", changeIndex);
        DynamicObject otType = (DynamicObject) dataModel.getValue("scottype", changeIndex);

        // Checked before the cast on the next line, because unboxing a null value to int would
        // throw.
        if (dataModel.getValue("otdtime", changeIndex) == null) {
            return;
        }

        // -1 marks a cleared time; the second bucket pass below writes it into failing rows.
        int otTime = (int) dataModel.getValue("otdtime", changeIndex);

        if (otDate == null || otType == null || otTime == -1) {
            return;
        }

        boolean beforeDutyDate = OTApplyBillCommon.verifyEvent(iFormView, dataModel, otBillHelper, changeIndex, scCheckBeforeDutyDayEvent);
        if (!beforeDutyDate) {
            return;
        }

        //调休日期获得
        if (!changeDutyDate(otBillHelper, changeIndex, iFormView, dataModel)) {
            return;
        }
        // Runs right after dutydate is written, so the bill's start and end dates include the new
        // duty date.
        getMaxAndMinDutyDateToBill(dataModel);

        boolean beforeRule = OTApplyBillCommon.verifyEvent(iFormView, dataModel, otBillHelper, changeIndex, scCheckBeforeRuleEvent);
        if (!beforeRule) {
            return;
        }
        boolean afterRule = OTApplyBillCommon.verifyEvent(iFormView, dataModel, otBillHelper, changeIndex, scCheckAfterRuleEvent);
        if (!afterRule) {
            return;
        }

        // The duty date written above must reach the helper before buckets are computed.
        DynamicObject dataEntity = dataModel.getDataEntity(true);
        otBillHelper.refreshBillDy(new DynamicObject[]{dataEntity});

        DynamicObjectCollection scEntry = dataModel.getEntryEntity(OtApplyTypeEnum.OT_SC.getCode());

        // Keeps the bucket outcome of the edited row only, so the checks after the loop run just
        // for that row.
        boolean indexBucketCheck = false;

        List<RuleConditionBillDateRangeDto> dateRangeDtos = new ArrayList<>(1);

        // The first pass is silent (showErrorMsg false) and only collects date ranges from rows
        // whose bucket succeeds. Even so, it still writes otdstarttime and otdendtime into those
        // rows.
        for (int i = 0; i < scEntry.size(); i++) {

            boolean eachBucket = handleScTimeBucket(otBillHelper, i, iFormView, dataModel, false);

            if (eachBucket) {
                otBillHelper.getOtApplyBillAssemblyResultService().collectMatchData(dataEntity, i, 2, dateRangeDtos);
            }
        }

        // One batch match covers the ranges of all rows; its result is reused by every row's
        // compensation lookup in the next pass.
        List<RuleConditionRetrieval> ruleConditionRetrievals = RuleConditionBillMatchService.billDateRangeMatch(dateRangeDtos);

        // The second pass shows messages and covers every row, not only the edited one. A row that
        // fails has its time reset to -1 and its times and compentype cleared, so one edit can
        // clear other rows.
        for (int i = 0; i < scEntry.size(); i++) {
            //组装时段   Result<OtTimeBucket>
            boolean eachBucket = handleScTimeBucket(otBillHelper, i, iFormView, dataModel);
            if (!eachBucket) {
                dataModel.setValue("otdtime", -1, i);
                dataModel.setValue("otdstarttime", null, i);
                dataModel.setValue("otdendtime", null, i);
                dataModel.setValue("compentype", null, i);
            } else {
                handleScCompensate(otBillHelper, i, iFormView, dataModel, ruleConditionRetrievals);
            }

            if (changeIndex == i) {
                indexBucketCheck = eachBucket;
            }
        }

        // Reached only when the edited row's bucket was built. The checks below stop at the first
        // failure.
        if (indexBucketCheck) {
            logger.info("OTApplyBillScCommon.changeScEntryTimePairAndOtType pass handleScTimeBucket");

            //重新赋值一次
            otBillHelper.refreshBillDy(new DynamicObject[]{dataModel.getDataEntity(true)});
            if (!handleScFlx(otBillHelper, changeIndex, iFormView, dataModel)) {
                return;
            }
            if (!handleScOver24(otBillHelper, changeIndex, iFormView, dataModel)) {
                return;
            }
            if (!handleRepeat(otBillHelper, changeIndex, iFormView, dataModel)) {
                return;
            }

            // A BASERANGE failure only shows a tip; nothing follows it, so no early return is
            // needed.
            BillCheckResult baseRangeResult = otBillHelper.checkEntry(OTCheckTypeEnum.BASERANGE,
                    dataModel.getDataEntity(true), changeIndex);
            if (!baseRangeResult.isVerifyResult()) {
                iFormView.showTipNotification(baseRangeResult.getMsg().get(0));
            }

        }

    }

    /**
     * Returns false and leaves dutydate untouched when the helper rejects the row. A failed result
     * is expected to carry at least one message, since the first one is shown.
     */
    private boolean changeDutyDate(OTBillHelper otBillHelper, int changeIndex, IFormView iFormView, IDataModel dataModel) {
        // 调休日
        BillCheckResult dutyDateResult = otBillHelper.getDutyDate(dataModel.getDataEntity(true), changeIndex);
        logger.info("OTApplyBillScCommon.changeDutyDate dutyDate = {}", JSON.toJSONString(dutyDateResult));
        if (!dutyDateResult.isVerifyResult()) {
            iFormView.showTipNotification(dutyDateResult.getMsg().get(0));
            return false;
        }

        // On success the result data holds the duty date as a java.util.Date.
        Date dutyDate = (Date) dutyDateResult.getData();

        // update ui
        dataModel.setValue("dutydate", dutyDate, changeIndex);
        return true;
    }

    /**
     * Form-facing overload that always shows the helper's failure message.
     */
    public boolean handleScTimeBucket(OTBillHelper otBillHelper, Integer changeIndex, IFormView iFormView, IDataModel dataModel) {
        return handleScTimeBucket(otBillHelper, changeIndex, iFormView, dataModel, true);
    }



    /**
     * Returns false with no message when otdate or otdtime is missing or -1. A helper result with
     * no bucket data clears the start and end times but still counts as success, so compensation
     * is then handled for that row.
     */
    public boolean handleScTimeBucket(OTBillHelper otBillHelper, Integer changeIndex, IFormView iFormView, IDataModel dataModel, boolean showErrorMsg) {

        Date otDate = (Date) dataModel.getValue("otdate", changeIndex);
        // Cast to Integer rather than int, so a null value reaches the check below instead of
        // throwing.
        Integer otdTime = (Integer) dataModel.getValue("otdtime", changeIndex);

        if (otDate == null || otdTime == null || otdTime == -1) {
            return false;
        }
        // The boolean passed is true for every call from this class.
        BillCheckResult entryOtBucket = otBillHelper.getEntryOtBucket(dataModel.getDataEntity(true), changeIndex, true);
        logger.info("OTApplyBillScCommon.handleScTimeBucket entryOtBucket = {}", JSON.toJSONString(entryOtBucket));

        if (!entryOtBucket.isVerifyResult()) {
            if (showErrorMsg) {
                iFormView.showTipNotification(entryOtBucket.getMsg().get(0));
            }
            return false;
        }

        OtTimeBucket otTimeBucket = (OtTimeBucket) entryOtBucket.getData();

        if (otTimeBucket == null) {
            dataModel.setValue("otdstarttime", null, changeIndex);
            dataModel.setValue("otdendtime", null, changeIndex);
            return true;
        }

        LocalDateTime startTime = otTimeBucket.getStartTime();
        LocalDateTime endTime = otTimeBucket.getEndTime();

        // The model stores Date values, so the bucket's LocalDateTime bounds are converted first.
        Date startDate = HRDateTimeUtils.localDateTime2Date(startTime);
        Date endDate = HRDateTimeUtils.localDateTime2Date(endTime);

        // update ui
        dataModel.setValue("otdstarttime", startDate, changeIndex);
        dataModel.setValue("otdendtime", endDate, changeIndex);

        return true;
    }


    /**
     * @Description SCFLXS 校验
     **/
    private boolean handleScFlx(OTBillHelper otBillHelper, Integer changeIndex, IFormView iFormView, IDataModel dataModel) {

        // Checks only the edited row. A false result stops the caller before the OVER24 and REPEAT
        // checks.
        BillCheckResult checkResult = otBillHelper.checkEntry(OTCheckTypeEnum.SCFLXS,
                dataModel.getDataEntity(true), changeIndex);
        if (!checkResult.isVerifyResult()) {
            iFormView.showTipNotification(checkResult.getMsg().get(0));
            return false;
        }

        return true;
    }

    /**
     * @Description 加班时长<=24小时
     **/
    private boolean handleScOver24(OTBillHelper otBillHelper, Integer changeIndex, IFormView iFormView, IDataModel dataModel) {

        // Runs only after SCFLXS passed. A false result skips REPEAT and BASERANGE.
        BillCheckResult checkResult = otBillHelper.checkEntry(
                OTCheckTypeEnum.OVER24, dataModel.getDataEntity(true), changeIndex);
        if (!checkResult.isVerifyResult()) {
            iFormView.showTipNotification(checkResult.getMsg().get(0));
            return false;
        }
        return true;
    }

    /**
     * @Description 加班时段重复校验
     **/
    private boolean handleRepeat(OTBillHelper otBillHelper, Integer changeIndex, IFormView iFormView, IDataModel dataModel) {

        // Last check that can end the caller early; BASERANGE still runs after it.
        BillCheckResult checkResult = otBillHelper.checkEntry(
                OTCheckTypeEnum.REPEAT, dataModel.getDataEntity(true), changeIndex);
        if (!checkResult.isVerifyResult()) {
            iFormView.showTipNotification(checkResult.getMsg().get(0));
            return false;
        }
        return true;
    }

    /**
     * Rows without a duty date are skipped, so their compentype keeps its current value and
     * enabled state.
     */
    private void handleScCompensate(OTBillHelper otBillHelper, Integer changeIndex, IFormView iFormView, IDataModel dataModel, List<RuleConditionRetrieval> ruleConditionRetrievals) {
        Date duty = (Date) dataModel.getValue("dutydate", changeIndex);

        if (duty == null) {
            return;
        }
        // Uses the batch rule match from the caller, so no rule matching is done per row.
        List<Long> compensateTypeDefList = otBillHelper.getCompensateTypeDefIdNew(dataModel.getDataEntity(true), changeIndex, ruleConditionRetrievals);
        //判断是否单一类型模式
        BillStyleService singleTypeService = BillStyleService.getInstance();
        boolean openSingleStyle = singleTypeService.isOpenSingleStyle(dataModel.getDataEntity(true));
        // singleView is checked for null before every use, so a missing single-style page only
        // skips its enable changes.
        IFormView singleView = iFormView.getView(iFormView.getPageCache().get("CACHE_SINGLE_FLEX_PAGE_ID"));

        if (logger.isInfoEnabled()) {
            logger.info("OTApplyBillScCommon.handleScCompensate compensateTypeDefId = {}", JSON.toJSONString(compensateTypeDefList));
        }
        // With no allowed type, the row gets the EMPTY compensation entry and the field is locked.
        if (CollectionUtils.isEmpty(compensateTypeDefList)) {
            // compentype remove
            dataModel.setValue("compentype", OtCompentEnum.EMPTY.getPkId(), changeIndex);
            iFormView.setEnable(Boolean.FALSE, changeIndex, "compentype");
            if (openSingleStyle && singleView != null) {
                singleView.setEnable(Boolean.FALSE, "compentype");
            }
            return;
        }
        Boolean isChoseByEmp = otBillHelper.getCompensateIsEmpChoseNew(dataModel.getDataEntity(true), changeIndex, ruleConditionRetrievals);
        // A null "chosen by employee" flag is treated as false, so the first allowed type is then
        // forced.
        isChoseByEmp = isChoseByEmp == null ? Boolean.FALSE : isChoseByEmp;

        logger.info("OTApplyBillScCommon.handleScCompensate enableSelect = {}", isChoseByEmp);

        // 员工可选 or 默认设置
        if (isChoseByEmp) {
            // When the employee may choose, the current compentype is left as it is and only the
            // field is unlocked.
            iFormView.setEnable(Boolean.TRUE, changeIndex, "compentype");
            if (openSingleStyle && singleView != null) {
                singleView.setEnable(Boolean.TRUE, "compentype");
            }
        } else {
            iFormView.setEnable(Boolean.FALSE, changeIndex, "compentype");
            if (openSingleStyle && singleView != null) {
                singleView.setEnable(Boolean.FALSE, "compentype");
            }

            // The first id in the list is used as the default when the field is locked.
            dataModel.setValue("compentype", compensateTypeDefList.get(0), changeIndex);
        }

    }


    /**
     * Clears the derived values of one row and locks compentype, but leaves otdtime as it is. The
     * header dates are then recomputed because dutydate was cleared.
     */
    public void resetScEntryVal(Integer changeIndex, IFormView iFormView, IDataModel dataModel) {
        logger.info("OTApplyBillScCommon.resetScEntryVal");

        dataModel.setValue("otdstarttime", null, changeIndex);
        dataModel.setValue("otdendtime", null, changeIndex);
        // 重置调休日
        dataModel.setValue("dutydate", null, changeIndex);
        dataModel.setValue("compentype", null, changeIndex);
        iFormView.setEnable(Boolean.FALSE, changeIndex, "compentype");
        BillStyleService singleTypeService = BillStyleService.getInstance();
        boolean openSingleStyle = singleTypeService.isOpenSingleStyle(dataModel.getDataEntity(true));
        IFormView singleView = iFormView.getView(iFormView.getPageCache().get("CACHE_SINGLE_FLEX_PAGE_ID"));
        if (openSingleStyle && singleView != null) {
            singleView.setEnable(Boolean.FALSE, "compentype");
        }
        getMaxAndMinDutyDateToBill(dataModel);
    }


    /**
     * Reads only the first change in the set. The set is expected to be non-empty.
     */
    public int getRowIndex(PropertyChangedArgs args) {
        ChangeData[] changeSet = args.getChangeSet();
        ChangeData changeData = changeSet[0];
        return changeData.getRowIndex();
    }

    /**
     *@Description 重新获取单据上的最大最小调休日
     */
    private void getMaxAndMinDutyDateToBill(IDataModel dataModel) {
        // The max starts from the helper's minimum end date and the min starts from its maximum
        // end date, so the first real duty date replaces both. Example: duty dates on the 3rd and
        // the 10th give startdate the 3rd and enddate the 10th. If no row has a duty date, the two
        // seed values are written as they are.
        DynamicObjectCollection entry = dataModel.getEntryEntity(OtApplyTypeEnum.OT_SC.getCode());

        Date maxDate = WTCHisServiceHelper.getMinEndDate();
        Date minDate = WTCHisServiceHelper.getMaxEndDate();
        for (DynamicObject entryDy : entry) {
            Date dutyDay = entryDy.getDate("dutydate");
            // Rows without a duty date do not affect either bound.
            if (dutyDay == null) { continue; }
            if (dutyDay.getTime() >= maxDate.getTime()) {
                maxDate = dutyDay;
            }
            if (dutyDay.getTime() <= minDate.getTime()) {
                minDate = dutyDay;
            }
        }

        // Called without a row index, so these calls set the bill header fields, not entry rows.
        dataModel.setValue("startdate", minDate);
        dataModel.setValue("enddate", maxDate);
    }
}
