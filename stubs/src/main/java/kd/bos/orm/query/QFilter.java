// Stand-in for the Kingdee Cosmic platform class kd.bos.orm.query.QFilter, evaluated on data objects.
package kd.bos.orm.query;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.MemStore;

/**
 * A filter "property compare value", joined with others by and / or (each join changes this
 * filter and returns it). A dotted property reads through references; a property inside an
 * entry matches when one of its rows does.
 */
public class QFilter implements Serializable {
    private static final long serialVersionUID = 1L;
    private String property;
    private String cp;
    private Object value;
    private final List<QFilterNest> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter(String property, String cp) {
        this(property, cp, QEmptyValue.value);
    }

    public String getProperty() {
        return property;
    }

    public Object getValue() {
        return value;
    }

    public void __setProperty(String property) {
        this.property = property;
    }

    public void __setCP(String cp) {
        this.cp = cp.trim().toLowerCase();
    }

    public void __setValue(Object value) {
        this.value = value;
    }

    public void clearNests() {
        nests.clear();
    }

    public QFilter and(QFilter filter) {
        if (filter != null) {
            nests.add(new QFilterNest("and", filter));
        }
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        if (filter != null) {
            nests.add(new QFilterNest("or", filter));
        }
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /** The joined filters; with {@code deep} those of the joined filters too. */
    public List<QFilterNest> getNests(boolean deep) {
        List<QFilterNest> result = new ArrayList<>();
        for (QFilterNest nest : nests) {
            result.add(nest);
            if (deep) {
                result.addAll(nest.getFilter().getNests(true));
            }
        }
        return result;
    }

    public QFilter copy() {
        QFilter copy = new QFilter(property, cp, value);
        for (QFilterNest nest : nests) {
            copy.nests.add(new QFilterNest(nest.getOp(), nest.getFilter().copy()));
        }
        return copy;
    }

    /** Whether the data object matches this filter and its joins, taken in order. */
    public boolean test(DynamicObject obj) {
        boolean result = testSelf(obj);
        for (QFilterNest nest : nests) {
            if ("and".equals(nest.getOp())) {
                result = result && nest.getFilter().test(obj);
            } else {
                result = result || nest.getFilter().test(obj);
            }
        }
        return result;
    }

    private boolean testSelf(DynamicObject obj) {
        if (property.matches("-?\\d+")) {
            return compareOne(Long.valueOf(property));
        }
        return matchPath(obj, property);
    }

    private boolean matchPath(Object current, String path) {
        if (current instanceof DynamicObjectCollection) {
            DynamicObjectCollection rows = (DynamicObjectCollection) current;
            if (rows.isEmpty()) {
                return compareOne(null);
            }
            for (DynamicObject row : rows) {
                if (matchPath(row, path)) {
                    return true;
                }
            }
            return false;
        }
        if (!(current instanceof DynamicObject)) {
            return compareOne(null);
        }
        DynamicObject obj = (DynamicObject) current;
        int dot = path.indexOf('.');
        if (dot < 0) {
            Object v = obj.get(path);
            if (v instanceof DynamicObjectCollection) {
                return matchPath(v, "fbasedataid.id");
            }
            return compareOne(v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v);
        }
        String head = path.substring(0, dot);
        String rest = path.substring(dot + 1);
        Object raw = obj.values().get(head);
        if ("id".equals(rest) && (raw instanceof Number || raw == null && obj.getDataEntityType().getProperty(head) != null
                && obj.getDataEntityType().getProperty(head).isRef())) {
            return compareOne(raw);
        }
        return matchPath(obj.get(head), rest);
    }

    private boolean compareOne(Object left) {
        switch (cp) {
            case "=":
                return equalsValue(left, value);
            case "!=":
            case "<>":
                return !equalsValue(left, value);
            case ">":
                return compare(left, value) > 0;
            case ">=":
                return compare(left, value) >= 0;
            case "<":
                return compare(left, value) < 0 && left != null;
            case "<=":
                return compare(left, value) <= 0 && left != null;
            case "in":
                return inValues(left);
            case "not in":
                return !inValues(left);
            case "like":
                return left != null && like(left.toString(), String.valueOf(value));
            case "not like":
                return left == null || !like(left.toString(), String.valueOf(value));
            case "is null":
                return isEmpty(left);
            case "is not null":
                return !isEmpty(left);
            default:
                throw new IllegalArgumentException("unsupported compare type " + cp);
        }
    }

    private boolean inValues(Object left) {
        Collection<?> values = MemStore.asCollection(value);
        for (Object v : values) {
            if (equalsValue(left, v)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isEmpty(Object v) {
        return v == null || v instanceof String && ((String) v).trim().isEmpty()
                || v instanceof Number && ((Number) v).longValue() == 0L && !(v instanceof BigDecimal);
    }

    private static boolean like(String text, String pattern) {
        StringBuilder regex = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            if (c == '%') {
                regex.append(".*");
            } else if (c == '_') {
                regex.append('.');
            } else {
                regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        return Pattern.compile(regex.toString(), Pattern.DOTALL).matcher(text).matches();
    }

    private static boolean equalsValue(Object left, Object right) {
        if (right instanceof QEmptyValue) {
            return isEmpty(left);
        }
        if (left == null || right == null) {
            return left == null && right == null;
        }
        if (left instanceof DynamicObject) {
            left = ((DynamicObject) left).getPkValue();
        }
        if (right instanceof DynamicObject) {
            right = ((DynamicObject) right).getPkValue();
        }
        if (left instanceof Boolean || right instanceof Boolean) {
            return toBoolean(left) == toBoolean(right);
        }
        Integer c = compareValues(left, right);
        return c != null ? c == 0 : left.toString().equals(right.toString());
    }

    private static boolean toBoolean(Object v) {
        return v instanceof Boolean ? (Boolean) v : "1".equals(v.toString()) || "true".equalsIgnoreCase(v.toString());
    }

    private static int compare(Object left, Object right) {
        if (left == null) {
            return right == null ? 0 : -1;
        }
        Integer c = compareValues(left, right);
        return c != null ? c : left.toString().compareTo(String.valueOf(right));
    }

    private static Integer compareValues(Object left, Object right) {
        if (left instanceof Date || right instanceof Date) {
            Date l = toDate(left);
            Date r = toDate(right);
            return l == null || r == null ? null : l.compareTo(r);
        }
        if (left instanceof Number || right instanceof Number) {
            BigDecimal l = toDecimal(left);
            BigDecimal r = toDecimal(right);
            return l == null || r == null ? null : l.compareTo(r);
        }
        return null;
    }

    private static Date toDate(Object v) {
        if (v instanceof Date) {
            return (Date) v;
        }
        try {
            return v instanceof String ? MemStore.parseDate((String) v) : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static BigDecimal toDecimal(Object v) {
        try {
            return v instanceof BigDecimal ? (BigDecimal) v : new BigDecimal(v.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("(" + property + " " + cp + " " + value + ")");
        for (QFilterNest nest : nests) {
            text.append(' ').append(nest.getOp()).append(' ').append(nest.getFilter());
        }
        return text.toString();
    }

    /** A filter joined to another, with its join ("and" / "or"). */
    public static class QFilterNest implements Serializable {
        private static final long serialVersionUID = 1L;
        private final String op;
        private final QFilter filter;

        public QFilterNest(String op, QFilter filter) {
            this.op = op;
            this.filter = filter;
        }

        public String getOp() {
            return op;
        }

        public QFilter getFilter() {
            return filter;
        }
    }
}
