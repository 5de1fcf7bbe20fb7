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
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.alibaba.fastjson.serializer.SerializeFilter;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.serializer.ValueFilter;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.MemStore;

/**
 * 宿主运行器：按脚本一行一个动作，通过替身平台调用插件与服务，并打印平台会显示的内容。
 * 动作 keep NAME TARGET method ARG... 同 call，但不打印，而把返回值记为 NAME，供后面的动作使用。
 * 用法：OtHost SCRIPT（数据文件由系统属性 kd.data 指定）。
 */
public class OtHost {

    private static final String BILL_ENTITY = "wtom_overtimeapplybill";

    private final Map<String, Object> names = new HashMap<>(16);

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: OtHost SCRIPT");
            System.exit(2);
        }
        OtHost host = new OtHost();
        for (String line : Files.readAllLines(Paths.get(args[0]), StandardCharsets.UTF_8)) {
            host.run(line);
        }
    }

    /** Runs one script line and prints what it gave. */
    public void run(String line) throws Exception {
        String text = line.trim();
        if (text.isEmpty() || text.startsWith("#")) {
            return;
        }
        System.out.println("> " + text);
        List<String> tokens = tokenize(text);
        String action = tokens.get(0);
        try {
            switch (action) {
                case "user":
                    RequestContext.set(Long.parseLong(tokens.get(1)), tokens.get(1), 0L);
                    break;
                case "new":
                    names.put(tokens.get(1), construct(Class.forName(tokens.get(2)), tokens.subList(3, tokens.size())));
                    break;
                case "call":
                    System.out.println(toJson(call(tokens.get(1), tokens.get(2), tokens.subList(3, tokens.size()))));
                    break;
                case "keep":
                    names.put(tokens.get(1), call(tokens.get(2), tokens.get(3), tokens.subList(4, tokens.size())));
                    break;
                case "print":
                    print();
                    break;
                default:
                    throw new IllegalArgumentException("unknown action " + action);
            }
        } catch (java.lang.reflect.InvocationTargetException e) {
            System.out.println("error: " + e.getCause());
        }
    }

    private void print() {
        for (DynamicObject bill : MemStore.table(BILL_ENTITY).values()) {
            System.out.println(toJson(bill));
        }
    }

    private Object construct(Class<?> type, List<String> args) throws Exception {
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
        Class<?> type = obj != null ? obj.getClass() : Class.forName(target);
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
                self = type.getConstructor().newInstance();
            }
            return method.invoke(self, values);
        }
        throw new IllegalArgumentException("no method " + methodName + " of " + type.getName() + " takes " + args);
    }

    /** The arguments converted to the parameters' types, or null when they do not fit. */
    private Object[] convertAll(Executable executable, List<String> args) {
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
            return MemStore.find(BILL_ENTITY, Long.valueOf(arg.substring(5)));
        }
        if (arg.startsWith("bills:")) {
            List<DynamicObject> bills = new ArrayList<>();
            for (String id : arg.substring(6).split(",")) {
                bills.add(MemStore.find(BILL_ENTITY, Long.valueOf(id.trim())));
            }
            if (raw.isArray()) {
                return bills.toArray((Object[]) Array.newInstance(raw.getComponentType(), 0));
            }
            return bills;
        }
        if ("null".equals(arg)) {
            return null;
        }
        if (raw == Date.class) {
            return MemStore.parseDate(JSON.parse(arg).toString());
        }
        if (raw == String.class && !arg.startsWith("\"")) {
            return arg;
        }
        Object value = JSON.parseObject(arg, type);
        if (value == null || raw.isPrimitive() || raw.isInstance(value) || Collection.class.isAssignableFrom(raw)
                || Map.class.isAssignableFrom(raw) || raw.isArray()) {
            return value;
        }
        throw new IllegalArgumentException(arg + " is not a " + raw.getName());
    }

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
        if (value instanceof DynamicObject) {
            return MemStore.toJson((DynamicObject) value).toString();
        }
        return JSON.toJSONString(value, SerializeConfig.global, new SerializeFilter[]{DATA_OBJECTS}, "yyyy-MM-dd HH:mm:ss",
                JSON.DEFAULT_GENERATE_FEATURE, SerializerFeature.DisableCircularReferenceDetect);
    }

    /** Splits a line on blanks outside quotes and brackets. */
    static List<String> tokenize(String line) {
        List<String> tokens = new ArrayList<>();
        StringBuilder current = new StringBuilder();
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
        if (current.length() > 0) {
            tokens.add(current.toString());
        }
        return tokens;
    }
}
