// Stand-in for the Kingdee Cosmic platform's database and entity metadata: one in-memory store.
package kd.bos.db;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntryType;
import kd.bos.orm.query.QFilter;

/**
 * The in-memory store: entity number -> rows, loaded from the JSON data file named by the system
 * property {@code kd.data}, read by the query helpers and written by save. The entities' fields
 * come from the metadata resource {@code entity-metadata.json}: a field's kind is text, long, int,
 * decimal, date, datetime or boolean, an entity number (a reference), "[entity]" (several
 * references) or an object (an entry); an entity given as a string is another form of that one.
 * Its "defaults" give the default values of new data per entity or form (an entry's under the
 * entry's key); a form takes those of the entity it is a form of, then its own. Its "operations"
 * name per entity, for an operation key, the operation plug-ins registered (a form has its entity's).
 */
public final class MemStore {
    public static final String METADATA = "entity-metadata.json";
    private static final Map<String, Object> META = new HashMap<>();
    private static final Map<String, Object> DEFAULTS = new HashMap<>();
    private static final JSONObject OPERATIONS = new JSONObject();
    private static final Map<String, DynamicObjectType> TYPES = new HashMap<>();
    private static final Map<String, Map<Long, DynamicObject>> TABLES = new LinkedHashMap<>();
    private static final AtomicLong IDS = new AtomicLong(100000L);
    private static boolean loaded;

    private MemStore() {
    }

    private static synchronized void ensureLoaded() {
        if (loaded) {
            return;
        }
        loaded = true;
        try (InputStream in = MemStore.class.getClassLoader().getResourceAsStream(METADATA)) {
            if (in != null) {
                META.putAll(JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8), Feature.OrderedField));
                Object operations = META.remove("operations");
                if (operations instanceof JSONObject) {
                    OPERATIONS.putAll((JSONObject) operations);
                }
                Object defaults = META.remove("defaults");
                if (defaults instanceof JSONObject) {
                    DEFAULTS.putAll((JSONObject) defaults);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + METADATA, e);
        }
        String data = System.getProperty("kd.data");
        if (data != null && !data.isEmpty()) {
            load(data);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Empties the store and loads the JSON data file at this path: {entity: [row, ...]}. */
    public static synchronized void load(String path) {
        ensureLoaded();
        TABLES.clear();
        JSONObject data;
        try {
            data = JSON.parseObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read data file " + path, e);
        }
        for (String entity : data.keySet()) {
            JSONArray rows = data.getJSONArray(entity);
            for (int i = 0; i < rows.size(); i++) {
                DynamicObject row = fromJson(type(entity), rows.getJSONObject(i));
                table(entity).put((Long) row.getPkValue(), row);
                IDS.set(Math.max(IDS.get(), (Long) row.getPkValue()));
            }
        }
    }

    /** The store's table of an entity (another form of an entity shares its table). */
    public static synchronized Map<Long, DynamicObject> table(String entity) {
        ensureLoaded();
        return TABLES.computeIfAbsent(tableName(entity), k -> new LinkedHashMap<>());
    }

    public static synchronized Map<String, Map<Long, DynamicObject>> tables() {
        ensureLoaded();
        return TABLES;
    }

    public static String tableName(String entity) {
        ensureLoaded();
        Object meta = META.get(entity);
        return meta instanceof String ? tableName((String) meta) : entity;
    }

    /** The entity a form is bound to: the one its metadata names (another form of it), or the form itself. */
    public static String boundEntity(String form) {
        ensureLoaded();
        Object meta = META.get(form);
        return meta instanceof String ? (String) meta : form;
    }

    public static long newId() {
        ensureLoaded();
        return IDS.incrementAndGet();
    }

    /** The type of an entity, from the metadata resource. */
    public static synchronized DynamicObjectType type(String entity) {
        ensureLoaded();
        DynamicObjectType type = TYPES.get(entity);
        if (type != null) {
            return type;
        }
        Object meta = META.get(entity);
        type = new DynamicObjectType(entity);
        TYPES.put(entity, type);
        if (meta instanceof String) {
            DynamicObjectType base = type((String) meta);
            base.getProperties().forEach(p -> copyProperty(TYPES.get(entity), (DynamicProperty) p));
        } else if (meta instanceof JSONObject) {
            declare(type, (JSONObject) meta);
        }
        return type;
    }

    private static void copyProperty(DynamicObjectType to, DynamicProperty p) {
        to.addProperty(p.getName(), p.getKind(), p.getRefEntity()).setEntryType(p.getEntryType());
    }

    /** The operation plug-ins (class names) registered for an operation of an entity or of the entity its form is of. */
    public static List<String> operationPlugins(String entity, String operateKey) {
        ensureLoaded();
        Object meta = META.get(entity);
        if (meta instanceof String) {
            return operationPlugins((String) meta, operateKey);
        }
        JSONObject operations = OPERATIONS.getJSONObject(entity);
        JSONArray plugins = operations == null ? null : operations.getJSONArray(operateKey);
        return plugins == null ? new ArrayList<>() : plugins.toJavaList(String.class);
    }

    private static void declare(DynamicObjectType type, JSONObject fields) {
        for (Map.Entry<String, Object> field : fields.entrySet()) {
            Object kind = field.getValue();
            if (kind instanceof JSONObject) {
                EntryType entryType = new EntryType(field.getKey());
                declare(entryType, (JSONObject) kind);
                type.addProperty(field.getKey(), "entry", null).setEntryType(entryType);
            } else if (kind.toString().startsWith("[")) {
                String ref = kind.toString().substring(1, kind.toString().length() - 1);
                EntryType itemType = new EntryType(field.getKey());
                itemType.addProperty("fbasedataid", "ref", ref);
                type.addProperty(field.getKey(), "mulref", ref).setEntryType(itemType);
            } else if (isPlainKind(kind.toString())) {
                type.addProperty(field.getKey(), kind.toString(), null);
            } else {
                type.addProperty(field.getKey(), "ref", kind.toString());
            }
        }
    }

    private static boolean isPlainKind(String kind) {
        switch (kind) {
            case "text": case "long": case "int": case "decimal": case "date": case "datetime": case "boolean":
                return true;
            default:
                return false;
        }
    }

    /**
     * The default values of a form's new data, the rows' of an entry under the entry's key: those of the
     * entity it is a form of, then its own.
     */
    @SuppressWarnings("unchecked")
    public static synchronized Map<String, Object> defaults(String form) {
        ensureLoaded();
        Object meta = META.get(form);
        Map<String, Object> values = meta instanceof String ? defaults((String) meta) : new LinkedHashMap<>();
        Object own = DEFAULTS.get(form);
        if (own instanceof JSONObject) {
            for (Map.Entry<String, Object> e : ((JSONObject) own).entrySet()) {
                Object base = values.get(e.getKey());
                if (base instanceof Map && e.getValue() instanceof Map) {
                    Map<String, Object> rows = new LinkedHashMap<>((Map<String, Object>) base);
                    rows.putAll((JSONObject) e.getValue());
                    values.put(e.getKey(), rows);
                } else {
                    values.put(e.getKey(), e.getValue());
                }
            }
        }
        return values;
    }

    /**
     * Gives new data (a bill, or an entry's row) the default values of the fields its type has and that
     * hold no value yet; an entry's rows get the entry's defaults.
     */
    public static void setDefaults(DynamicObject obj, Object defaults) {
        if (!(defaults instanceof Map)) {
            return;
        }
        for (Map.Entry<?, ?> e : ((Map<?, ?>) defaults).entrySet()) {
            DynamicProperty p = obj.getDataEntityType().getProperty(String.valueOf(e.getKey()));
            Object value = p == null ? null : obj.values().get(p.getName());
            if (value instanceof DynamicObjectCollection && p.isEntry()) {
                ((DynamicObjectCollection) value).forEach(row -> setDefaults(row, e.getValue()));
            } else if (p != null && !p.isEntry() && value == null) {
                obj.values().put(p.getName(), convert(p, e.getValue()));
            }
        }
    }

    /** A new empty data object of this entity. */
    public static DynamicObject newObject(String entity) {
        return new DynamicObject(type(entity));
    }

    /** The row of an entity with this id, as a copy, or null. */
    public static synchronized DynamicObject find(String entity, Object id) {
        Long key = id instanceof Number ? ((Number) id).longValue() : Long.valueOf(id.toString());
        DynamicObject row = table(entity).get(key);
        return row == null ? null : copy(row, type(entity));
    }

    /** A referenced object: the stored row, or a bare object with only its id when none is stored. */
    public static DynamicObject reference(String entity, Object id) {
        DynamicObject row = find(entity, id);
        if (row == null) {
            row = newObject(entity);
            row.values().put("id", ((Number) convertPlain("long", id)).longValue());
        }
        return row;
    }

    /** Copies of the rows of an entity that every filter matches. */
    public static synchronized List<DynamicObject> query(String entity, QFilter... filters) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject row : new ArrayList<>(table(entity).values())) {
            DynamicObject copy = copy(row, type(entity));
            boolean match = true;
            if (filters != null) {
                for (QFilter filter : filters) {
                    if (filter != null && !filter.test(copy)) {
                        match = false;
                        break;
                    }
                }
            }
            if (match) {
                result.add(copy);
            }
        }
        return result;
    }

    /** Writes the object into the store, giving new ids to it and its rows; returns the stored copy. */
    public static synchronized DynamicObject save(String entity, DynamicObject obj) {
        assignIds(obj);
        obj.getDataEntityState().setFromDatabase(true);
        DynamicObject stored = copy(obj, type(entity));
        detach(stored);
        table(entity).put((Long) stored.getPkValue(), stored);
        return stored;
    }

    public static synchronized boolean delete(String entity, Object id) {
        return table(entity).remove(((Number) convertPlain("long", id)).longValue()) != null;
    }

    private static void assignIds(DynamicObject obj) {
        if ((Long) obj.getPkValue() == 0L) {
            obj.values().put("id", newId());
        }
        for (Map.Entry<String, Object> e : obj.values().entrySet()) {
            DynamicProperty p = obj.getDataEntityType().getProperty(e.getKey());
            if (e.getValue() instanceof DynamicObjectCollection && (p == null || !p.isMulRef())) {
                int seq = 1;
                for (DynamicObject row : (DynamicObjectCollection) e.getValue()) {
                    row.values().put("seq", seq++);
                    assignIds(row);
                }
            }
        }
    }

    /** Keeps references as ids, so that a stored row does not hold other rows. */
    private static void detach(DynamicObject obj) {
        for (Map.Entry<String, Object> e : obj.values().entrySet()) {
            DynamicProperty p = obj.getDataEntityType().getProperty(e.getKey());
            if (e.getValue() instanceof DynamicObject && p != null && p.isRef()) {
                e.setValue(((DynamicObject) e.getValue()).getPkValue());
            } else if (e.getValue() instanceof DynamicObjectCollection) {
                ((DynamicObjectCollection) e.getValue()).forEach(MemStore::detach);
            }
        }
    }

    /** A deep copy of a data object, as the given type. */
    public static DynamicObject copy(DynamicObject src, DynamicObjectType type) {
        DynamicObject copy = new DynamicObject(type);
        for (Map.Entry<String, Object> e : src.values().entrySet()) {
            Object value = e.getValue();
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = (DynamicObjectCollection) value;
                DynamicProperty p = type.getProperty(e.getKey());
                DynamicObjectType rowType = p != null && p.getEntryType() != null ? p.getEntryType() : rows.getDynamicObjectType();
                DynamicObjectCollection to = new DynamicObjectCollection(rowType, copy);
                for (DynamicObject row : rows) {
                    to.add(copy(row, rowType == null ? row.getDataEntityType() : rowType));
                }
                value = to;
            } else if (value instanceof DynamicObject) {
                value = copy((DynamicObject) value, ((DynamicObject) value).getDataEntityType());
            }
            if (type.getProperty(e.getKey()) == null) {
                type.addProperty(e.getKey(), kindOf(value), null);
            }
            copy.values().put(e.getKey(), value);
        }
        copy.getDataEntityState().setFromDatabase(src.getDataEntityState().getFromDatabase());
        return copy;
    }

    /** A data object of this type from its JSON form. */
    public static DynamicObject fromJson(DynamicObjectType type, JSONObject json) {
        DynamicObject obj = new DynamicObject(type);
        for (Map.Entry<String, Object> e : json.entrySet()) {
            DynamicProperty p = type.getProperty(e.getKey());
            Object value = e.getValue();
            if (p != null && (p.isEntry() || p.isMulRef()) && value instanceof JSONArray) {
                DynamicObjectCollection rows = new DynamicObjectCollection(p.getEntryType(), obj);
                for (Object item : (JSONArray) value) {
                    if (item instanceof JSONObject) {
                        rows.add(fromJson(p.getEntryType(), (JSONObject) item));
                    } else {
                        DynamicObject row = new DynamicObject(p.getEntryType());
                        row.values().put("fbasedataid", ((Number) item).longValue());
                        rows.add(row);
                    }
                }
                value = rows;
            } else if (p != null && p.isRef() && value instanceof JSONObject) {
                value = ((JSONObject) value).getLong("id");
            } else if (p == null) {
                p = type.addProperty(e.getKey(), kindOf(value), null);
            }
            obj.values().put(e.getKey(), p.isRef() || p.isEntry() || p.isMulRef() ? convertRefId(value) : convertPlain(p.getKind(), value));
        }
        obj.getDataEntityState().setFromDatabase(true);
        return obj;
    }

    private static Object convertRefId(Object value) {
        return value instanceof Number ? (Object) ((Number) value).longValue() : value;
    }

    /** The JSON form of a data object: references as ids, dates as text. */
    public static JSONObject toJson(DynamicObject obj) {
        JSONObject json = new JSONObject(true);
        for (Map.Entry<String, Object> e : obj.values().entrySet()) {
            json.put(e.getKey(), toJsonValue(e.getValue()));
        }
        return json;
    }

    private static Object toJsonValue(Object value) {
        if (value instanceof DynamicObjectCollection) {
            JSONArray rows = new JSONArray();
            for (DynamicObject row : (DynamicObjectCollection) value) {
                rows.add(row.values().size() == 1 && row.values().containsKey("fbasedataid")
                        ? toJsonValue(row.values().get("fbasedataid")) : toJson(row));
            }
            return rows;
        }
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Date) {
            return formatDate((Date) value);
        }
        if (value instanceof LocaleString) {
            return value.toString();
        }
        return value;
    }

    public static String kindOf(Object value) {
        if (value instanceof DynamicObjectCollection) {
            return "entry";
        } else if (value instanceof Date) {
            return "datetime";
        } else if (value instanceof Boolean) {
            return "boolean";
        } else if (value instanceof BigDecimal || value instanceof Double || value instanceof Float) {
            return "decimal";
        } else if (value instanceof Integer) {
            return "int";
        } else if (value instanceof Long) {
            return "long";
        }
        return "object";
    }

    public static Object defaultValue(String kind) {
        switch (kind) {
            case "long":
                return 0L;
            case "int":
                return 0;
            case "decimal":
                return BigDecimal.ZERO;
            case "boolean":
                return Boolean.FALSE;
            case "text":
                return "";
            default:
                return null;
        }
    }

    /** A value set on a field, in the form that the field's kind holds. */
    public static Object convert(DynamicProperty p, Object value) {
        if (p.isRef()) {
            if (value instanceof String) {
                return ((String) value).isEmpty() ? null : Long.valueOf((String) value);
            }
            return convertRefId(value);
        }
        if (p.isEntry() || p.isMulRef()) {
            return value;
        }
        return convertPlain(p.getKind(), value);
    }

    private static Object convertPlain(String kind, Object value) {
        if (value == null || value instanceof DynamicObject || value instanceof DynamicObjectCollection) {
            return value;
        }
        switch (kind) {
            case "long":
                return value instanceof Number ? (Object) ((Number) value).longValue()
                        : value.toString().isEmpty() ? 0L : Long.valueOf(value.toString());
            case "int":
                return value instanceof Number ? (Object) ((Number) value).intValue()
                        : value.toString().isEmpty() ? 0 : Integer.valueOf(value.toString());
            case "decimal":
                return value instanceof BigDecimal ? value : new BigDecimal(value.toString());
            case "boolean":
                return value instanceof Boolean ? value : "1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString());
            case "date":
            case "datetime":
                return value instanceof String ? parseDate((String) value)
                        : value instanceof Number ? new Date(((Number) value).longValue()) : value;
            case "text":
                return value instanceof LocaleString ? value : value.toString();
            default:
                return value;
        }
    }

    public static Date parseDate(String text) {
        String t = text.trim();
        if (t.isEmpty()) {
            return null;
        }
        String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};
        for (String pattern : patterns) {
            if (t.length() == pattern.length()) {
                try {
                    return new SimpleDateFormat(pattern).parse(t);
                } catch (ParseException e) {
                    // next pattern
                }
            }
        }
        throw new IllegalArgumentException("not a date: " + text);
    }

    public static String formatDate(Date date) {
        String text = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
        return text.endsWith(" 00:00:00") ? text.substring(0, 10) : text;
    }

    /** The values of an "in" filter or a list of ids, as a collection. */
    public static Collection<?> asCollection(Object value) {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        List<Object> list = new ArrayList<>();
        if (value != null && value.getClass().isArray()) {
            for (int i = 0; i < java.lang.reflect.Array.getLength(value); i++) {
                list.add(java.lang.reflect.Array.get(value, i));
            }
        } else if (value != null) {
            list.add(value);
        }
        return list;
    }
}
