// Stand-in for the Kingdee Cosmic platform class kd.bos.mvc.list.ListDataProvider.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.MemStore;
import kd.bos.entity.datamodel.ListField;
import kd.bos.orm.query.QFilter;

/** Reads a list's rows from the store, a page at a time, with the list's filters and order. */
public class ListDataProvider {
    private DynamicObjectType entityType;
    private List<ListField> listFields = new ArrayList<>();
    private QFilter[] queryFilters = new QFilter[0];
    private String orderBy;

    public DynamicObjectType getEntityType() {
        return entityType;
    }

    public void setEntityType(DynamicObjectType entityType) {
        this.entityType = entityType;
    }

    public List<ListField> getListFields() {
        return listFields;
    }

    public void setListFields(List<ListField> listFields) {
        this.listFields = listFields;
    }

    public void setQueryFilters(QFilter[] queryFilters) {
        this.queryFilters = queryFilters;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    /** The rows start..start+limit of the entity's rows that match the filters, in the list's order. */
    public DynamicObjectCollection getData(int start, int limit) {
        List<DynamicObject> rows = sort(MemStore.query(entityType.getName(), queryFilters), orderBy);
        DynamicObjectCollection page = new DynamicObjectCollection(entityType, null);
        for (int i = start; i < rows.size() && i < start + limit; i++) {
            page.add(rows.get(i));
        }
        return page;
    }

    /** Sorts rows by an order like "createtime desc,billno"; rows without the field come last. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static List<DynamicObject> sort(List<DynamicObject> rows, String orderBy) {
        if (orderBy == null || orderBy.trim().isEmpty()) {
            return rows;
        }
        Comparator<DynamicObject> order = (a, b) -> 0;
        for (String part : orderBy.split(",")) {
            String[] words = part.trim().split("\\s+");
            boolean desc = words.length > 1 && "desc".equalsIgnoreCase(words[1]);
            Comparator<Object> natural = (x, y) -> ((Comparable) x).compareTo(y);
            Comparator<Object> values = Comparator.nullsLast(desc ? natural.reversed() : natural);
            order = order.thenComparing((a, b) -> values.compare(key(a, words[0]), key(b, words[0])));
        }
        rows.sort(order);
        return rows;
    }

    private static Object key(DynamicObject row, String field) {
        Object value = row.containsProperty(field) ? row.get(field) : null;
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }
}
