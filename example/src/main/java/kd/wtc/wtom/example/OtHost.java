package kd.wtc.wtom.example;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.serializer.ValueFilter;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.MemStore;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.FormRuntime;
import kd.bos.mvc.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;

/**
 * 宿主运行器：按脚本一行一个动作，通过替身平台调用插件与服务，并打印平台会显示的内容。
 * 动作 keep NAME TARGET method ARG... 同 call，但不打印，而把返回值记为 NAME，供后面的动作使用。
 * 用法：OtHost SCRIPT（数据文件由系统属性 kd.data 指定）。
 */
public class OtHost {

    private static final String BILL_ENTITY = "wtom_overtimeapplybill";

    /**
     * Values made by new and saved by keep, under the name the script gives. convert looks here
     * before any other argument form, so a name shadows a literal with the same spelling, such as
     * null or a number.
     */
    private final Map<String, Object> names = new HashMap<>(16);

    /** The form the user works on: the last one opened. */
    private FormView view;

    /**
     * Show parameters already opened by open or list. A false result from add stops a shown
     * parameter from being opened twice; the later call then opens the form by id instead.
     */
    private final Set<FormShowParameter> opened = new HashSet<>();

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: OtHost SCRIPT");
            // Exit code 2 means the script path is missing.
            System.exit(2);
        }
        OtHost host = new OtHost();
        // Lines run in file order. Any exception other than InvocationTargetException leaves main
        // and ends the whole run.
        for (String line : Files.readAllLines(Paths.get(args[0]), StandardCharsets.UTF_8)) {
            host.run(line);
        }
    }

    /** Runs one script line and prints what it gave. */
    public void run(String line) throws Exception {
        String text = line.trim();
        // Blank lines and lines starting with # are skipped without an echo.
        if (text.isEmpty() || text.startsWith("#")) {
            return;
        }
        System.out.println("> " + text);
        // Token 0 is the action. A missing later token throws IndexOutOfBoundsException, which
        // ends the run.
        List<String> tokens = tokenize(text);
        String action = tokens.get(0);
        try {
            switch (action) {
                case "user":
                    // The one token is both the user id (parsed as long) and the user name, and
                    // the org is 0; for example "user 1001" gives id 1001 and name "1001".
                    RequestContext.set(Long.parseLong(tokens.get(1)), tokens.get(1), 0L);
                    break;
                case "new":
                    // new NAME CLASS ARG...: the first public constructor whose parameters all
                    // convert is used.
                    names.put(tokens.get(1), construct(Class.forName(tokens.get(2)), tokens.subList(3, tokens.size())));
                    break;
                case "call":
                    // A void method returns null, which prints as null.
                    System.out.println(toJson(call(tokens.get(1), tokens.get(2), tokens.subList(3, tokens.size()))));
                    break;
                case "keep":
                    names.put(tokens.get(1), call(tokens.get(2), tokens.get(3), tokens.subList(4, tokens.size())));
                    break;
                case "print":
                    // "print" alone prints the model of the current form (when there is one) and
                    // then the bill table. "print model" prints only the model. "print ENTITY"
                    // prints only that entity's table.
                    if (view != null && (tokens.size() == 1 || "model".equals(tokens.get(1)))) {
                        System.out.println("model: " + toJson(view.getModel().getDataEntity(true)));
                    }
                    if (tokens.size() == 1 || !"model".equals(tokens.get(1))) {
                        print(tokens.size() > 1 ? tokens.get(1) : BILL_ENTITY);
                    }
                    break;
                case "open":
                    // Plug-in class names are joined by commas with no blanks, and the bill id is
                    // optional.
                    open(tokens.get(1), Arrays.asList(tokens.get(2).split(",")), tokens.size() > 3 ? Long.valueOf(tokens.get(3)) : null);
                    break;
                case "list":
                    list(tokens.get(1), Arrays.asList(tokens.get(2).split(",")));
                    break;
                case "select":
                    ((ListView) view).select(tokens.subList(1, tokens.size()).stream().map(Long::valueOf).toArray());
                    break;
                case "link":
                    ((ListView) view).hyperLinkClick(tokens.get(1), Integer.parseInt(tokens.get(2)));
                    break;
                case "search":
                    search(tokens.get(1), (Date) value(tokens.get(2)), (Date) value(tokens.get(3)));
                    break;
                case "export":
                    ((ListView) view).export(tokens.get(1));
                    break;
                case "import":
                    // Token 3 is a JSON array of rows and token 4 a JSON map of maps. The optional
                    // token 5 is an integer array, passed before the map; null is passed when it
                    // is absent.
                    System.out.println(toJson(FormRuntime.importBills(tokens.get(1), tokens.get(2),
                            JSON.parseArray(tokens.get(3), JSONObject.class),
                            tokens.size() > 5 ? JSON.parseArray(tokens.get(5), Integer.class) : null,
                            JSON.parseObject(tokens.get(4), new TypeReference<Map<String, Map<String, String>>>() { }))));
                    break;
                case "set":
                    // Without a row token the row is -1, which set treats as the header or current
                    // row.
                    view.set(tokens.get(1), value(tokens.get(2)), tokens.size() > 3 ? Integer.parseInt(tokens.get(3)) : -1);
                    break;
                case "newrow":
                    view.newRow(tokens.get(1));
                    break;
                case "op":
                    view.operate(tokens.get(1));
                    break;
                case "page":
                    view = page(tokens.get(1));
                    break;
                case "close":
                    FormRuntime.guard(view, view::close);
                    break;
                case "click":
                    view.click(tokens.get(1));
                    break;
                case "f7":
                    view.f7(tokens.get(1));
                    break;
                case "row":
                    view.clickRow(tokens.get(1), Integer.parseInt(tokens.get(2)));
                    break;
                case "event":
                    view.customEvent(tokens.get(1), tokens.get(2), tokens.size() > 3 ? tokens.get(3) : null);
                    break;
                case "answer":
                    FormRuntime.answer(tokens.get(1), MessageBoxResult.valueOf(tokens.get(2)));
                    break;
                case "closed":
                    FormRuntime.closed(tokens.get(1), value(tokens.get(2)));
                    break;
                default:
                    throw new IllegalArgumentException("unknown action " + action);
            }
        } catch (java.lang.reflect.InvocationTargetException e) {
            System.out.println("error: " + e.getCause());
        }
        // When the current form has closed and the form that showed it is still open, that form
        // becomes current. Otherwise view keeps the closed form.
        if (view != null && view.isClosed() && FormRuntime.view(view.getFormShowParameter().getParentPageId()) != null) {
            // the user is back on the form that showed the closed one
            view = FormRuntime.view(view.getFormShowParameter().getParentPageId());
        }
        // The platform's output for this line is printed indented under its echo.
        for (String shown : FormRuntime.takeShown()) {
            System.out.println("  " + shown);
        }
    }

    /**
     * Opens a form: the one that the last form showed, when it has this form id and no bill is named;
     * else the store's bill with this id, or a new bill.
     */
    private void open(String formId, List<String> plugins, Long billId) {
        List<FormShowParameter> shownForms = FormRuntime.shownForms();
        FormShowParameter last = shownForms.isEmpty() ? null : shownForms.get(shownForms.size() - 1);
        // The shown parameter is reused only when no bill id is given, the form id matches, and it
        // was not opened before. For example, after a plug-in shows form X, "open X P" opens that
        // parameter with its settings; a second "open X P" opens a fresh X by id.
        if (billId == null && last != null && formId.equals(last.getFormId()) && opened.add(last)) {
            view = FormRuntime.open(last, plugins);
        } else {
            view = FormRuntime.open(formId, plugins, billId);
        }
    }

    /** The latest open form with this form id (e.g. a sub-page shown in the bill form). */
    private static FormView page(String formId) {
        FormView found = null;
        // The loop keeps the last match, so the form latest in FormRuntime.views() order wins.
        for (FormView open : FormRuntime.views()) {
            if (formId.equals(open.getFormShowParameter().getFormId())) {
                found = open;
            }
        }
        if (found == null) {
            throw new IllegalArgumentException("no open form " + formId);
        }
        return found;
    }

    /**
     * Opens a list: the latest list of this bill form that a form showed and that is not open yet
     * (with these plug-ins), else the bill form's list; then its first page loads.
     */
    private void list(String billFormId, List<String> plugins) {
        List<FormShowParameter> shownForms = FormRuntime.shownForms();
        // Shown forms are walked from newest to oldest, so the most recent unopened list of this
        // bill form is taken.
        for (int i = shownForms.size() - 1; i >= 0; i--) {
            FormShowParameter shown = shownForms.get(i);
            if (shown instanceof ListShowParameter && billFormId.equals(((ListShowParameter) shown).getBillFormId())
                    && opened.add(shown)) {
                view = FormRuntime.open(shown, plugins);
                // Only a shown list is refreshed here; a list opened through openList is not.
                if (view != null) {
                    ((ListView) view).refresh();
                }
                return;
            }
        }
        view = FormRuntime.openList(billFormId, plugins);
    }

    /**
     * The user searches the open list with a date field of the common filter from one day to another:
     * the panel makes "field >= from and field < the day after to".
     */
    private void search(String field, Date from, Date to) {
        Map<String, List<Object>> common = new HashMap<>(4);
        common.put("FieldName", new ArrayList<>(Arrays.asList(field)));
        common.put("Compare", new ArrayList<>(Arrays.asList("BETWEEN")));
        // The panel keeps both days as formatted text, while the query filter below works on Date
        // values.
        common.put("Value", new ArrayList<>(Arrays.asList(MemStore.formatDate(from), MemStore.formatDate(to))));
        Calendar after = Calendar.getInstance();
        after.setTime(to);
        // The upper bound is the day after to, with an exclusive comparison. When to is a midnight
        // date parsed from yyyy-MM-dd, its whole day is included.
        after.add(Calendar.DATE, 1);
        QFilter filter = new QFilter(field, ">=", from).and(new QFilter(field, "<", after.getTime()));
        ((ListView) view).search(new HashMap<>(4), common, new ArrayList<>(Arrays.asList(filter)));
    }

    /** A value the user enters: JSON, a date, list rows picked ({@code rows:ID,ID}), or plain text. */
    private static Object value(String text) {
        if (text.startsWith("rows:")) {
            ListSelectedRowCollection rows = new ListSelectedRowCollection();
            // Each id in "rows:1,2" becomes one selected row with that primary key; blanks around
            // ids are trimmed.
            for (String id : text.substring(5).split(",")) {
                rows.add(new ListSelectedRow(Long.valueOf(id.trim()), null));
            }
            return rows;
        }
        // Text goes through JSON only when it looks like JSON: it starts with a quote, digit,
        // minus sign or bracket, or is true or false. "null" gives null, and other text stays a
        // String.
        Object value = "null".equals(text) ? null : text.startsWith("\"") || Character.isDigit(text.charAt(0))
                || text.startsWith("-") || text.startsWith("[") || text.startsWith("{") || "true".equals(text)
                || "false".equals(text) ? JSON.parse(text) : text;
        // A quoted date or date-time such as "yyyy-MM-dd HH:mm" comes out of JSON as a String and
        // becomes a Date here.
        if (value instanceof String && ((String) value).matches("\\d{4}-\\d{2}-\\d{2}( \\d{2}:\\d{2}(:\\d{2})?)?")) {
            return MemStore.parseDate((String) value);
        }
        if (value instanceof Integer) {
            // fastjson gives Integer for small whole numbers; they are widened to Long, so "42"
            // becomes 42L.
            return ((Integer) value).longValue();
        }
        return value;
    }

    private void print(String entity) {
        // Prints each stored row of the entity, in the iteration order of MemStore.table's values.
        for (DynamicObject row : MemStore.table(entity).values()) {
            System.out.println(toJson(row));
        }
    }

    private Object construct(Class<?> type, List<String> args) throws Exception {
        // getConstructors returns no fixed order, so with overloads of the same arity the one
        // tried first is not defined.
        for (Constructor<?> ctor : type.getConstructors()) {
            Object[] values = convertAll(ctor, args);
            if (values != null) {
                return ctor.newInstance(values);
            }
        }
        throw new IllegalArgumentException("no constructor of " + type.getName() + " takes " + args);
    }

    private Object call(String target, String methodName, List<String> args) throws Exception {
        Object obj = names.get(target);
        // A saved name takes precedence over a class name. A name saved as null falls through to
        // Class.forName with that text.
        Class<?> type = obj != null ? obj.getClass() : Class.forName(target);
        // getMethods includes inherited public methods. An overload whose arguments do not convert
        // is skipped, and the next one with the same name is tried.
        for (Method method : type.getMethods()) {
            if (!method.getName().equals(methodName)) {
                continue;
            }
            Object[] values = convertAll(method, args);
            if (values == null) {
                continue;
            }
            Object self = obj;
            if (self == null && !Modifier.isStatic(method.getModifiers())) {
                // An instance method named through a class gets a new object from the public
                // no-argument constructor on every call, so no state carries over between lines.
                self = type.getConstructor().newInstance();
            }
            return method.invoke(self, values);
        }
        throw new IllegalArgumentException("no method " + methodName + " of " + type.getName() + " takes " + args);
    }

    /** The arguments converted to the parameters' types, or null when they do not fit. */
    private Object[] convertAll(Executable executable, List<String> args) {
        // Generic parameter types let JSON arguments become typed elements, such as List<Long>.
        Type[] types = executable.getGenericParameterTypes();
        if (types.length != args.size()) {
            return null;
        }
        Object[] values = new Object[types.length];
        try {
            for (int i = 0; i < types.length; i++) {
                values[i] = convert(args.get(i), types[i]);
            }
        } catch (RuntimeException e) {
            return null;
        }
        return values;
    }

    private Object convert(String arg, Type type) {
        // Type variables, wildcards and generic arrays fall back to Object.
        Class<?> raw = type instanceof ParameterizedType ? (Class<?>) ((ParameterizedType) type).getRawType()
                : type instanceof Class ? (Class<?>) type : Object.class;
        if (names.containsKey(arg)) {
            Object named = names.get(arg);
            if (named != null && !raw.isInstance(named)) {
                throw new IllegalArgumentException(arg + " is not a " + raw.getName());
            }
            return named;
        }
        if (arg.startsWith("bill:")) {
            // The bill is looked up in the overtime bill table; its type is not checked against
            // the parameter.
            return MemStore.find(BILL_ENTITY, Long.valueOf(arg.substring(5)));
        }
        if (arg.startsWith("bills:")) {
            List<DynamicObject> bills = new ArrayList<>();
            for (String id : arg.substring(6).split(",")) {
                bills.add(MemStore.find(BILL_ENTITY, Long.valueOf(id.trim())));
            }
            if (raw.isArray()) {
                // An array parameter gets a typed array, for example DynamicObject[] for
                // "bills:1,2"; any other parameter gets the List.
                return bills.toArray((Object[]) Array.newInstance(raw.getComponentType(), 0));
            }
            return bills;
        }
        if ("null".equals(arg)) {
            return null;
        }
        if (raw == Date.class) {
            // The argument is parsed as JSON first, so a quoted day is unwrapped before parseDate
            // reads it.
            return MemStore.parseDate(JSON.parse(arg).toString());
        }
        // Unquoted text goes to a String parameter as it is. Quoted text goes through JSON so the
        // quotes are removed.
        if (raw == String.class && !arg.startsWith("\"")) {
            return arg;
        }
        Object value = JSON.parseObject(arg, type);
        // Primitives, collections, maps and arrays take whatever fastjson made. Any other type
        // must match exactly, or the exception rejects this overload.
        if (value == null || raw.isPrimitive() || raw.isInstance(value) || Collection.class.isAssignableFrom(raw)
                || Map.class.isAssignableFrom(raw) || raw.isArray()) {
            return value;
        }
        throw new IllegalArgumentException(arg + " is not a " + raw.getName());
    }

    /**
     * This catches data objects and dates that fastjson finds as bean properties, which plain
     * never reaches because it only walks maps, collections and arrays.
     */
    private static final ValueFilter DATA_OBJECTS = (obj, name, value) -> {
        if (value instanceof DynamicObject) {
            return MemStore.toJson((DynamicObject) value);
        }
        if (value instanceof Date) {
            return MemStore.formatDate((Date) value);
        }
        return value;
    };

    static String toJson(Object value) {
        // Without this feature fastjson would write an object met twice as a "$ref" reference
        // instead of in full.
        return JSON.toJSONString(plain(value), DATA_OBJECTS, SerializerFeature.DisableCircularReferenceDetect);
    }

    /** Data objects as their JSON form and dates as text, also inside lists, arrays and map keys. */
    private static Object plain(Object value) {
        if (value instanceof DynamicObject) {
            return MemStore.toJson((DynamicObject) value);
        }
        if (value instanceof Date) {
            return MemStore.formatDate((Date) value);
        }
        if (value instanceof Map) {
            // A LinkedHashMap keeps the source map's order. Keys are converted too, so a data
            // object or date used as a key is written in its plain form.
            Map<Object, Object> map = new java.util.LinkedHashMap<>();
            ((Map<?, ?>) value).forEach((k, v) -> map.put(plain(k), plain(v)));
            return map;
        }
        // Object arrays and collections become lists of plain items. Primitive arrays are left for
        // fastjson to write.
        if (value instanceof Collection || value != null && value.getClass().isArray() && !value.getClass().getComponentType().isPrimitive()) {
            List<Object> list = new ArrayList<>();
            for (Object item : MemStore.asCollection(value)) {
                list.add(plain(item));
            }
            return list;
        }
        return value;
    }

    /** Splits a line on blanks outside quotes and brackets. */
    static List<String> tokenize(String line) {
        List<String> tokens = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        // depth counts brackets outside quotes, so JSON with blanks stays one token. Quote
        // characters stay in the token; for example, {"a": 1} "b c" gives the tokens {"a": 1} and
        // "b c".
        int depth = 0;
        boolean quoted = false;
        for (char c : line.toCharArray()) {
            if (c == '"') {
                quoted = !quoted;
            } else if (!quoted && (c == '[' || c == '{')) {
                depth++;
            } else if (!quoted && (c == ']' || c == '}')) {
                depth--;
            }
            if (Character.isWhitespace(c) && !quoted && depth == 0) {
                if (current.length() > 0) {
                    tokens.add(current.toString());
                    current.setLength(0);
                }
            } else {
                current.append(c);
            }
        }
        // The last token has no trailing blank, so it is added here.
        if (current.length() > 0) {
            tokens.add(current.toString());
        }
        return tokens;
    }
}
