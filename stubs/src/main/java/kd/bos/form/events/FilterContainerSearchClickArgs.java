// Stand-in for the Kingdee Cosmic platform class kd.bos.form.events.FilterContainerSearchClickArgs.
package kd.bos.form.events;

import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;

/**
 * The user searched in a list's filter panel: the scheme filters and the common filter as the panel
 * holds them (field names, compares, values), and the filters made from them.
 */
public class FilterContainerSearchClickArgs {
    private final Map<String, List<Map<String, List<Object>>>> filterValues;
    private final Map<String, List<Object>> currentCommonFilter;
    private final FilterModel filterModel;

    public FilterContainerSearchClickArgs(Map<String, List<Map<String, List<Object>>>> filterValues,
            Map<String, List<Object>> currentCommonFilter, List<QFilter> qFilters) {
        this.filterValues = filterValues;
        this.currentCommonFilter = currentCommonFilter;
        this.filterModel = new FilterModel(qFilters);
    }

    public Map<String, List<Map<String, List<Object>>>> getFilterValues() {
        return filterValues;
    }

    public Map<String, List<Object>> getCurrentCommonFilter() {
        return currentCommonFilter;
    }

    public FilterModel getFilterModel() {
        return filterModel;
    }

    /** The panel's filter model; here one object stands for the model, its filter object and result. */
    public static class FilterModel {
        private final List<QFilter> qFilters;

        FilterModel(List<QFilter> qFilters) {
            this.qFilters = qFilters;
        }

        public FilterModel getFilterObject() {
            return this;
        }

        public FilterModel getFilterResult() {
            return this;
        }

        public List<QFilter> getQFilters() {
            return qFilters;
        }
    }
}
