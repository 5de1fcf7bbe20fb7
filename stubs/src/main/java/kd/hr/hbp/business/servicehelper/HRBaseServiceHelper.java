// Stand-in for the HR base platform class kd.hr.hbp.business.servicehelper.HRBaseServiceHelper, over the in-memory store.
package kd.hr.hbp.business.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.MemStore;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;

/** Query, load and save of one entity's data in the store. */
public class HRBaseServiceHelper {
    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public DynamicObject generateEmptyDynamicObject() {
        return MemStore.newObject(entityName);
    }

    /** The rows that the filters select (with all their fields; the select list is not needed here). */
    public DynamicObject[] query(String selectProperties, QFilter[] filters) {
        return MemStore.query(entityName, filters).toArray(new DynamicObject[0]);
    }

    /** The rows that the filters select, in this order (e.g. "id desc"). */
    public DynamicObject[] query(String selectProperties, QFilter[] filters, String orderBy) {
        return ListDataProvider.sort(MemStore.query(entityName, filters), orderBy).toArray(new DynamicObject[0]);
    }

    public DynamicObject queryOne(Object pk) {
        return MemStore.find(entityName, pk);
    }

    public DynamicObject queryOne(String selectProperties, Object pk) {
        return queryOne(pk);
    }

    public DynamicObject queryOne(String selectProperties, QFilter[] filters) {
        List<DynamicObject> rows = MemStore.query(entityName, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public DynamicObject queryOne(String selectProperties, QFilter filter) {
        return queryOne(selectProperties, new QFilter[]{filter});
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return query("", filters);
    }

    public DynamicObject[] loadDynamicObjectArray(Object[] pks) {
        return query("", new QFilter[]{new QFilter("id", "in", pks)});
    }

    public DynamicObject loadDynamicObject(QFilter filter) {
        return queryOne("", new QFilter[]{filter});
    }

    public DynamicObject loadDynamicObject(QFilter[] filters) {
        return queryOne("", filters);
    }

    public int count(QFilter[] filters) {
        return MemStore.query(entityName, filters).size();
    }

    public Object saveOne(DynamicObject obj) {
        return MemStore.save(entityName, obj).getPkValue();
    }

    public Object[] save(DynamicObject[] objs) {
        Object[] ids = new Object[objs.length];
        for (int i = 0; i < objs.length; i++) {
            ids[i] = saveOne(objs[i]);
        }
        return ids;
    }

    public void update(DynamicObject[] objs) {
        save(objs);
    }

}
