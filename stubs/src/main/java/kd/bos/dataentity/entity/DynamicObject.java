// Stand-in for the Kingdee Cosmic platform class kd.bos.dataentity.entity.DynamicObject.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.MemStore;

/**
 * A data object: property name -> value. A dotted name reads through a referenced object or
 * the first row of an entry; a reference held as an id is read from the store when asked for.
 */
public class DynamicObject extends DataEntityBase {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final DataEntityState state;

    public DynamicObject() {
        this(new DynamicObjectType(""));
    }

    public DynamicObject(DynamicObjectType type) {
        this.type = type == null ? new DynamicObjectType("") : type;
        this.state = new DataEntityState(this.type);
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public DataEntityState getDataEntityState() {
        return state;
    }

    /** The values as held, references as ids or objects; used by the store. */
    public Map<String, Object> values() {
        return values;
    }

    public boolean containsProperty(String name) {
        return type.getProperty(name) != null || values.containsKey(name);
    }

    @Override
    public Object getPkValue() {
        Object id = values.get("id");
        if (id instanceof Number) {
            return ((Number) id).longValue();
        }
        return id == null ? 0L : id;
    }

    public Object get(String name) {
        int dot = name.indexOf('.');
        if (dot > 0) {
            String head = name.substring(0, dot);
            String rest = name.substring(dot + 1);
            Object raw = values.get(head);
            if ("id".equals(rest) && raw instanceof Number) {
                return ((Number) raw).longValue();
            }
            Object value = get(head);
            if (value instanceof DynamicObject) {
                return ((DynamicObject) value).get(rest);
            }
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = (DynamicObjectCollection) value;
                return rows.isEmpty() ? null : rows.get(0).get(rest);
            }
            return null;
        }
        DynamicProperty property = type.getProperty(name);
        if (property == null && name.endsWith("_id") && !values.containsKey(name)) {
            DynamicProperty ref = type.getProperty(name.substring(0, name.length() - 3));
            if (ref != null && ref.isRef()) {
                return get(ref.getName() + ".id");
            }
        }
        Object value = values.get(name);
        if (property == null) {
            return value;
        }
        if (property.isRef() && value != null && !(value instanceof DynamicObject)) {
            value = MemStore.reference(property.getRefEntity(), value);
            values.put(name, value);
        } else if ((property.isEntry() || property.isMulRef()) && value == null) {
            value = new DynamicObjectCollection(property.getEntryType(), this);
            values.put(name, value);
        } else if (value == null) {
            value = MemStore.defaultValue(property.getKind());
        }
        return value;
    }

    public void set(String name, Object value) {
        DynamicProperty property = type.getProperty(name);
        if (property == null && name.endsWith("_id")) {
            DynamicProperty ref = type.getProperty(name.substring(0, name.length() - 3));
            if (ref != null && ref.isRef()) {
                Object id = value instanceof Number && ((Number) value).longValue() == 0L ? null : value;
                set(ref.getName(), id);
                return;
            }
        }
        if (property == null) {
            property = type.addProperty(name, MemStore.kindOf(value), null);
        }
        values.put(property.getName(), MemStore.convert(property, value));
        state.setBizChanged(property.getOrdinal(), true);
    }

    public String getString(String name) {
        Object value = get(name);
        if (value instanceof LocaleString) {
            return ((LocaleString) value).getLocaleValue();
        }
        return value == null ? null : value.toString();
    }

    public LocaleString getLocaleString(String name) {
        return new LocaleString(getString(name));
    }

    public long getLong(String name) {
        Object value = get(name);
        if (value instanceof DynamicObject) {
            return (Long) ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String && !((String) value).trim().isEmpty()) {
            return Long.parseLong(((String) value).trim());
        }
        return 0L;
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public BigDecimal getBigDecimal(String name) {
        Object value = get(name);
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value instanceof Number || value instanceof String && !((String) value).trim().isEmpty()) {
            return new BigDecimal(value.toString().trim());
        }
        return BigDecimal.ZERO;
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        return value != null && ("1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()));
    }

    public Date getDate(String name) {
        Object value = get(name);
        if (value instanceof String) {
            return MemStore.parseDate((String) value);
        }
        return (Date) value;
    }

    public DynamicObject getDynamicObject(String name) {
        Object value = get(name);
        return value instanceof DynamicObject ? (DynamicObject) value : null;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object value = get(name);
        if (value instanceof DynamicObjectCollection) {
            return (DynamicObjectCollection) value;
        }
        DynamicProperty property = type.addProperty(name, "entry", null);
        if (property.getEntryType() == null) {
            property.setEntryType(new kd.bos.entity.EntryType(name));
        }
        DynamicObjectCollection rows = new DynamicObjectCollection(property.getEntryType(), this);
        values.put(name, rows);
        return rows;
    }

    @Override
    public String toString() {
        return MemStore.toJson(this).toString();
    }
}
