// Stand-in for the Kingdee Cosmic platform class kd.bos.mvc.FormDataModel.
package kd.bos.mvc;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.MemStore;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;

/**
 * The data model of one open form over one data object. A key names a header field or a field of
 * one of the entries (from the entity's metadata); a field that the metadata does not know, given
 * with a row, is taken as a field of the first entry that has that row. A change outside
 * beginInit/endInit is told to the form's plug-ins as propertyChanged.
 */
public class FormDataModel implements IDataModel {
    private final FormView view;
    private DynamicObject data;
    private int initDepth;
    private boolean dataChanged;
    private final Map<String, Integer> currentRows = new HashMap<>();

    public FormDataModel(FormView view, DynamicObject data) {
        this.view = view;
        this.data = data;
    }

    /** Puts another data object in the model (a loaded or reloaded bill). */
    public void setData(DynamicObject data) {
        this.data = data;
        currentRows.clear();
    }

    /** The entry holding this field, or null for a header field. */
    private String entryOf(String key, int row) {
        DynamicObjectType type = data.getDataEntityType();
        DynamicProperty own = type.getProperty(key);
        if (own != null) {
            return null;
        }
        String withRow = null;
        for (IDataEntityProperty p : type.getProperties()) {
            DynamicProperty entry = (DynamicProperty) p;
            if (entry.isEntry() && entry.getEntryType() != null) {
                if (entry.getEntryType().getProperty(key) != null) {
                    return entry.getName();
                }
                if (withRow == null && row >= 0 && row < data.getDynamicObjectCollection(entry.getName()).size()) {
                    withRow = entry.getName();
                }
            }
        }
        return withRow;
    }

    /** The data object that holds this field at this row (-1: the entry's current row). */
    private DynamicObject holder(String key, int row, boolean rowGiven) {
        String entry = entryOf(key, rowGiven ? row : -1);
        if (entry == null) {
            return data;
        }
        DynamicObjectCollection rows = data.getDynamicObjectCollection(entry);
        int index = rowGiven ? row : getEntryCurrentRowIndex(entry);
        return index >= 0 && index < rows.size() ? rows.get(index) : null;
    }

    @Override
    public Object getValue(String key) {
        DynamicObject holder = holder(key, -1, false);
        return holder == null ? null : holder.get(key);
    }

    @Override
    public Object getValue(String key, int row) {
        DynamicObject holder = holder(key, row, true);
        return holder == null ? null : holder.get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        set(holder(key, -1, false), key, value);
    }

    @Override
    public void setValue(String key, Object value, int row) {
        set(holder(key, row, true), key, value);
    }

    private void set(DynamicObject holder, String key, Object value) {
        if (holder == null) {
            return;
        }
        DynamicProperty p = holder.getDataEntityType().getProperty(key);
        if (p != null && p.isMulRef() && value != null && !(value instanceof DynamicObjectCollection)) {
            DynamicObjectCollection refs = new DynamicObjectCollection(p.getEntryType(), holder);
            for (Object id : MemStore.asCollection(value)) {
                refs.addNew().set("fbasedataid", id);
            }
            value = refs;
        }
        Object old = holder.get(key);
        holder.set(key, value);
        Object now = holder.get(key);
        if (same(old, now)) {
            return;
        }
        dataChanged = true;
        if (initDepth == 0) {
            int row = holder == data ? -1 : rowOf(holder);
            ChangeData change = new ChangeData(row, holder, old, now);
            view.firePropertyChanged(new PropertyChangedArgs(holder.getDataEntityType().getProperty(key),
                    new ChangeData[]{change}));
        }
    }

    private int rowOf(DynamicObject row) {
        for (IDataEntityProperty p : data.getDataEntityType().getProperties()) {
            if (((DynamicProperty) p).isEntry()) {
                int index = data.getDynamicObjectCollection(p.getName()).indexOf(row);
                if (index >= 0) {
                    return index;
                }
            }
        }
        return -1;
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof DynamicObject && b instanceof DynamicObject) {
            return Objects.equals(((DynamicObject) a).getPkValue(), ((DynamicObject) b).getPkValue());
        }
        if (a instanceof BigDecimal && b instanceof BigDecimal) {
            return ((BigDecimal) a).compareTo((BigDecimal) b) == 0;
        }
        if (a instanceof Collection || b instanceof Collection) {
            return false;
        }
        return Objects.equals(a, b);
    }

    @Override
    public DynamicObject getDataEntity() {
        return data;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return data;
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return data.getDynamicObjectCollection(entryKey);
    }

    @Override
    public int getEntryRowCount(String entryKey) {
        return getEntryEntity(entryKey).size();
    }

    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        int size = getEntryRowCount(entryKey);
        return size == 0 ? -1 : Math.min(currentRows.getOrDefault(entryKey, 0), size - 1);
    }

    @Override
    public void setEntryCurrentRowIndex(String entryKey, int row) {
        currentRows.put(entryKey, row);
    }

    /** Adds a row with the default values the metadata gives the entry's fields on this form. */
    @Override
    public int createNewEntryRow(String entryKey) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        MemStore.setDefaults(rows.addNew(), MemStore.defaults(view.getFormShowParameter().getFormId()).get(entryKey));
        dataChanged = true;
        return rows.size() - 1;
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryKey, int count) {
        int[] rows = new int[count];
        for (int i = 0; i < count; i++) {
            rows[i] = createNewEntryRow(entryKey);
        }
        return rows;
    }

    @Override
    public void deleteEntryRow(String entryKey, int row) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        if (row >= 0 && row < rows.size()) {
            rows.remove(row);
            dataChanged = true;
        }
    }

    @Override
    public void deleteEntryData(String entryKey) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        dataChanged |= !rows.isEmpty();
        rows.clear();
        currentRows.remove(entryKey);
    }

    @Override
    public void beginInit() {
        initDepth++;
    }

    @Override
    public void endInit() {
        initDepth = Math.max(0, initDepth - 1);
    }

    @Override
    public boolean getDataChanged() {
        return dataChanged;
    }

    @Override
    public void setDataChanged(boolean changed) {
        dataChanged = changed;
    }

    /** The model is its own cache here: nothing to write back. */
    @Override
    public void updateCache() {
    }
}
