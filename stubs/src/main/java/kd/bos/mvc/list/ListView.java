// Stand-in for the Kingdee Cosmic platform class kd.bos.mvc.list.ListView.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.MemStore;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.events.AfterQueryOfExportEvent;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeQueryOfExportEvent;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.FormRuntime;
import kd.bos.mvc.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
 * A list form over the store's bills of one bill form. Each load fires setFilter on the list
 * plug-ins (the filter panel's filters, which they may change, plus their own), then reads a page
 * through the data provider (a plug-in may give its own in beforeCreateListDataProvider). The
 * loaded rows are shown one line each. Operations work on the selected rows.
 */
public class ListView extends FormView {
    public static final int PAGE_SIZE = 20;
    /** The columns of the bill lists' layout; a provider's own fields are shown too. */
    private static final List<String> COLUMNS = Arrays.asList("billno", "billstatus", "personid", "startdate", "enddate",
            "vatimetext", "barcode", "inputdevicetype");
    /** The order of the bill lists' layout, when no plug-in sets one: newest first (ids grow with time). */
    private static final String ORDER = "id desc";
    private ListDataProvider provider;
    private List<QFilter> panelFilters = new ArrayList<>();
    private final ListSelectedRowCollection selected = new ListSelectedRowCollection();
    private DynamicObjectCollection rows = new DynamicObjectCollection();

    public ListView(ListShowParameter parameter) {
        super(parameter);
    }

    public String getBillFormId() {
        return ((ListShowParameter) getFormShowParameter()).getBillFormId();
    }

    public String getEntityTypeId() {
        return getBillFormId();
    }

    private List<AbstractListPlugin> listPlugins() {
        List<AbstractListPlugin> list = new ArrayList<>();
        for (AbstractFormPlugin plugin : getPlugins()) {
            if (plugin instanceof AbstractListPlugin) {
                list.add((AbstractListPlugin) plugin);
            }
        }
        return list;
    }

    /**
     * Fires setFilter and gives the filters the list reads with; the order goes to the provider. Each
     * load gets the panel's filters made anew from the user's search, as the panel holds it: what a
     * plug-in changes in them (e.g. a filter field rewritten to the bill's fields) is for that load.
     */
    private QFilter[] filters(ListDataProvider target) {
        List<QFilter> panel = new ArrayList<>();
        panelFilters.forEach(f -> panel.add(f.copy()));
        SetFilterEvent event = new SetFilterEvent(panel);
        listPlugins().forEach(p -> p.setFilter(event));
        List<QFilter> all = new ArrayList<>(event.getQFilters());
        all.addAll(event.getCustomQFilters());
        if (event.getMainOrgQFilter() != null) {
            all.add(event.getMainOrgQFilter());
        }
        QFilter fixed = ((ListShowParameter) getFormShowParameter()).getListFilterParameter().getFilter();
        if (fixed != null) {
            all.add(fixed);
        }
        target.setOrderBy(event.getOrderBy() == null ? ORDER : event.getOrderBy());
        return all.toArray(new QFilter[0]);
    }

    private ListDataProvider provider() {
        if (provider == null) {
            BeforeCreateListDataProviderArgs args = new BeforeCreateListDataProviderArgs(this);
            listPlugins().forEach(p -> p.beforeCreateListDataProvider(args));
            provider = args.getListDataProvider() == null ? new ListDataProvider() : args.getListDataProvider();
            provider.setEntityType(MemStore.type(getBillFormId()));
            provider.setListFields(new ArrayList<>(Arrays.asList(new ListField("billno"), new ListField("billstatus"))));
        }
        return provider;
    }

    /** Loads one page of rows and shows them. */
    public DynamicObjectCollection loadPage(int start, int limit) {
        FormRuntime.guard(this, () -> {
            ListDataProvider source = provider();
            source.setQueryFilters(filters(source));
            rows = source.getData(start, limit);
            for (DynamicObject row : rows) {
                Set<String> columns = new LinkedHashSet<>(COLUMNS);
                source.getListFields().forEach(f -> columns.add(f.getFieldName()));
                FormRuntime.show(this, "row " + shownRow(row, columns));
            }
        });
        return rows;
    }

    /** A row as the list shows it: its id and these columns. */
    private static String shownRow(DynamicObject row, Set<String> columns) {
        StringBuilder text = new StringBuilder("id=" + row.getPkValue());
        for (String column : columns) {
            if (!"id".equals(column) && row.containsProperty(column)) {
                Object value = row.get(column);
                value = value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
                text.append(' ').append(column).append('=').append(value instanceof Date ? MemStore.formatDate((Date) value) : value);
            }
        }
        return text.toString();
    }

    /** Loads the first page again. */
    public DynamicObjectCollection refresh() {
        return loadPage(0, PAGE_SIZE);
    }

    /** The rows of the page last loaded. */
    public DynamicObjectCollection getRows() {
        return rows;
    }

    /** The user selects these bills. */
    public void select(Object... pkIds) {
        selected.clear();
        for (Object pkId : pkIds) {
            DynamicObject bill = MemStore.find(getBillFormId(), pkId);
            selected.add(new ListSelectedRow(((Number) pkId).longValue(), bill == null ? null : bill.getString("billstatus")));
        }
    }

    public void clearSelection() {
        selected.clear();
    }

    @Override
    protected ListSelectedRowCollection selectedRows() {
        ListSelectedRowCollection rowsOfOperation = new ListSelectedRowCollection();
        rowsOfOperation.addAll(selected);
        return rowsOfOperation;
    }

    /**
     * A data operation of a list runs through the operation service on the selected bills, each bill
     * written shown with the operation; then the list is loaded again.
     */
    @Override
    protected OperationResult doOperation(FormOperate operate) {
        String operateKey = operate.getOperateKey();
        OperationResult result = new OperationResult();
        result.setSuccess(true);
        if (!DATA_OPS.contains(operateKey)) {
            return result;
        }
        if (!"refresh".equals(operateKey) && !"save".equals(operateKey)) {
            List<DynamicObject> bills = new ArrayList<>();
            for (ListSelectedRow row : selected) {
                DynamicObject bill = MemStore.find(getBillFormId(), row.getPrimaryKeyValue());
                if (bill != null) {
                    bills.add(bill);
                }
            }
            result = OperationServiceHelper.executeOperate(operateKey, getBillFormId(), bills.toArray(new DynamicObject[0]),
                    operate.getOption());
            for (DynamicObject bill : bills) {
                if (result.getSuccessPkIds().contains(bill.getPkValue())) {
                    FormRuntime.show(this, "operation " + operateKey + " done: " + bill.getString("billno"));
                }
            }
        }
        refresh();
        return result;
    }

    /**
     * The user clicks the link of a column in a loaded row: the list plug-ins are told; unless one
     * cancels, the row's bill opens.
     */
    public void hyperLinkClick(String fieldName, int rowIndex) {
        DynamicObject row = rows.get(rowIndex);
        ListSelectedRow current = new ListSelectedRow(row.getPkValue(), row.getString("billstatus"));
        HyperLinkClickArgs args = new HyperLinkClickArgs(this, new BillListHyperLinkClickEvent(this, fieldName, current));
        FormRuntime.guard(this, () -> {
            listPlugins().forEach(p -> p.billListHyperLinkClick(args));
            if (!args.isCancel()) {
                BillShowParameter bill = new BillShowParameter();
                bill.setFormId(getBillFormId());
                bill.setPkId(row.getPkValue());
                bill.setStatus(OperationStatus.EDIT);
                showForm(bill);
            }
        });
    }

    /**
     * The user searches with the filter panel: the scheme filters and common filter as the panel
     * holds them, and the filters made from them. The list plug-ins are told, then the list loads
     * with these filters; when a plug-in reset the user's choice in the common filter, the search
     * is not taken and the list loads with the filters it had.
     */
    public void search(Map<String, List<Map<String, List<Object>>>> filterValues, Map<String, List<Object>> commonFilter,
            List<QFilter> filters) {
        FormRuntime.guard(this, () -> {
            String chosen = String.valueOf(commonFilter);
            FilterContainerSearchClickArgs args = new FilterContainerSearchClickArgs(filterValues, commonFilter, filters);
            listPlugins().forEach(p -> p.filterContainerSearchClick(args));
            if (chosen.equals(String.valueOf(commonFilter))) {
                panelFilters = new ArrayList<>(filters);
            }
            refresh();
        });
    }

    /**
     * The user exports the list with these fields: the export's rows (a query of the list's entity with
     * the list's filters, not the grid's rows), as the plug-ins leave them.
     */
    public DynamicObject[] export(String selectFields) {
        DynamicObject[][] result = new DynamicObject[1][];
        FormRuntime.guard(this, () -> {
            BeforeQueryOfExportEvent before = new BeforeQueryOfExportEvent(selectFields);
            listPlugins().forEach(p -> p.beforeQueryOfExport(before));
            ListDataProvider source = new ListDataProvider();
            source.setEntityType(provider().getEntityType());
            source.setQueryFilters(filters(source));
            List<DynamicObject> found = source.getData(0, Integer.MAX_VALUE);
            AfterQueryOfExportEvent after = new AfterQueryOfExportEvent(found.toArray(new DynamicObject[0]));
            listPlugins().forEach(p -> p.afterQueryOfExport(after));
            result[0] = after.getQueryValues();
            Set<String> columns = new LinkedHashSet<>(Arrays.asList(before.getSelectFields().split("\\s*,\\s*")));
            for (DynamicObject row : result[0]) {
                FormRuntime.show(this, "export " + shownRow(row, columns));
            }
        });
        return result[0];
    }
}
