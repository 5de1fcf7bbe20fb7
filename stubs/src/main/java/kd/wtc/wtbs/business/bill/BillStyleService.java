// Stand-in for the attendance base services class kd.wtc.wtbs.business.bill.BillStyleService.
package kd.wtc.wtbs.business.bill;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.FormView;
import kd.wtc.wtbs.common.enums.bill.BillOpenStyleEnum;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import kd.wtc.wtbs.common.util.SystemParamQueryUtil;

/**
 * The single-row style of a bill: the bill's rows are edited as one row on a sub-page shown inside
 * the bill form (its page id kept in the bill's page cache) instead of the entries.
 */
public class BillStyleService {
    /** Page cache key of the single-row sub-page's page id. */
    public static final String SINGLE_PAGE_ID = "CACHE_SINGLE_FLEX_PAGE_ID";
    /** The bill form's container that holds the sub-page. */
    public static final String SINGLE_CONTAINER = "singleflexpanel";
    /** Header fields the sub-page shares with its bill. */
    private static final String[] SHARED_HEADER = {"org", "attfile", "attfilebasef7"};
    private static final BillStyleService INSTANCE = new BillStyleService();

    public static BillStyleService getInstance() {
        return INSTANCE;
    }

    /** Whether the bill is of the single-row style (its "billstyle" is SINGLE). */
    public boolean isOpenSingleStyle(DynamicObject bill) {
        return bill != null && bill.containsProperty("billstyle")
                && BillOpenStyleEnum.SINGLE.getCode().equals(bill.getString("billstyle"));
    }

    /** Whether the system parameters make new bills of this type single-row. */
    public boolean sysSingleStyle(BillTypeEnum billType) {
        return SystemParamQueryUtil.getBillSystemParam().isSingleStyle(billType);
    }

    /** A row's field values by name (references as ids, without entries, id and sequence). */
    public Map<String, Object> convertValToMap(DynamicObject row) {
        Map<String, Object> values = new LinkedHashMap<>();
        for (IDataEntityProperty p : row.getDataEntityType().getProperties()) {
            DynamicProperty property = (DynamicProperty) p;
            String name = property.getName();
            if (property.isEntry() || property.isMulRef() || "id".equals(name) || "seq".equals(name)) {
                continue;
            }
            Object value = row.get(name);
            values.put(name, value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
        }
        return values;
    }

    /**
     * Shows the single-row sub-page in the bill form in place of the hidden controls, fills it with
     * the values and the bill's shared header fields, and keeps its page id in the bill's page cache.
     * The page works with its own plug-in ({@link SingleFlexEdit}).
     */
    public void openSingleFlex(IFormView billView, Map<String, Object> values, DynamicObject bill, String singlePage,
            Set<String> hiddenKeys) {
        billView.setVisible(Boolean.FALSE, hiddenKeys.toArray(new String[0]));
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(singlePage);
        parameter.setStatus(billView.getFormShowParameter().getStatus());
        parameter.getOpenStyle().setShowType(ShowType.InContainer);
        parameter.getOpenStyle().setTargetKey(SINGLE_CONTAINER);
        billView.showForm(parameter);
        billView.getPageCache().put(SINGLE_PAGE_ID, parameter.getPageId());
        IFormView singleView = billView.getView(parameter.getPageId());
        if (singleView == null) {
            return;
        }
        if (singleView instanceof FormView) {
            ((FormView) singleView).addPlugin(SingleFlexEdit.class);
        }
        Map<String, Object> all = new LinkedHashMap<>();
        for (String key : SHARED_HEADER) {
            if (bill.containsProperty(key)) {
                Object value = bill.get(key);
                all.put(key, value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
            }
        }
        all.putAll(values);
        setModelVal(singleView, all, Collections.emptySet(), -1);
        singleView.getModel().setDataChanged(false);
    }

    /** Sets the values (but the skipped keys) on the view's model, at the row (-1: header / current row), without change events. */
    public void setModelVal(IFormView view, Map<String, Object> values, Set<String> skipKeys, int row) {
        IDataModel model = view.getModel();
        model.beginInit();
        for (Map.Entry<String, Object> e : values.entrySet()) {
            if (skipKeys.contains(e.getKey())) {
                continue;
            }
            if (row < 0) {
                model.setValue(e.getKey(), e.getValue());
            } else {
                model.setValue(e.getKey(), e.getValue(), row);
            }
        }
        model.endInit();
    }

    /**
     * The single-row sub-page's plug-in: the user's edit of a row field goes to row 0 of the bill's
     * entry holding that field (the row is added when the entry has none), where the bill's plug-ins
     * work on it; then the page shows that row's values.
     */
    static class SingleFlexEdit extends AbstractFormPlugin {
        @Override
        public void propertyChanged(PropertyChangedArgs args) {
            IFormView singleView = getView();
            IFormView billView = singleView.getView(singleView.getFormShowParameter().getParentPageId());
            String key = args.getProperty().getName();
            String entry = billView == null ? null : entryOf(billView.getModel().getDataEntity(true), key);
            if (entry == null) {
                return;
            }
            IDataModel billModel = billView.getModel();
            if (billModel.getEntryRowCount(entry) == 0) {
                billModel.createNewEntryRow(entry);
            }
            billModel.setValue(key, args.getChangeSet()[0].getNewValue(), 0);
            DynamicObject row = billModel.getEntryEntity(entry).get(0);
            DynamicObjectType pageType = singleView.getModel().getDataEntity(true).getDataEntityType();
            Map<String, Object> shown = new LinkedHashMap<>();
            for (Map.Entry<String, Object> value : getInstance().convertValToMap(row).entrySet()) {
                if (pageType.getProperty(value.getKey()) != null) {
                    shown.put(value.getKey(), value.getValue());
                }
            }
            getInstance().setModelVal(singleView, shown, Collections.emptySet(), -1);
        }

        /** The bill's entry that has this field, or null. */
        private static String entryOf(DynamicObject bill, String key) {
            for (IDataEntityProperty p : bill.getDataEntityType().getProperties()) {
                DynamicProperty property = (DynamicProperty) p;
                if (property.isEntry() && property.getEntryType() != null && property.getEntryType().getProperty(key) != null) {
                    return property.getName();
                }
            }
            return null;
        }
    }
}
