/*
 * Gathers overtime data for extension callers in three ways: extension plugins can replace a
 * computed overtime duration; standard duty dates are resolved from the rosters around each
 * overtime interval; and overtime plans, rules, calculation entries and dated base-set versions
 * are looked up per attendance file and date. Each public list method returns a list that lines up
 * by index with its input. The private converters build the platform request objects in that same
 * order, so later lookups by position pair each result with its query. The class holds no fields,
 * and every call creates its own service objects.
 */
package kd.wtc.wtom.business.sdk;

import com.google.common.collect.Lists;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.history.util.HistoryEntityUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.sdk.wtc.wtbs.common.dto.shift.ShiftDto;
import kd.sdk.wtc.wtbs.common.enums.DutyDateErrorEnum;
import kd.sdk.wtc.wtom.business.applytime.OnCalOtApplyTimeEvent;
import kd.sdk.wtc.wtom.business.applytime.OnSetOtApplyTimeQuery;
import kd.sdk.wtc.wtom.business.applytime.OtApplyTimeExtPlugin;
import kd.sdk.wtc.wtom.business.common.OtRuleCalInfo;
import kd.sdk.wtc.wtom.business.common.OtRuleQuery;
import kd.sdk.wtc.wtom.business.common.OtRuleResp;
import kd.sdk.wtc.wtom.business.common.OtStandardDutyDateQuery;
import kd.sdk.wtc.wtom.business.common.OtStandardDutyDateResp;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.business.util.shift.ShiftConvertUtils;
import kd.wtc.wtbs.business.web.applybill.commonhelper.UnifyBillCommonHelper;
import kd.wtc.wtbs.business.web.billservice.dutyDate.BillOptionalDutyDateService;
import kd.wtc.wtbs.business.web.billservice.plan.BillPlanService;
import kd.wtc.wtbs.business.web.billservice.rule.BillRuleService;
import kd.wtc.wtbs.business.web.billservice.shift.BillShiftService;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import kd.wtc.wtbs.common.enums.bill.PlanSceneEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.model.billservice.BillDutyDatePlanInfo;
import kd.wtc.wtbs.common.model.billservice.BillDutyDateRuleInfo;
import kd.wtc.wtbs.common.model.billservice.BillOptionDutyDateReq;
import kd.wtc.wtbs.common.model.billservice.BillOptionDutyDateResp;
import kd.wtc.wtbs.common.model.billservice.BillRuleField;
import kd.wtc.wtbs.common.model.billservice.BillShiftParam;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.util.Tuples;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtom.business.OTApplyBillAssemblyResultService;

/**
 * @Description 跨组件加班申请数据获取
 */
public class OTApplySdkHelper{


    /**
     * 获取加班申请单 单据配置代理实现的时长
     * @param billDy 单据动态DY
     * @param entryDy 分录
     * @param entryIndex 分录index
     * @param shiftInfo 排班信息
     * @param applyTimeInSec 单据配置计算的可结算时长，没有设置扩展时传原时长
     * @param plugin 扩展插件
     * @return 加班时长-秒
     */
    public int getApplyTimeProxyResult(DynamicObject billDy, DynamicObject entryDy, int entryIndex,
                                       List<Tuple<DutyShift, Shift>> shiftInfo, int applyTimeInSec,
                                       WTCPluginProxy<OtApplyTimeExtPlugin> plugin) {
        // A null plugin proxy is rejected before anything else, because the next check calls
        // getPlugins() on it.
        if (plugin == null){
            throw new KDBizException(ResManager.loadKDString("计算加班时长入参不正确。", "OTApplySdkHelper_1", "wtc-wtom-business", new Object[0]));
        }
        // With no extension registered, the incoming duration is returned unchanged and the bill,
        // entry and index are not checked at all, so nulls pass in that case.
        if (!CollectionUtils.isNotEmpty(plugin.getPlugins())){
            return applyTimeInSec;
        }
        // Index 0 is accepted; only a negative index, or a missing bill or entry, fails.
        if (billDy == null || entryDy == null || entryIndex < 0){
            throw new KDBizException(ResManager.loadKDString("计算加班时长入参不正确。", "OTApplySdkHelper_1", "wtc-wtom-business", new Object[0]));
        }

        // The helper is built from the bill's own entity name so that the blank object has the
        // same type as the bill being copied.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(billDy.getDataEntityType().getName());
        OnSetOtApplyTimeQuery query = new OnSetOtApplyTimeQuery();

        // 主单
        DynamicObject newBillDy = serviceHelper.generateEmptyDynamicObject();
        // The query gets a new object filled from billDy rather than billDy itself, and the id is
        // then set explicitly so the new object carries the source bill's id.
        HRDynamicObjectUtils.copy(billDy, newBillDy);
        newBillDy.set("id", billDy.getLong("id"));
        query.setOtBillDy(newBillDy);

        // 分录
        DynamicObject newEntryDy = (DynamicObject) entryDy.getDataEntityType().createInstance();
        HRDynamicObjectUtils.copy(entryDy, newEntryDy);
        newEntryDy.set("id", entryDy.getLong("id"));
        query.setEntryDy(newEntryDy);
        query.setEntryIndex(entryIndex);

        // 排班班次
        Map<LocalDate, ShiftDto> shiftDtoMap = new HashMap<>(16);
        // Builds a map from roster day to shift; pairs that lack either part or a roster date are
        // left out, and when two pairs fall on the same day the later one overwrites the earlier.
        if (WTCCollections.isNotEmpty(shiftInfo)) {
            for (Tuple<DutyShift, Shift> dutyShiftShiftTuple : shiftInfo) {
                DutyShift dutyShift = dutyShiftShiftTuple.item1;
                Shift shift = dutyShiftShiftTuple.item2;
                if (dutyShift != null && shift != null) {
                    ShiftDto shiftDto = ShiftConvertUtils.convertShift(shift);
                    Date rosterDate = dutyShift.getRosterDate();
                    if(rosterDate == null){
                        continue;
                    }
                    shiftDtoMap.put(WTCDateUtils.toLocalDate(rosterDate), shiftDto);
                }
            }
        }
        query.setShiftDtoMap(shiftDtoMap);
        // The event starts with applyTimeInSec, and after the plugins run, the method returns
        // whatever duration the event then holds; for example, 7200 left untouched by the plugins
        // comes back as 7200.
        OnCalOtApplyTimeEvent onCalOtApplyTimeEvent = new OnCalOtApplyTimeEvent(query, applyTimeInSec);
        plugin.invokeReplace((extPlugin) -> extPlugin.onSetOtApplyTimeEvent(onCalOtApplyTimeEvent));
        return onCalOtApplyTimeEvent.getApplyTimeInSec();
    }

    /**
     * 填充标准上班日
     * @param otDutyDateParamList 标准上班日查询参数
     * @return 结果
     * @throws kd.bos.exception.KDBizException 当考勤档案id为0、加班开始时间为空或者加班结束时间为空时，提示参数有误。
     */
    public List<OtStandardDutyDateResp> fillOTDutyDateInfo(List<OtStandardDutyDateQuery> otDutyDateParamList) {
        // Every item is validated before any lookup, so one bad item fails the whole call with no
        // partial result.
        verifyDutyDateParam(otDutyDateParamList);
        // Each item becomes a roster query window that reaches three days before its start day and
        // three days past its end day.
        List<BillShiftParam> shiftParams = convertShiftParam(otDutyDateParamList);
        BillShiftService shiftService = new BillShiftService();
        // The shift service fills shift data into the same param objects, and the loop below reads
        // it back through getDutyShiftAndShift.
        shiftService.fillShiftInfo(shiftParams);
        BillOptionalDutyDateService dutyDateService = new BillOptionalDutyDateService();
        List<BillOptionDutyDateResp> dutyDateResps = Lists.newArrayListWithExpectedSize(otDutyDateParamList.size());
        // Params and queries are paired by index, which relies on convertShiftParam keeping both
        // the order and the size of the input.
        for (int indexShift = 0; indexShift < shiftParams.size(); indexShift++) {
            BillShiftParam shiftParam = shiftParams.get(indexShift);
            OtStandardDutyDateQuery standardDutyDateParam = otDutyDateParamList.get(indexShift);
            BillOptionDutyDateReq dutyDateReq = new BillOptionDutyDateReq();
            // The duty-date request needs the bos Tuple type, so the Tuple2 pairs from the shift
            // params are converted first.
            dutyDateReq.setShiftInfo(transTuple(shiftParam.getDutyShiftAndShift()));
            dutyDateReq.setStartTime(standardDutyDateParam.getOtStartTime());
            dutyDateReq.setEndTime(standardDutyDateParam.getOtEndTime());
            BillOptionDutyDateResp dutyDateResp = dutyDateService.getDutyDate(dutyDateReq);
            dutyDateResps.add(dutyDateResp);
        }
        List<OtStandardDutyDateResp> result = Lists.newArrayListWithExpectedSize(otDutyDateParamList.size());
        for (int index = 0; index < otDutyDateParamList.size(); index++) {
            OtStandardDutyDateResp resp = new OtStandardDutyDateResp();
            OtStandardDutyDateQuery otStandardDutyDateQuery = otDutyDateParamList.get(index);
            BillOptionDutyDateResp billOptionDutyDateResp = dutyDateResps.get(index);
            resp.setStandardDutyDateQuery(otStandardDutyDateQuery);
            // An error and a duty date are mutually exclusive in the response; the bill-service
            // error is mapped to the SDK enum through its key, and in that case no duty date is
            // set.
            if (billOptionDutyDateResp.getErrorEnum() != null){
                DutyDateErrorEnum dutyDateErrorEnum = DutyDateErrorEnum.getEnumByKey(billOptionDutyDateResp.getErrorEnum().getKey());
                resp.setErrorEnum(dutyDateErrorEnum);
            }else {
                resp.setDutyDate(billOptionDutyDateResp.getDutyDate());
            }
            result.add(resp);
        }
        return result;
    }

    /**
     * 填充加班规则配置信息
     * @param otRuleQueryList 加班计算条款入参
     * @return 结果
     */
    public List<OtRuleResp> fillOTRuleInfo(List<OtRuleQuery> otRuleQueryList) {
        // A null or empty input returns an immutable empty list without calling any service.
        if (CollectionUtils.isEmpty(otRuleQueryList)){
            return Collections.emptyList();
        }
        BillPlanService planService = new BillPlanService();

        // 查询加班方案
        List<BillDutyDatePlanInfo> billDutyDatePlanInfos = convertToBillDutyDatePlanInfo(otRuleQueryList);
        // The plan service fills the overtime plan into each info in place, keyed by attendance
        // file and the query's day-start date.
        planService.fillPlanByAttFileAndDate(billDutyDatePlanInfos, AttFileScheduleEnum.OTP, "wtp_otplan");
        // The rule infos take their file id, date and plan from the plan infos and their overtime
        // type from the matching query, position by position.
        List<BillDutyDateRuleInfo> billDutyDateRuleInfos = convertToRuleParam(billDutyDatePlanInfos, otRuleQueryList);

        // 查询加班规则
        BillRuleService ruleService = new BillRuleService();
        BillRuleField field = new BillRuleField();
        // These names tell the rule service which rule entity to read, the plan field that points
        // to it, the calculation entry, the limit-scope JSON key and the type key.
        field.setRuleEntityName("wtp_overworkrule");
        field.setRuleInPlan("overworkrule");
        field.setRuleCalEntryKeyName("overworkcalentry");
        field.setLimitJsonKeyName("limitscope");
        field.setTypeKeyName("ottype");
        field.setBillType(UnifyBillEnum.OT.name());
        ruleService.fillRuleCalByRetrieval(
                billDutyDateRuleInfos,
                PlanSceneEnum.OTP,
                field,
                true
        );

        // 查询加班基数集 判断多条记录时只查询日期范围内的所有生效记录
        Tuples.Tuple2<Date, Date> minAndMax = minAndMax(billDutyDateRuleInfos);
        // Gathers the distinct base-set ids referenced by every calculation entry of every rule;
        // the set removes duplicates shared between entries.
        Set<Long> allBaseSet = new HashSet<>(16);
        for (BillDutyDateRuleInfo billDutyDateRuleInfo : billDutyDateRuleInfos) {
            List<DynamicObject> ruleCalList = billDutyDateRuleInfo.getRuleCalList();
            if (CollectionUtils.isEmpty(ruleCalList)){
                continue;
            }
            for (DynamicObject dynamicObject : ruleCalList) {
                DynamicObject otBaseSet = dynamicObject.getDynamicObject("otbaseset");
                if (otBaseSet != null){
                    allBaseSet.add(otBaseSet.getLong("id"));
                }
            }
        }
        // All versions in the date span are loaded once here and then narrowed per query date
        // inside the loop below.
        DynamicObject[] allSeqHisDys = UnifyBillCommonHelper.getAllSeqHisDys("wtp_otbaseset", minAndMax.item1, minAndMax.item2, allBaseSet);

        // 结果
        List<OtRuleResp> result = Lists.newArrayListWithExpectedSize(otRuleQueryList.size());
        for (int index = 0; index < otRuleQueryList.size(); index++) {
            OtRuleResp resp = new OtRuleResp();
            OtRuleQuery ruleParam = otRuleQueryList.get(index);
            resp.setOtRuleQuery(ruleParam);
            BillDutyDateRuleInfo ruleInfo = billDutyDateRuleInfos.get(index);
            // When the rule has no calculation entries, the response still gets the plan and rule
            // and ends up with an empty calculation list.
            List<DynamicObject> ruleCalList = ruleInfo.getRuleCalList();
            if (CollectionUtils.isEmpty(ruleCalList)){
                resp.setOtRuleCalInfoParams(Collections.emptyList());
            }
            resp.setPlanDy(ruleInfo.getPlanDy());
            resp.setRuleDy(ruleInfo.getRuleDy());
            List<OtRuleCalInfo> otRuleCalInfos = new ArrayList<>(10);
            if (ruleCalList != null) {
                for (DynamicObject dynamicObject : ruleCalList) {
                    OtRuleCalInfo calInfoParam = new OtRuleCalInfo();
                    // Picks the base-set version in effect on this query's date from the preloaded
                    // histories, using the base-set id stored on the calculation entry.
                    DynamicObject baseSet = UnifyBillCommonHelper.getSeqHisDyByDate(
                            HistoryEntityUtils.getDynamicObjectFieldId(dynamicObject, "otbaseset"),
                            ruleParam.getQueryDate(),
                            Lists.newArrayList(allSeqHisDys));
                    calInfoParam.setRuleEntryCalDy(dynamicObject);
                    calInfoParam.setBaseSetDy(baseSet);
                    otRuleCalInfos.add(calInfoParam);
                }
            }
            resp.setOtRuleCalInfoParams(otRuleCalInfos);
            result.add(resp);
        }
        return result;
    }

    /**
     * 获取日期集合中的最大日期和最小日期
     * @param billDutyDateRuleInfos 加班规则入参集合
     * @return Tuple2<Date, Date>
     */
    private Tuples.Tuple2<Date, Date> minAndMax(List<BillDutyDateRuleInfo> billDutyDateRuleInfos) {
        // min starts at the latest possible date and max at the earliest, so any real date narrows
        // both; for query dates on day 3 and day 10 the result is (day 3, day 10). If every date
        // is null or the list is empty, min stays after max.
        Date min = WTCDateUtils.getDayStart(WTCDateUtils.getMaxEndDate());
        Date max = WTCDateUtils.getDayStart(WTCDateUtils.getMinEndDate());
        for (BillDutyDateRuleInfo ruleInfo : billDutyDateRuleInfos) {
            Date queryDate = ruleInfo.getQueryDate();
            if (queryDate == null){
                continue;
            }
            if (queryDate.before(min)){
                min = queryDate;
            }
            if (queryDate.after(max)){
                max = queryDate;
            }
        }
        return new Tuples.Tuple2<Date, Date>(min, max);
    }

    /**
     * @param billDutyDatePlanInfos 返回的方案信息集合
     * @param otRuleQueryList  加班计算条款入参
     * @return 加班计算条款的入参
     */
    private List<BillDutyDateRuleInfo> convertToRuleParam(List<BillDutyDatePlanInfo> billDutyDatePlanInfos, List<OtRuleQuery> otRuleQueryList) {
        // Plan infos are read by the same index as the queries, so that list must be at least as
        // long as the query list.
        List<BillDutyDateRuleInfo> result = new ArrayList<>(10);
        for (int index = 0; index < otRuleQueryList.size(); index++) {
            OtRuleQuery ruleParam = otRuleQueryList.get(index);
            BillDutyDatePlanInfo billDutyDatePlanInfo = billDutyDatePlanInfos.get(index);
            BillDutyDateRuleInfo ruleInfo = new BillDutyDateRuleInfo(billDutyDatePlanInfo.getAttFileBoId(),
                    billDutyDatePlanInfo.getQueryDate(), billDutyDatePlanInfo.getPlanDy(), ruleParam.getOtType());
            // Bill context is attached only when the caller supplied a bill; the entry key is
            // taken from the ENTRY_NAME value that getEntryInfo returns for that bill.
            DynamicObject otBillDy = ruleParam.getOtBillDy();
            if (otBillDy != null) {
                Map<String, String> entryInfo = OTApplyBillAssemblyResultService.getEntryInfo(otBillDy);
                String entryName = entryInfo.get("ENTRY_NAME");
                ruleInfo.setBillDy(otBillDy);
                ruleInfo.setEntryKey(entryName);
                ruleInfo.setEntryIndex(ruleParam.getEntryIndex());
            }
            result.add(ruleInfo);
        }
        return result;
    }

    /**
     * @param otRuleQueryList 加班计算条款入参
     * @return 查询加班方案的入参
     */
    private List<BillDutyDatePlanInfo> convertToBillDutyDatePlanInfo(List<OtRuleQuery> otRuleQueryList) {
        List<BillDutyDatePlanInfo> result = new ArrayList<>(10);
        for (OtRuleQuery otRuleQuery : otRuleQueryList) {
            BillDutyDatePlanInfo billDutyDatePlanInfo = new BillDutyDatePlanInfo(
                    otRuleQuery.getAttFileBoId(), WTCDateUtils.getDayStart(otRuleQuery.getQueryDate()));
            result.add(billDutyDatePlanInfo);
        }
        return result;
    }

    /**
     * @param tuple2Data 排班与班次的元组
     * @return 转换后的排班与班次元组
     */
    private List<Tuple<DutyShift, Shift>> transTuple(List<Tuples.Tuple2<DutyShift, Shift>> tuple2Data) {
        // A null or empty input yields an immutable empty list, which the duty-date request then
        // carries as having no shift info.
        if(CollectionUtils.isEmpty(tuple2Data)) {
            return Collections.emptyList();
        }
        List<Tuple<DutyShift, Shift>> result = Lists.newArrayListWithExpectedSize(tuple2Data.size());
        for (Tuples.Tuple2<DutyShift, Shift> tuple2Datum : tuple2Data) {
            result.add(new Tuple<>(tuple2Datum.item1, tuple2Datum.item2));
        }
        return result;
    }

    /**
     *
     * @param otDutyDateParams 参数
     * @return 封装的查询排班的参数
     */
    private List<BillShiftParam> convertShiftParam(List<OtStandardDutyDateQuery> otDutyDateParams) {
        List<BillShiftParam> shiftParams = Lists.newArrayListWithExpectedSize(otDutyDateParams.size());
        for (OtStandardDutyDateQuery otStandardDutyDateQuery : otDutyDateParams) {
            // For an interval from day D at 20:00 to day D+1 at 02:00, the window runs from the
            // start of D-3 to the start of D+4, so rosters on neighbouring days are also included.
            Date start = HRDateTimeUtils.addDay(WTCDateUtils.getDayStart(otStandardDutyDateQuery.getOtStartTime()), -3L);
            Date end = HRDateTimeUtils.addDay(WTCDateUtils.getDayStart(otStandardDutyDateQuery.getOtEndTime()), +3L);
            shiftParams.add(new BillShiftParam(otStandardDutyDateQuery.getAttFileBoId(), start, end));
        }
        return shiftParams;
    }

    /**
     * @param dutyDateParams 入参
     */
    private void verifyDutyDateParam(List<OtStandardDutyDateQuery> dutyDateParams) {
        for (OtStandardDutyDateQuery otStandardDutyDateQuery : dutyDateParams) {
            long attFileBoId = otStandardDutyDateQuery.getAttFileBoId();
            // Throws on the first item that has a zero attendance-file id or a missing start or
            // end time; the time values themselves are not range-checked here.
            if (attFileBoId == 0L || otStandardDutyDateQuery.getOtStartTime() == null || otStandardDutyDateQuery.getOtEndTime() == null){
                throw new KDBizException(ResManager.loadKDString("请输入1900-01-01到2099-12-31的时间范围。", "OTApplySdkHelper_0", "wtc-wtom-business", new Object[0]));
            }
        }
    }
}
