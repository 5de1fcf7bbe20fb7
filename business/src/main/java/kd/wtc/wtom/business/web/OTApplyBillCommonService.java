/*
 * Helpers for the overtime application bill form: they set the caption of an opened bill, fill
 * empty calculation-element cells, and pick an overtime type for a row when its date changes. The
 * auto-pick path runs setTypeAfterChoseDate, then selectedEntryTime for the row's duty date, then
 * getOtMatchRule for that date's rules from the SDK helper. Next, selectOtTypeByDate builds a
 * filter of the types the rules allow, by status and org. Last, matchDateRange gets the day's
 * shift and tests each rule entry's date-range condition through handleRuleCondition. Callers use
 * the lazily created shared instance, and the class keeps no other state between calls.
 */
package kd.wtc.wtom.business.web;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.hr.hbp.business.history.util.HistoryEntityUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.wtc.wtom.business.common.OtRuleCalInfo;
import kd.sdk.wtc.wtom.business.common.OtRuleQuery;
import kd.sdk.wtc.wtom.business.common.OtRuleResp;
import kd.sdk.wtc.wtom.business.common.OtStandardDutyDateQuery;
import kd.sdk.wtc.wtom.business.common.OtStandardDutyDateResp;
import kd.wtc.wtbd.common.enums.ot.OtCompentEnum;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.rulecondition.RuleConditionRetrieval;
import kd.wtc.wtbs.business.rulecondition.bill.RuleConditionBillDateRangeDto;
import kd.wtc.wtbs.business.rulecondition.bill.RuleConditionBillMatchService;
import kd.wtc.wtbs.business.rulecontrol.ConditionValidateService;
import kd.wtc.wtbs.business.util.ApplyUtil;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.billservice.attfile.BillAttFileService;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.model.TimeInterval;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.DutyShiftResponse;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtom.business.OTApplyBillAssemblyResultService;
import kd.wtc.wtom.business.OTKdStringHelper;
import kd.wtc.wtom.business.sdk.OTApplySdkHelper;
import kd.wtc.wtom.common.constants.OtApplyTypeEnum;

/**
 * @Description 加班申请单动态表单插件通用类
 */
public class OTApplyBillCommonService {
    private final static Log LOG = LogFactory.getLog(OTApplyBillCommonService.class);

    /**
     * Shared instance, created on the first getInstance call; setTypeAfterChoseDate also reaches
     * the sibling methods through it.
     */
    private static OTApplyBillCommonService otCommonService;



    /**
     * 获取单例
     *
     * @return 本类对象实例
     */
    public static OTApplyBillCommonService getInstance() {
        // The first call creates the instance, and later calls return that same object.
        if (otCommonService == null) {
            otCommonService = new OTApplyBillCommonService();
        }
        return otCommonService;
    }


    /**
     * 设置动态表单标题，从单据拿考勤信息
     *
     * @param billShowParameter 单据打开参数
     */
    public void preOpenFormOfSetCaption(BillShowParameter billShowParameter) {
        // A bill without a primary key has no stored row to read the attendance file from, so the
        // caption is left as it is.
        Object pkId = billShowParameter.getPkId();
        if (pkId == null) {
            return;
        }
        String formId = billShowParameter.getFormId();
        String caption;
        // Each of the four bill form ids gets its own caption text; any other form id returns and
        // leaves the parameter untouched.
        if (HRStringUtils.equals("wtom_overtimeapplybill", formId)) {
            caption = OTKdStringHelper.forOther();
        } else if (HRStringUtils.equals("wtom_otbillchange", formId)) {
            caption = OTKdStringHelper.forOtherChange();
        } else if (HRStringUtils.equals("wtom_otbillself", formId)) {
            caption = OTKdStringHelper.self();
        } else if (HRStringUtils.equals("wtom_otselfbillchange", formId)) {
            caption = OTKdStringHelper.selfChange();
        } else {
            return;
        }

        // 查考勤信息
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtom_overtimeapplybill");
        DynamicObject billDy = helper.queryOne(pkId);
        DynamicObject attFile = billDy.getDynamicObject("attfile");
        if (attFile != null) {
            caption += "-" + attFile.getLocaleString("name");
        }
        billShowParameter.setCaption(caption);
    }

    /**
     * 获取无效时长的值（一般用于没时长就填0出来用）
     *
     * @return 无效时长字符串值
     */
    public String noEffStr() {
        // Text shown as a zero-hour duration where a row has no duration.
        return "0h";
    }

    /**
     * 单选筛选出单据明细行中，计算元素没有的行数，置成无。
     *
     * @param model 表单模型
     * @param entityKey 单据实体key
     * @param comKey 计算元素key
     */
    public void setComType(IDataModel model, String entityKey, String comKey) {
        DynamicObject dataEntity = model.getDataEntity();
        DynamicObjectCollection entryColl = dataEntity.getDynamicObjectCollection(entityKey);
        if (entryColl == null || entryColl.isEmpty()) {
            return;
        }
        // index counts rows in collection order, so setValue targets the same row that was just
        // read.
        int index = 0;
        for (DynamicObject entryDy : entryColl) {
            DynamicObject comType = entryDy.getDynamicObject(comKey);
            // Only empty cells are filled, with the pkId of OtCompentEnum.EMPTY; rows that already
            // hold a value are left unchanged.
            if (comType == null) {
                model.setValue(comKey, OtCompentEnum.EMPTY.getPkId(), index);
            }
            index++;
        }
    }

    /**
     * 选择单据上明细行的日期，返回选择日期的值
     *
     * @param billDy 单据对象
     * @param index 数组下标
     * @return 选择日期的值
     */
    public LocalDate selectedEntryTime(DynamicObject billDy, int index) {
        // The method returns null for a null bill, a negative index, an out-of-range row, or any
        // apply type other than OT_SD or OT_SC.
        if (billDy == null || index < 0) {
            return null;
        }
        String otApplyType = billDy.getString("otapplytype");
        DynamicObject attFileIdDy = billDy.getDynamicObject("attfile");
        // With no attendance file the SDK query is still sent, using id 0.
        long attFileId = attFileIdDy == null ? 0L : attFileIdDy.getLong("id");

        LocalDate result = null;
        if (HRStringUtils.equals(otApplyType, OtApplyTypeEnum.OT_SD.getNum())) {
            DynamicObjectCollection entryColl = billDy.getDynamicObjectCollection(OtApplyTypeEnum.OT_SD.getCode());
            // Row bounds check: with 2 rows, index 1 passes (2 is not less than 2), while index 2
            // returns null (2 is less than 3).
            if (entryColl.size() < index + 1) {
                return null;
            }

            Date start = entryColl.get(index).getDate("otstartdate");
            Date end = entryColl.get(index).getDate("otenddate");
            // Both times must be present, and start must not be after end, before the duty date is
            // requested.
            if (start == null || end == null || start.after(end)) {
                return null;
            }

            OTApplySdkHelper sdkHelper = new OTApplySdkHelper();
            OtStandardDutyDateQuery query = new OtStandardDutyDateQuery();
            query.setAttFileBoId(attFileId);
            query.setOtStartTime(start);
            query.setOtEndTime(end);
            // Only one query is sent, so only the first response is read; an empty result or a
            // missing duty date gives null.
            List<OtStandardDutyDateResp> otStandardDutyDateResps = sdkHelper.fillOTDutyDateInfo(Lists.newArrayList(query));
            if (WTCCollections.isEmpty(otStandardDutyDateResps)) {
                return null;
            }
            if (otStandardDutyDateResps.get(0).getDutyDate() == null) {
                return null;
            }

            return WTCDateUtils.toLocalDate(otStandardDutyDateResps.get(0).getDutyDate());
        } else if (HRStringUtils.equals(otApplyType, OtApplyTypeEnum.OT_SC.getNum())) {
            // For this type the row stores the duty date directly in otdate, so no SDK lookup is
            // needed.
            DynamicObjectCollection entryColl = billDy.getDynamicObjectCollection(OtApplyTypeEnum.OT_SC.getCode());
            if (entryColl.size() < index + 1) {
                return null;
            }
            Date dutyDate = entryColl.get(index).getDate("otdate");
            if (dutyDate != null) {
                result = WTCDateUtils.toLocalDate(dutyDate);
            }
        }
        return result;
    }

    /**
     * 根据日期过滤加班申请配置时适用的加班类别
     *
     * @param ruleResps 扩充后的加班规则
     * @param orgId 申请人所在组织的ID
     * @return 选择时间后的加班类别
     */
    public QFilter selectOtTypeByDate(List<OtRuleResp> ruleResps, long orgId) {
        // With no rules the filter is only "id != 0", without the status and org conditions that
        // are added further down.
        if (WTCCollections.isEmpty(ruleResps)) {
            return new QFilter("id", "!=", 0L);
        }
        // Collects the overtime type ids named by every rule calculation entry, skipping null
        // entries and zero ids; duplicate ids collapse in the set.
        Set<Long> otTypeIds = new HashSet<>(16);
        for (OtRuleResp ruleResp : ruleResps) {
            List<OtRuleCalInfo> otRuleCalInfoParams = ruleResp.getOtRuleCalInfoParams();
            if (WTCCollections.isEmpty(otRuleCalInfoParams)) {
                continue;
            }
            for (OtRuleCalInfo otRuleCalInfoParam : otRuleCalInfoParams) {
                DynamicObject ruleEntryCalDy = otRuleCalInfoParam.getRuleEntryCalDy();
                if (ruleEntryCalDy == null) {
                    continue;
                }
                Long otTypeId = HistoryEntityUtils.getDynamicObjectFieldId(ruleEntryCalDy, "ottype");
                if (otTypeId != null && !otTypeId.equals(0L)) {
                    otTypeIds.add(otTypeId);
                }
            }
        }

        QFilter otTypeFilter = new QFilter("id", "!=", 0L);

        // Example: entries naming types 101, 0, 101 and 205 give {101, 205}, so the filter becomes
        // id != 0 and id in (101, 205). If no id is found, "id = 0" is added, and together with
        // "id != 0" the filter matches no type.
        if (!WTCCollections.isEmpty(otTypeIds)) {
            otTypeFilter.and(new QFilter("id", "in", otTypeIds));
        } else {
            otTypeFilter.and(new QFilter("id", "=", 0L));
        }

        otTypeFilter.and(WTCHisServiceHelper.statusValidQFilter());

        // The filter then also requires a valid status and base-data availability for the
        // applicant's org in wtbd_ottype.
        QFilter baseDataFilter = BaseDataServiceHelper.getBaseDataFilter("wtbd_ottype", orgId);
        return otTypeFilter.and(baseDataFilter);
    }

    /**
     * 在申请单中所选的所有日期的排班信息(考勤档案版本)获取最终生效的加班规则
     *
     * @param otBillDy 业务单据对象
     * @param queryIndex 业务单据明细行号
     * @param dates 选择的日期
     * @param attFileBoId 申请人的考勤档案
     * @return 加班规则
     */
    public List<OtRuleResp> getOtMatchRule(DynamicObject otBillDy, int queryIndex,
        Set<LocalDate> dates, long attFileBoId) {
        // No dates means no SDK call and an empty list.
        if (WTCCollections.isEmpty(dates)) {
            return Collections.emptyList();
        }
        OTApplySdkHelper helper = new OTApplySdkHelper();

        List<OtRuleQuery> queries = new ArrayList<>(10);
        // Builds one query per date, each tied to the same bill and row so the rule lookup can
        // read that row; the dates come from a set, so query order is not fixed.
        for (LocalDate date : dates) {
            OtRuleQuery query = new OtRuleQuery(attFileBoId, WTCDateUtils.toDate(date), null);
            query.setOtBillDy(otBillDy);
            query.setEntryIndex(queryIndex);
            queries.add(query);
        }
        LOG.info("OTApplyBillCommonService_getOtMatchRule queries.size = {}", queries.size());
        return helper.fillOTRuleInfo(queries);
    }


    /**
     * 根据选择的日期，与日期范围匹配，加班类别设置为匹配到的加班类型（在明细行上）
     *
     * @param billView 表单页面上下文
     * @param changeIndex 更改行的下标
     * @return 是否设置了加班类别
     */
    public boolean setTypeAfterChoseDate(IFormView billView, Integer changeIndex) {

        // -1 means there is no changed row, so nothing is filled.
        if (billView == null || changeIndex == -1) {
            return false;
        }
        // key为单据字段动态key，value为字段英文名
        Map<String, String> entryInfo = OTApplyBillAssemblyResultService.getEntryInfo(billView.getModel().getDataEntity(true));
        String type = entryInfo.get("OT_TYPE_NAME");
        Object value = billView.getModel().getValue(type, changeIndex);
        // An overtime type already on the row is kept; only an empty type cell is filled
        // automatically.
        if (value != null) {
            return false;
        }

        // The duty date is derived from the model's current data entity, so it reflects the value
        // just changed on the row.
        LocalDate localDate = OTApplyBillCommonService.getInstance().selectedEntryTime(billView.getModel().getDataEntity(true),
            changeIndex);

        LOG.info("OTApplyBillCommonService_setTypeAfterChoseDate localDate =  {}", localDate);

        if (localDate == null) {
            return false;
        }

        // A missing attendance file or org gives id 0 for the lookups below.
        DynamicObject attFileIdDy = (DynamicObject) billView.getModel().getValue("attfile");
        long attFileId = attFileIdDy == null ? 0L : attFileIdDy.getLong("id");
        DynamicObject orgDy = (DynamicObject) billView.getModel().getValue("org");
        long orgId = orgDy == null ? 0L : orgDy.getLong("id");

        // 考勤档案获取选择时间的加班规则（事中扩充后）
        List<OtRuleResp> otMatchRule = OTApplyBillCommonService.getInstance().getOtMatchRule(billView.getModel().getDataEntity(true), changeIndex,
            Sets.newHashSet(localDate), attFileId);
        if (WTCCollections.isEmpty(otMatchRule)) {
            return false;
        }

        // Candidate types come from all returned rules, but the date-range check below uses only
        // the first rule response.
        OtRuleResp resp = otMatchRule.get(0);

        QFilter qFilter = OTApplyBillCommonService.getInstance().selectOtTypeByDate(otMatchRule, orgId);
        HRBaseServiceHelper ottypeDao = new HRBaseServiceHelper("wtbd_ottype");
        // The query returns only types named by the rules that are valid and allowed for the org;
        // no rows means nothing can be set.
        DynamicObject[] otTypeDyArr = ottypeDao.query("id,modifytime", new QFilter[] {qFilter});
        if (otTypeDyArr == null || otTypeDyArr.length == 0) {
            return false;
        }

        LOG.info("OTApplyBillCommonService_setTypeAfterChoseDate otTypeDyArr.length = {}", otTypeDyArr.length);
        DynamicObject matchTypeDy = matchDateRange(resp, billView, changeIndex, localDate, otTypeDyArr);
        LOG.info("OTApplyBillCommonService_matchDateRange matchTypeDy == null? :{}", (matchTypeDy == null));
        if (matchTypeDy == null) {
            return false;
        } else {
            LOG.info("OTApplyBillCommonService_matchDateRange matchTypeDy.id = {}", matchTypeDy.getLong("id"));
            // The matched type is written into the changed row's type field, whose key comes from
            // getEntryInfo.
            billView.getModel().setValue(type, matchTypeDy, changeIndex);
            return true;
        }
    }

    /**
     * 适用日期范围匹配
     *
     * @param resp 所选时间匹配到的加班规则
     * @param billView 表单上下文对象
     * @param changeIndex 更改行的下标
     * @param localDate 所选时间
     * @param otTypeDyArr 可用加班类别
     * @return 所选时间最终匹配生效的加班类别
     */
    private DynamicObject matchDateRange(OtRuleResp resp, IFormView billView, Integer changeIndex, LocalDate localDate,
        DynamicObject[] otTypeDyArr) {
        if (otTypeDyArr.length == 0) {
            return null;
        }

        // Lookup of the allowed types by id, where the first row wins on a duplicate id; a rule
        // entry's type is usable only if it is a key here.
        Map<Long, DynamicObject> idAndOtTypeDys = Arrays.stream(otTypeDyArr).collect(
            Collectors.toMap(otTypeDy -> otTypeDy.getLong("id"), Function.identity(), (o1, o2) -> o1));

        //设置相应数据
        long attFileBoId = 0L;
        DynamicObject attFileBoDy = (DynamicObject) billView.getModel().getValue("attfile");
        if (attFileBoDy != null) {
            attFileBoId = attFileBoDy.getLong("id");
        }

        //获取班次明细数据
        DutyShiftResponse shiftResp = ApplyUtil.getShift(Lists.newArrayList(attFileBoId), WTCDateUtils.toDate(localDate),
            WTCDateUtils.toDate(localDate));
        if (shiftResp == null) {
            return null;
        }

        Optional<Shift> currShiftHis = shiftResp.getCurrShiftHis(attFileBoId, WTCDateUtils.toDate(localDate));
        Optional<DutyShift> dutyShiftOptional = shiftResp.getDutyShift(attFileBoId, WTCDateUtils.toDate(localDate));
        // Both the current shift record and the duty shift for the day are needed to build the
        // time interval; if either is missing, no type is chosen.
        if (!currShiftHis.isPresent() || !dutyShiftOptional.isPresent()) {
            return null;
        }

        Shift shift = currShiftHis.get();
        DutyShift dutyShift = dutyShiftOptional.get();

        // Holds the non-null calculation entries of the first rule in rule order, and this order
        // decides which type wins below.
        List<DynamicObject> calDysArr = new ArrayList<>(10);
        List<OtRuleCalInfo> otRuleCalInfoParamsList = resp.getOtRuleCalInfoParams();
        for (OtRuleCalInfo otRuleCalInfoParam : otRuleCalInfoParamsList) {
            DynamicObject ruleEntryCalDy = otRuleCalInfoParam.getRuleEntryCalDy();
            if (ruleEntryCalDy == null) {
                continue;
            }
            calDysArr.add(ruleEntryCalDy);
        }
        if (WTCCollections.isEmpty(calDysArr)) {
            return null;
        }

        List<RuleConditionBillDateRangeDto> dateRangeDtos = handleRuleCondition(calDysArr, dutyShift, shift, WTCDateUtils.toDate(localDate),
            billView.getModel().getDataEntity(true), changeIndex);

        // Each entry's date-range condition is evaluated. Results carry the dimension key that
        // handleRuleCondition sets to the entry id as a string, so they are joined back by id. On
        // a duplicate key the first result is kept.
        List<RuleConditionRetrieval> ruleConditionRetrievals = RuleConditionBillMatchService.billDateRangeMatch(dateRangeDtos);

        Map<String, RuleConditionRetrieval> retrievalByKey =
            ruleConditionRetrievals.stream().collect(Collectors.toMap(RuleConditionRetrieval::getDimensionKey, Function.identity(), (o1, o2) -> o1));

        List<DynamicObject> matchCalDys = new ArrayList<>(10);
        // Keeps the entries whose condition matched, still in rule order; entries with no result
        // are dropped.
        for (DynamicObject dynamicObject : calDysArr) {
            RuleConditionRetrieval ruleConditionRetrieval = retrievalByKey.get(dynamicObject.getLong("id") + "");
            if (ruleConditionRetrieval != null && ruleConditionRetrieval.isMatchResult()) {
                matchCalDys.add(dynamicObject);
            }
        }
        LOG.info("OTApplyBillCommonService_matchDateRange otTypeDyArr.length = {}", otTypeDyArr.length);
        if (LOG.isDebugEnabled()) {
            LOG.info("OTApplyBillCommonService_matchDateRange calDysArr.id = {}",
                (Object) calDysArr.stream().map(c -> c.getLong("id")).collect(Collectors.toList()));
            LOG.info("OTApplyBillCommonService_matchDateRange matchCalDy.id = {}",
                (Object) matchCalDys.stream().map(c -> c.getLong("id")).collect(Collectors.toList()));
            LOG.info("OTApplyBillCommonService_matchDateRange idAndOtTypeDys.id = {}", idAndOtTypeDys.keySet());
        }

        // Returns the type of the first matched entry, in rule order, whose type is among the
        // allowed ones. Example: entries 11 (type 101) and 12 (type 205) both match, but only 205
        // passed the org and status filter. Entry 11 is skipped and type 205 is returned.
        for (DynamicObject calDy : calDysArr) {
            for (DynamicObject match : matchCalDys) {
                boolean matchDateRangeAndLimit = calDy.getLong("id") == match.getLong("id");
                if (!matchDateRangeAndLimit) {
                    continue;
                }
                boolean matchOrgAndStatus = idAndOtTypeDys.get(WTCDynamicObjectUtils.getBaseDataId(match, "ottype")) != null;
                if (!matchOrgAndStatus) {
                    continue;
                }
                return idAndOtTypeDys.get(WTCDynamicObjectUtils.getBaseDataId(match, "ottype"));
            }
        }
        return null;
    }

    /**
     * Builds one date-range match input per calculation entry. All inputs share the same time
     * interval, duty date, bill row and attendance file version, and each uses its entry id as the
     * dimension key.
     */
    private List<RuleConditionBillDateRangeDto> handleRuleCondition(List<DynamicObject> calDyArr, DutyShift dutyShift, Shift shift, Date date,
        DynamicObject billDy, int checkIndex) {
        if (WTCCollections.isEmpty(calDyArr)) {
            return Collections.emptyList();
        }
        List<RuleConditionBillDateRangeDto> ruleRangeDtos = new ArrayList<>(10);

        BillAttFileService attFileService = new BillAttFileService();
        //考勤档案
        long attFileBoId = 0L;
        DynamicObject attFileBoDy = billDy.getDynamicObject("attfile");
        if (attFileBoDy != null) {
            attFileBoId = attFileBoDy.getLong("id");
        }
        // Loads every version of the applicant's attendance file; when the map has no entry for
        // it, an empty list is used.
        Map<Long, List<DynamicObject>> allAttFileVersion = attFileService.getAllAttFileVersion(Sets.newHashSet(attFileBoId));
        List<DynamicObject> attFileVersionInBo = allAttFileVersion.get(attFileBoId);
        if (attFileVersionInBo == null) {
            attFileVersionInBo = new ArrayList<>(10);
        }
        // Keeps only records whose iscurrentversion is false; if there are none, no inputs are
        // built and so no rule entry can match.
        List<DynamicObject> versionDyList =
            attFileVersionInBo.stream().filter(at -> !at.getBoolean("iscurrentversion")).collect(Collectors.toList());
        if (WTCCollections.isEmpty(versionDyList)) {
            return Collections.emptyList();
        }

        Date startTime = null;
        Date endTime = null;
        // key为单据字段动态key，value为字段英文名
        Map<String, String> entryInfoByType = OTApplyBillAssemblyResultService.getEntryInfo(billDy);
        String entryName = entryInfoByType.get("ENTRY_NAME");
        String startTimeName = entryInfoByType.get("START_TIME_NAME");
        String endTimeName = entryInfoByType.get("END_TIME_NAME");
        DynamicObjectCollection entryColl = billDy.getDynamicObjectCollection(entryName);
        // The row's start and end are read only when the index is within range; the field names
        // come from getEntryInfo for the bill's type.
        if (entryColl.size() >= checkIndex + 1) {
            DynamicObject entryDy = entryColl.get(checkIndex);
            startTime = entryDy.getDate(startTimeName);
            endTime = entryDy.getDate(endTimeName);
        }

        // If either time is missing, both fall back to the duty date, giving a zero-length span on
        // that date.
        if (startTime == null || endTime == null) {
            startTime = date;
            endTime = date;
        }
        LOG.info("OTApplyBillCommonService_handleRuleCondition startTime = {},endTime= {}", startTime, endTime);
        // The attendance file version in effect on the duty date is picked from the kept versions
        // and attached to every input.
        DynamicObject attFileVersionByDate = attFileService.getAttFileVersionByDate(versionDyList, date);
        for (DynamicObject calDy : calDyArr) {
            RuleConditionBillDateRangeDto dateRangeDto = new RuleConditionBillDateRangeDto();
            // The entry's daterangecondition text is stored together with its parsed
            // rule-condition info for the matcher.
            String condition = calDy.getString("daterangecondition");
            dateRangeDto.setCondition(condition);
            dateRangeDto.setAccessDto(ConditionValidateService.getRuleConditionInfo(condition));
            // The interval is built from the day's shift and the row's start and end, and is the
            // same for every entry.
            TimeInterval timeInterval = OTApplyBillAssemblyResultService.getTimeInterval(dutyShift, shift, startTime, endTime);
            dateRangeDto.setTimeInterval(timeInterval);
            dateRangeDto.setDutyDate(date);
            dateRangeDto.setBillDy(billDy);
            String entryKey = OTApplyBillAssemblyResultService.getEntryInfo(billDy).get("ENTRY_NAME");
            dateRangeDto.setEntryKey(entryKey);
            dateRangeDto.setIndex(checkIndex);
            // This id string is the key that matchDateRange uses to link each match result back to
            // its calculation entry.
            String billEntrySeqKey = calDy.getLong("id") + "";
            dateRangeDto.setDimensionKey(billEntrySeqKey);
            // Marks the inputs as overtime bills for the matcher.
            dateRangeDto.setBillBusType(UnifyBillEnum.OT.name());
            dateRangeDto.setAttFileV(attFileVersionByDate);
            ruleRangeDtos.add(dateRangeDto);
        }
        return ruleRangeDtos;
    }
}
