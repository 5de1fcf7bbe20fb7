/*
 * Drives the overtime application bill list. Rows come from OtApplyListProvider, only bills with
 * isnewbill true are listed, and a successful change operation opens the change form; a form that
 * closes with action id ot_change_close_callback refreshes the list. The overtime-date filter
 * entryotdate is rewritten into conditions on the bill's own startdate and enddate, and setFilter
 * keeps the captured dates in the dateList field across calls. Searches are checked first:
 * unsupported date comparisons throw, and ranges the system parameter disallows reset the chosen
 * value. Clicking barcode lists the bill with its chain of changed predecessors, and export
 * replaces each row with the change history of its original bill, labelled by change count.
 */
package kd.wtc.wtom.fromplugin.web.otapplybill;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Sets;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.filter.CompareTypeEnum;
import kd.bos.entity.operate.Donothing;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.AfterQueryOfExportEvent;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BeforeQueryOfExportEvent;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QEmptyValue;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.bill.BillUnifyService;
import kd.wtc.wtbs.common.enums.BillSystemParamConfigEnum;
import kd.wtc.wtbs.common.enums.WTCBillChangeEnum;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import kd.wtc.wtbs.common.model.bill.BillSystemParamRange;
import kd.wtc.wtbs.common.util.SystemParamQueryUtil;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.formplugin.util.WTCBillViewUtils;
import kd.wtc.wtom.business.OTKdStringHelper;
import kd.wtc.wtom.business.OtBillOriginalUpgradeHelper;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;

public class OtApplyBillList extends HRDataBaseList {
    private static final Log LOG = LogFactory.getLog(OtApplyBillList.class);
    /**
     * Every bill read here goes through this helper on wtom_overtimeapplybill: the hyperlink
     * lookup, the parent-chain walk and the export re-query.
     */
    private HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtom_overtimeapplybill");
    /**
     * Start and end dates captured from an entryotdate filter value. The list outlives one
     * setFilter call and is filled only while empty. setBtbillFilter uses it only when it holds
     * exactly two dates and clears it otherwise.
     */
    private final List<Date> dateList = new ArrayList<>(2);
    /**
     * Select list built in beforeQueryOfExport and reused by afterQueryOfExport and the originalid
     * upgrade, so it must be set before export results are handled.
     */
    private String exportSelectFields;
    /**
     * Comparison types accepted for entryotdate in scheme filters; any other type makes
     * filterContainerSearchClick throw.
     */
    private final Set<CompareTypeEnum> compareTypeEnums = Sets.newHashSet(
            CompareTypeEnum.TODAY, CompareTypeEnum.YESTERDAY,
            CompareTypeEnum.THISWEEK, CompareTypeEnum.LASTWEEK,
            CompareTypeEnum.THISMONTH, CompareTypeEnum.LASTMONTH, CompareTypeEnum.LASTONEMONTH, CompareTypeEnum.LASTTHREEMONTH,
            CompareTypeEnum.THISQUARTER, CompareTypeEnum.LASTQUARTER,
            CompareTypeEnum.THISYEAR, CompareTypeEnum.LASTYEAR,
            CompareTypeEnum.TOMORROW,
            CompareTypeEnum.NEXTWEEK,
            CompareTypeEnum.NEXTMONTH, CompareTypeEnum.FUTUREONEMONTH, CompareTypeEnum.FUTURETHREEMONTH,
            CompareTypeEnum.NEXTYEAR,
            CompareTypeEnum.NEXTQUARTER,
            CompareTypeEnum.BETWEEN
    );

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        super.beforeCreateListDataProvider(args);
        // Row data for this list comes from OtApplyListProvider instead of the provider set by the
        // superclass.
        args.setListDataProvider(new OtApplyListProvider());
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        OperateOption option = operate.getOption();
        // Tags every operation started from this list with the option variable LIST_OP set to
        // LIST_OP_TRUE.
        option.setVariableValue("LIST_OP", "LIST_OP_TRUE");
        // 给option设置 userId 选项
        BillUnifyService.setOptionUserId(this.getView(), operate.getOption());
    }

    private void updateList() {
        BillList billlistap = getView().getControl("billlistap");
        // Does nothing when the view has no billlistap control; otherwise the selection is dropped
        // before the rows are reloaded.
        if (billlistap != null) {
            billlistap.clearSelection();
            billlistap.refresh();
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        String operateKey = args.getOperateKey();
        OperationResult operationResult = args.getOperationResult();
        boolean success = false;
        // A missing result counts as failure, so the change view opens only after a successful
        // change.
        if (operationResult != null) {
            success = operationResult.isSuccess();
        }
        if (success && "change".equals(operateKey)) {
            showChangeView(args);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        // Only this action id triggers the refresh; other closed forms are left to the superclass.
        if (HRStringUtils.equals("ot_change_close_callback", actionId)) {
            updateList();
        }

    }

    /**
     * 显示变更界面
     *
     * @param args
     */
    private void showChangeView(AfterDoOperationEventArgs args) {
        HashSet<ListSelectedRow> selectedRows = new HashSet<>();
        Donothing operator = (Donothing) args.getSource();
        ListSelectedRowCollection listSelectedDatas = operator.getListSelectedData();
        listSelectedDatas.forEach(selectedRow -> {
            long pk = (Long) selectedRow.getPrimaryKeyValue();
            selectedRows.add(selectedRow);
        });
        // Selected rows are copied into a HashSet and only the first one it yields is opened, so
        // with several selected rows the pick follows hash order, not selection order. An empty
        // selection makes next() throw NoSuchElementException.
        ListSelectedRow listSelectedRow = selectedRows.iterator().next();
        long recordId = (Long) listSelectedRow.getPrimaryKeyValue();
        OTApplyBillCommon.openNewChange(recordId, getView(), this);
    }

    @Override
    public void setFilter(SetFilterEvent env) {
        super.setFilter(env);
        // Only bills with isnewbill true are listed, newest created first, with ties ordered by
        // latest modification.
        env.addCustomQFilter(new QFilter("isnewbill", "=", Boolean.TRUE));
        env.setOrderBy("createtime desc,modifytime desc");
        setBtDateQFilter(env);
    }

    private void setBtDateQFilter(SetFilterEvent event) {
        // The snapshot is taken before setBtbillFilter appends its date filter, but the nested
        // filters gathered next are read after it, so they include the nests of that new filter.
        List<QFilter> qFilters = new ArrayList<>(event.getQFilters());
        setBtbillFilter(event);
        qFilters.addAll(event.getQFilters().stream()
                .map(qFilter -> qFilter.getNests(true).stream().map(QFilter.QFilterNest::getFilter).collect(Collectors.toList()))
                .flatMap(Collection::stream)
                .collect(Collectors.toList()));
        // Dates are captured and entryotdate filters neutralised only while dateList is empty.
        // setBtbillFilter has already run and cleared it unless it held exactly two dates.
        if (dateList.isEmpty()) {
            for (QFilter qFilter : qFilters) {
                if (StringUtils.equals("entryotdate", qFilter.getProperty())) {
                    Object value = qFilter.getValue();
                    // For a between-style filter, the top-level filter gives the start date and
                    // its flattened nested filter gives the end date, leaving two dates. An empty
                    // value adds the maximum end date twice, so the next setBtbillFilter builds
                    // enddate >= max and startdate < max.
                    if (value instanceof Date) {
                        dateList.add((Date) qFilter.getValue());
                    } else if (value instanceof QEmptyValue) {
                        dateList.add(WTCDateUtils.getMaxEndDate());
                        dateList.add(WTCDateUtils.getMaxEndDate());
                    }
                    // The filter object is shared with the event's list, so turning it into the
                    // constant 1 = 1 stops it restricting rows by the entry date; the bill-level
                    // date filter carries the condition instead.
                    qFilter.__setProperty("1");
                    qFilter.__setCP("=");
                    qFilter.__setValue(1);
                }
            }
        }
    }

    /**
     * Builds an overlap test on the bill's own dates. For an incoming entryotdate >= S nested with
     * <= E, the result is (enddate >= S and enddate <= E) or (startdate >= S and startdate <= E)
     * or (enddate >= S and startdate <= S). An empty value gives 1 != 1, which matches nothing,
     * and a filter with no nested end returns null.
     */
    private QFilter otFilter(QFilter qFilter) {
        Object value = qFilter.getValue();
        if (value instanceof QEmptyValue) {
            return new QFilter("1", "!=", 1);
        }
        // Works on a copy so the event's own filter keeps its property and nests.
        qFilter = qFilter.copy();
        if (qFilter.getNests(false).size() > 0) {
            QFilter endFilter = qFilter.getNests(false).get(0).getFilter().copy();
            qFilter.clearNests();
            qFilter.__setProperty("enddate");
            endFilter.__setProperty("enddate");
            QFilter startInRangeFilter = qFilter.copy();
            QFilter startInRangeEndFilter = endFilter.copy();
            startInRangeFilter.__setProperty("startdate");
            startInRangeEndFilter.__setProperty("startdate");
            // Copied before endFilter is ANDed onto qFilter, so this copy holds only the lower
            // bound on enddate.
            QFilter coverRangeFilter = qFilter.copy();
            QFilter coverRangeStartFilter = endFilter.copy();
            // Reuses the end-bound operator but against the range start, giving startdate <= S in
            // the example above.
            coverRangeStartFilter.__setValue(coverRangeFilter.getValue());
            coverRangeStartFilter.__setProperty("startdate");
            coverRangeFilter.and(coverRangeStartFilter);
            qFilter.and(endFilter);
            startInRangeFilter.and(startInRangeEndFilter);
            qFilter.or(startInRangeFilter).or(coverRangeFilter);
            return qFilter;
        }
        return null;
    }

    private void setBtbillFilter(SetFilterEvent event) {
        // Dates are used only as a complete pair; any other count is dropped and the filter is
        // rebuilt from the event's filters.
        if (dateList.size() != 2) {
            dateList.clear();
        }
        if (!CollectionUtils.isEmpty(dateList)) {
            Date startDate = dateList.get(0);
            Date endDate = dateList.get(1);
            // Half-open overlap: with dates S and E, a bill matches when it ends on or after S and
            // starts before E.
            QFilter qFilter = new QFilter("enddate", ">=", startDate);
            qFilter.and(new QFilter("startdate", "<", endDate));
            event.getQFilters().add(qFilter);
        } else {
            // Returns at the first entryotdate filter that yields a range, so at most one
            // bill-level date filter is added per call.
            for (QFilter qFilter : event.getQFilters()) {
                if (qFilter.getProperty().equals("entryotdate")) {
                    // A top-level entryotdate filter goes through otFilter; a null result, meaning
                    // no nested end, falls through to the nested check below.
                    QFilter dateRangeFilter = otFilter(qFilter);
                    if (dateRangeFilter != null) {
                        event.getQFilters().add(dateRangeFilter);
                        return;
                    }
                }
                // Otherwise an entryotdate filter nested in this one is used. If it has its own
                // nest, its comparison moves to enddate and the nested one to startdate, so
                // entryotdate >= S with <= E becomes enddate >= S and startdate <= E.
                List<QFilter.QFilterNest> nests = qFilter.getNests(true);
                for (QFilter.QFilterNest nest : nests) {
                    if (nest.getFilter().getProperty().equals("entryotdate")) {
                        qFilter = nest.getFilter().copy();
                        if (qFilter.getNests(false).size() > 0) {
                            QFilter endFilter = qFilter.getNests(false).get(0).getFilter().copy();
                            qFilter.clearNests();
                            qFilter.__setProperty("enddate");
                            endFilter.__setProperty("startdate");
                            event.getQFilters().add(qFilter.and(endFilter));
                            return;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
        super.filterContainerSearchClick(args);
        Map<String, List<Map<String, List<Object>>>> filterValues = args.getFilterValues();
        List<Map<String, List<Object>>> schemeFilters = filterValues.get("schemefilter");
        if (org.apache.commons.collections.CollectionUtils.isNotEmpty(schemeFilters)) {
            for (Map<String, List<Object>> map : schemeFilters) {
                List<Object> fieldName = map.get("FieldName");
                List<Object> compares = map.get("Compare");
                // A scheme entry missing its FieldName or Compare list is logged and skipped, not
                // rejected.
                if (org.apache.commons.collections.CollectionUtils.isEmpty(fieldName)
                        || org.apache.commons.collections.CollectionUtils.isEmpty(compares)) {
                    LOG.warn("获取的方案查询条件异常, schemeFilters:{}", JSON.toJSONString(schemeFilters));
                    continue;
                }
                if (fieldName.contains("entryotdate")) {
                    // Only the first compare value is checked; a type outside compareTypeEnums
                    // aborts the search with a message naming the overtime bill.
                    String compare = (String) compares.get(0);
                    CompareTypeEnum compareTypeEnum = CompareTypeEnum.createCompareTypeEnum(compare);
                    if (!compareTypeEnums.contains(compareTypeEnum)) {
                        String msg = ResManager.loadKDString("{0}日期字段仅支持今天、昨天、本周、上周、本月、上月、过去一个月、过去三个月、本季度、上季度、今年、去年、明天、下周、下个月、未来一个月、未来三个月、下季度、明年、从...到...的条件查询。",
                                "OtApplyBillList_0", "wtc-wtom-formplugin");
                        msg = MessageFormat.format(msg, BillTypeEnum.OVERTIMEBILL.getBillName());
                        throw new KDBizException(msg);
                    }
                }
            }
        }
        Map<String, List<Object>> currentCommonFilter = args.getCurrentCommonFilter();
        // With no common filter there is no overtime-date range to check.
        if (MapUtils.isEmpty(currentCommonFilter)) {
            LOG.info("无commonFilter");
            return;
        }
        if (!CollectionUtils.isEmpty(currentCommonFilter)) {
            for (Object field : currentCommonFilter.get("FieldName")) {
                if ("entryotdate".equals(field)) {
                    // 校验开始/结束时间，同时根据结果处理数据
                    handleBTDateFilter(args, currentCommonFilter);
                }
            }
        }
    }

    private void handleBTDateFilter(FilterContainerSearchClickArgs args, Map<String, List<Object>> filterCondition) {
        Date startDate = null;
        Date endDate = null;
        // Start is the value of the first top-level entryotdate filter and end is the value of its
        // last nested filter; both stay null when no such filter exists.
        List<QFilter> qFilters = args.getFilterModel().getFilterObject().getFilterResult().getQFilters();
        for (QFilter qFilter : qFilters) {
            if (!StringUtils.equals("entryotdate", qFilter.getProperty())) {
                continue;
            }
            startDate = (Date) qFilter.getValue();
            for (QFilter.QFilterNest nest : qFilter.getNests(true)) {
                endDate = (Date) nest.getFilter().getValue();
            }
            break;
        }
        // 按系统参数校验查询的日期范围
        List<Object> values = filterCondition.get("Value");
        // The range is checked only when the common filter has more than one value and an overtime
        // range parameter is configured.
        if (values != null && values.size() > 1) {
            BillSystemParamRange range = SystemParamQueryUtil.getBillSystemParamRange(BillSystemParamConfigEnum.OT);
            if (Objects.nonNull(range)) {
                Tuple<Boolean, String> result = WTCBillViewUtils.dateCheckSuccess(range, startDate, endDate);
                if (!result.getKey()) {
                    getView().showTipNotification(result.getValue());
                    // 重置用户选项
                    values.clear();
                    values.add("63");
                }
            }
        }
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs bd) {
        BillListHyperLinkClickEvent event = (BillListHyperLinkClickEvent) bd.getHyperLinkClickEvent();
        String columnName = event.getFieldName();
        Object primaryKeyValue = event.getCurrentRow().getPrimaryKeyValue();
        // The bill is loaded for any hyperlink column, but only barcode is handled here.
        DynamicObject billInfo = serviceHelper.queryOne(primaryKeyValue);
        if (columnName.equals("barcode")) {
            // The default hyperlink action is cancelled even when the bill is not found.
            bd.setCancel(true);
            if (billInfo == null) {
                return;
            }
            Long parentId = billInfo.getLong("parent");
            List<Long> idList = new ArrayList<>();
            idList.add((Long) billInfo.getPkValue());
            // idList starts with the clicked bill, and getIdList appends its predecessors.
            getIdList(idList, parentId);

            ListShowParameter lsp = new ListShowParameter();

            ListFilterParameter listFilterParameter = new ListFilterParameter();
            QFilter filter = new QFilter("id", "in", idList);
            listFilterParameter.setFilter(filter);
            lsp.setListFilterParameter(listFilterParameter);
            lsp.getOpenStyle().setShowType(ShowType.Modal);

            String formId;
            // applytyperadio "0" opens wtom_otselfbillchange; any other value opens
            // wtom_otbillchange.
            if ("0".equals(billInfo.getString("applytyperadio"))) {
                formId = "wtom_otselfbillchange";
            } else {
                formId = "wtom_otbillchange";
                ListView listView = (ListView) getView();
                if (HRStringUtils.equals("wtom_otbillself", listView.getBillFormId())) {
                    lsp.setCustomParam("wtcbill_hasright", "1"); // 自助表单给予其他人变更无权限控制
                }
            }
            lsp.setBillFormId(formId);
            OpenStyle openStyle = lsp.getOpenStyle();
            StyleCss css = new StyleCss();
            css.setWidth("1050px");
            css.setHeight("400px");
            openStyle.setInlineStyleCss(css);
            lsp.setHasRight(true);
            lsp.setCaption(OTKdStringHelper.otHis());
            this.getView().showForm(lsp);
            return;
        }
    }

    /**
     * Walks up the change chain. Each loaded parent is added, and recursion goes on to that
     * parent's parent only while it has ischange set. For C with parent B, where B is a change of
     * original A, idList ends as [C, B, A].
     */
    private void getIdList(List<Long> idList, Long parentId) {
        DynamicObject parentInfo = serviceHelper.loadDynamicObject(new QFilter("id", "=", parentId));
        boolean isChange = parentInfo.getBoolean("ischange");
        idList.add(parentId);
        if (isChange) {
            Long id = parentInfo.getLong("parent");
            getIdList(idList, id);
        }
    }

    @Override
    public void beforeQueryOfExport(BeforeQueryOfExportEvent ee) {
        super.beforeQueryOfExport(ee);
        // 过滤 需补充对应查询字段
        String selectFields = ee.getSelectFields();
        // originalid, ischange and parent are added so export rows can be grouped by original bill
        // and traced to their parents.
        String fields = String.join(",", selectFields, "originalid", "ischange", "parent");
        ee.setSelectFields(fields);
        // Kept for afterQueryOfExport, which re-queries with these same fields.
        this.exportSelectFields = ee.getSelectFields();
    }

    @Override
    public void afterQueryOfExport(AfterQueryOfExportEvent ee) {
        super.afterQueryOfExport(ee);
        // 获取查询出的数据
        DynamicObject[] dataArr = ee.getQueryValues();
        if (dataArr != null && dataArr.length > 0) {
            // Rows with originalid 0 go to the upgrade helper before the grouping by originalid
            // below.
            checkOtBillUpgrade(dataArr);

            // 获取与查询结果对应的根单据id集合
            Map<Long, Long> leafBillIdMap = new LinkedHashMap<>(dataArr.length);
            // Keyed by leaf id in query order, so the rebuilt export follows the order of the
            // exported rows. Two leaves of one original each get the history.
            Arrays.stream(dataArr).forEach(dy -> leafBillIdMap.put(dy.getLong("id"), dy.getLong("originalid")));
            // 根据根单据id集合查询根单据对应的单据记录
            DynamicObject[] resultDys = serviceHelper.query(this.exportSelectFields,
                    new QFilter("originalid", "in", leafBillIdMap.values()).toArray(), "id desc");
            List<DynamicObject> result = new ArrayList<>(resultDys.length);
            // 取根单据id和对应单据记录集合
            Map<Long, List<DynamicObject>> dyMapByOriginalId = Arrays.stream(resultDys).collect(Collectors.groupingBy(dy -> dy.getLong("originalid")));
            leafBillIdMap.forEach((leafId, originalId) -> {
                List<DynamicObject> dys = dyMapByOriginalId.get(originalId);
                if (WTCCollections.isNotEmpty(dys)) {
                    if(dys.size() > 1) {
                        // 按叶子单据过滤变更记录
                        dys = BillCommonService.getInstance().leafFilter(leafId, dys, WTCBillChangeEnum.OTAPPLY);
                    }
                    // Labels count down from the newest record. With three records, changeNum
                    // starts at 2 and the labels read 第2次变更, 第1次变更, 原单. Records without a
                    // changenum property are neither labelled nor counted.
                    int changeNum = dys.size() - 1;
                    for (DynamicObject dy : dys) {
                        if (dy.containsProperty("changenum")) {
                            String changeNumStr;
                            if (changeNum > 0) {
                                changeNumStr = ResManager.loadKDString("第{0}次变更", "BusiTripBillList_2", "wtc-wtam-formplugin", changeNum--);
                            } else {
                                changeNumStr = ResManager.loadKDString("原单", "BusiTripBillList_3",
                                        "wtc-wtam-formplugin");
                            }
                            dy.set("changenum", changeNumStr);
                        }
                    }
                    result.addAll(dys);
                }
            });

            // The export rows become the expanded history list; a leaf whose original has no
            // records contributes nothing.
            ee.setCustomOrder(true);
            ee.setQueryValues(result.toArray(new DynamicObject[result.size()]));
        }
    }

    /**
     * 对要导出的数据中缺少原单id的单据进行升级
     *
     * @param dataArr
     */
    private void checkOtBillUpgrade(DynamicObject[] dataArr) {
        // The helper is called only when at least one row has originalid 0, and it receives
        // exportSelectFields, so beforeQueryOfExport must already have run.
        List<DynamicObject> notHaveOriginalBills = Arrays.stream(dataArr).filter(dy -> dy.getLong("originalid") == 0).collect(Collectors.toList());
        if (notHaveOriginalBills.size() > 0) {
            // 更新问题数据
            OtBillOriginalUpgradeHelper.getInstance().upgradeOriginalId(notHaveOriginalBills, this.exportSelectFields);
        }
    }

}
