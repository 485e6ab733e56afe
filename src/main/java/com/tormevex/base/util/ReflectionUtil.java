package com.tormevex.base.util;

import com.google.gson.Gson;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Fills record objects from the maps Gson makes of server JSON (numbers as Double, objects as Map,
 * arrays as List), and turns beans back into POST parameters. Values that do not fit a field are
 * skipped; nothing here throws on bad data.
 */
public class ReflectionUtil {

    private static final String DATAS = "datas";

    /**
     * Returns new instances of c filled from the list of maps under "datas"; an empty list when the
     * key is missing or is not a list.
     */
    public static List fillMapByReflect(Class c, Map map) {
        List<Object> list = new ArrayList<Object>();
        if (map == null || !(map.get(DATAS) instanceof List)) {
            return list;
        }
        for (Object item : (List) map.get(DATAS)) {
            // Non-map items and records that cannot be created are dropped, so the list may be
            // shorter than "datas".
            if (item instanceof Map) {
                Object obj = fillObjectByReflect(c, (Map) item);
                if (obj != null) {
                    list.add(obj);
                }
            }
        }
        return list;
    }

    /**
     * Same as the Map form for an org.json object: returns all its entries as plain values, with the
     * "datas" entry replaced by the list of filled instances of c.
     */
    public static Map<String, Object> fillMapByReflect(Class c, JSONObject json) {
        Map<String, Object> map = toMap(json);
        // The filled list replaces the raw maps under the same key, so callers read "datas" as
        // records.
        map.put(DATAS, fillMapByReflect(c, map));
        return map;
    }

    /** Returns a new instance of c filled from map, or null for a null map or an uncreatable class. */
    public static Object fillObjectByReflect(Class c, Map map) {
        if (map == null || c == null) {
            return null;
        }
        Object obj;
        try {
            // A record declared as an inner class of its DataMan takes the (unused) outer instance.
            boolean inner = c.isMemberClass() && !Modifier.isStatic(c.getModifiers());
            java.lang.reflect.Constructor<?> constructor = inner ? c.getDeclaredConstructor(c.getEnclosingClass()) : c.getDeclaredConstructor();
            constructor.setAccessible(true);
            // The cast passes one null argument rather than a null varargs array.
            obj = inner ? constructor.newInstance((Object) null) : constructor.newInstance();
        } catch (Exception e) {
            return null;
        }
        // Walks up the superclasses so inherited fields are filled too. A parent field with the
        // same name as a subclass field gets the same map value.
        for (Class k = c; k != null && k != Object.class; k = k.getSuperclass()) {
            for (Field field : k.getDeclaredFields()) {
                int mod = field.getModifiers();
                // Static and final fields are never set. Synthetic fields are also skipped, such
                // as an inner class's outer-instance reference.
                if (Modifier.isStatic(mod) || Modifier.isFinal(mod) || field.isSynthetic()) {
                    continue;
                }
                Object raw = map.get(field.getName());
                // A missing key or a JSON null leaves the field at its constructor value.
                if (raw == null) {
                    continue;
                }
                try {
                    Object value = convert(raw, field.getType(), field.getGenericType());
                    // Null means the value did not fit, so the field keeps its earlier value.
                    if (value != null) {
                        field.setAccessible(true);
                        field.set(obj, value);
                    }
                } catch (Exception e) {
                    // a value that does not fit the field is left out
                }
            }
        }
        return obj;
    }

    /**
     * POST parameters from a bean's non-null fields or a map's non-null entries; empty for null or
     * a String.
     */
    public static List<NameValuePair> getPostUrlDataByReflect(Object data) {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        if (data == null || data instanceof String) {
            return pairs;
        }
        if (data instanceof Map) {
            for (Object o : ((Map) data).entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                if (entry.getKey() != null && entry.getValue() != null) {
                    pairs.add(new BasicNameValuePair(String.valueOf(entry.getKey()), String.valueOf(entry.getValue())));
                }
            }
            return pairs;
        }
        // Unlike filling, final fields are sent too. A subclass field and a parent field with the
        // same name both appear as pairs.
        for (Class k = data.getClass(); k != null && k != Object.class; k = k.getSuperclass()) {
            for (Field field : k.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    Object value = field.get(data);
                    if (value != null) {
                        pairs.add(new BasicNameValuePair(field.getName(), String.valueOf(value)));
                    }
                } catch (Exception e) {
                    // unreadable fields are not sent
                }
            }
        }
        return pairs;
    }

    /** Converts raw to type, or returns null when it does not fit. */
    private static Object convert(Object raw, Class<?> type, Type genericType) {
        if (type == String.class) {
            if (raw instanceof Map || raw instanceof List) {
                // Nested objects and arrays become their JSON text when the field is a String.
                return new Gson().toJson(raw);
            }
            // Gson reads every JSON number as Double, so 12 would otherwise be stored as "12.0".
            return raw instanceof Number ? numberToString((Number) raw) : String.valueOf(raw);
        }
        if (type == int.class || type == Integer.class) {
            Number n = toNumber(raw);
            // intValue truncates toward zero: a Double 3.9 gives 3.
            return n == null ? null : n.intValue();
        }
        if (type == long.class || type == Long.class) {
            // Strings are first parsed straight to long, because going through double loses digits
            // above 2^53, as in long ids.
            if (raw instanceof String) {
                try {
                    return Long.parseLong(((String) raw).trim());
                } catch (NumberFormatException e) {
                    // falls through to the decimal form, e.g. "12.0"
                }
            }
            Number n = toNumber(raw);
            return n == null ? null : n.longValue();
        }
        if (type == double.class || type == Double.class) {
            Number n = toNumber(raw);
            return n == null ? null : n.doubleValue();
        }
        if (type == float.class || type == Float.class) {
            Number n = toNumber(raw);
            return n == null ? null : n.floatValue();
        }
        if (type == boolean.class || type == Boolean.class) {
            if (raw instanceof Boolean) {
                return raw;
            }
            if (raw instanceof Number) {
                // Any non-zero number is true. Strings count only "true" (any case) or "1".
                return ((Number) raw).doubleValue() != 0;
            }
            String s = String.valueOf(raw).trim();
            return "true".equalsIgnoreCase(s) || "1".equals(s);
        }
        if (type == Date.class) {
            if (raw instanceof Date) {
                return raw;
            }
            Number n = toNumber(raw);
            // Numbers are taken as epoch milliseconds.
            return n == null ? null : new Date(n.longValue());
        }
        // List fields take only a JSON array; the element type comes from the field's generic
        // argument.
        if (List.class.isAssignableFrom(type) && raw instanceof List) {
            Class<?> itemType = null;
            Type itemGeneric = null;
            if (genericType instanceof ParameterizedType) {
                itemGeneric = ((ParameterizedType) genericType).getActualTypeArguments()[0];
                if (itemGeneric instanceof Class) {
                    itemType = (Class<?>) itemGeneric;
                } else if (itemGeneric instanceof ParameterizedType) {
                    itemType = (Class<?>) ((ParameterizedType) itemGeneric).getRawType();
                }
            }
            List<Object> list = new ArrayList<Object>();
            for (Object item : (List) raw) {
                Object value = item;
                // Without a usable element type (a raw List, a wildcard or List<Object>), items
                // are kept as Gson gave them.
                if (item != null && itemType != null && itemType != Object.class) {
                    value = convert(item, itemType, itemGeneric);
                }
                // Items that do not convert are dropped, but JSON nulls are kept, so positions can
                // shift against the source array.
                if (value != null || item == null) {
                    list.add(value);
                }
            }
            // This rejects fields typed as a List class that ArrayList is not, such as LinkedList.
            return type.isInstance(list) ? list : null;
        }
        // The value already has the field's type, e.g. a Map field or an Object field.
        if (type.isInstance(raw)) {
            return raw;
        }
        // Nested JSON objects fill nested record fields by recursion.
        if (raw instanceof Map && isRecord(type)) {
            return fillObjectByReflect(type, (Map) raw);
        }
        return null;
    }

    private static boolean isRecord(Class<?> type) {
        if (type.isPrimitive() || type.isArray() || type.isInterface() || type.isEnum()
                || Modifier.isAbstract(type.getModifiers())) {
            return false;
        }
        String name = type.getName();
        // Classes from the java, javax and android packages are never filled field by field.
        return !(name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("android."));
    }

    private static Number toNumber(Object raw) {
        if (raw instanceof Number) {
            return (Number) raw;
        }
        if (raw instanceof String) {
            try {
                // Strings are always parsed as double, so "12" and "12.5" both work; callers
                // narrow the result.
                return Double.parseDouble(((String) raw).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    /** Whole numbers print without a trailing ".0", so 12.0 gives "12". */
    private static String numberToString(Number n) {
        if (n instanceof Double || n instanceof Float) {
            double d = n.doubleValue();
            // Only whole values inside the long range take the integer form; 9.0E18 stays under
            // Long.MAX_VALUE (about 9.22E18). NaN fails the rint test.
            if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 9.0E18) {
                return Long.toString((long) d);
            }
        }
        return n.toString();
    }

    private static Map<String, Object> toMap(JSONObject json) {
        Map<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toPlain(json.opt(key)));
        }
        return map;
    }

    private static Object toPlain(Object value) {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toPlain(array.opt(i)));
            }
            return list;
        }
        // org.json marks JSON null with JSONObject.NULL; it becomes a real null, so the field is
        // skipped.
        return value == JSONObject.NULL ? null : value;
    }
}
