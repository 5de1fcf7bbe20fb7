// Stand-in for the attendance base services class kd.wtc.wtbs.business.bill.BillStyleService.
package kd.wtc.wtbs.business.bill;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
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
}
