package com.transsion.updater;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Minimal JSON-to-object mapper. Uses Gson through reflection when it is on the classpath,
 * otherwise uses org.json with setter calls.
 */
public class JsonMapper {

    // <editor-fold desc="Statics" defaultstate="collapsed">

    static final Class[] SUPPORTED_TYPES = {
            int.class,
            float.class,
            double.class,
            byte.class,
            long.class,
            Integer.class,
            Float.class,
            Double.class,
            Byte.class,
            Long.class,
            String.class
    };

    // </editor-fold>

    // <editor-fold desc="Private members" defaultstate="collapsed">

    private static int parserMode = 0; // 0-none, 1-internal, 2-Gson

    /**
     * Created once on first use in Gson mode and reused after that.
     */
    private static Object gsonInstance = null;

    // </editor-fold>

    // <editor-fold desc="Parser detection" defaultstate="collapsed">

    private static void tryDetermineParser() {
        // The parser is chosen on the first call and kept for the rest of the process.
        if (JsonMapper.parserMode == 0) {
            // try Gson first
            try {
                Class.forName("com.google.gson.Gson");

                // found the Gson
                JsonMapper.parserMode = 2;
            } catch (ClassNotFoundException cnfe) {
                // not found Gson, we use JSONObject
                JsonMapper.parserMode = 1;
            }
        }
    }

    // </editor-fold>

    // <editor-fold desc="Parser Routing Methods" defaultstate="collapsed">

    private static <T> T fromJsonObject(JSONObject object, Class<T> type) {
        // Each key becomes a setter name, e.g. "updateFreq" -> "setUpdateFreq". Only one-argument
        // setters declared on type itself are used, not inherited ones. Keys with no
        // setter are skipped, and an empty key throws.
        try {
            T ret = type.newInstance();
            Method[] methods = type.getMethods();

            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String accessor = "set" + key.substring(0, 1).toUpperCase() + key.substring(1, key.length());
                Method setter = null;
                for (Method m : methods) {
                    if (accessor.equals(m.getName()) && m.getParameterTypes().length == 1 && m.getDeclaringClass().equals(type)) {
                        setter = m;
                        break;
                    }
                }
                if (setter != null) {
                    // 找到setter
                    Object val = object.get(key);
                    // 需要进一步解析
                    if (val instanceof JSONObject) {
                        // Nested objects and arrays are built using the setter's parameter type.
                        val = fromJsonObject((JSONObject) val, setter.getParameterTypes()[0]);
                    } else if (val instanceof JSONArray) {
                        val = fromJsonArray((JSONArray) val, setter.getParameterTypes()[0]);
                    }

                    // 强制设置为可访问
                    setter.setAccessible(true);
                    try {
                        // A value that does not fit the parameter, such as a string for an int, is
                        // skipped and the field keeps its default.
                        setter.invoke(ret, fitNumber(val, setter.getParameterTypes()[0]));
                    } catch (IllegalArgumentException ignore) {
                        // ignore
                    }
                }
            }

            return ret;
        } catch (Throwable t) {
            // Rethrows the original exception unwrapped. The return is only there to satisfy the
            // compiler.
            rethrow(t);
            return null;
        }
    }

    /**
     * type must be an array class. Elements take its component type, and nested arrays recurse.
     */
    private static <T> T fromJsonArray(JSONArray array, Class<T> type) throws JSONException {
        Object ret = Array.newInstance(type.getComponentType(), array.length());

        for (int i = 0; i < array.length(); i++) {
            Object obj = array.get(i);
            if (obj instanceof JSONObject) {
                // 需要进一步解析
                Array.set(ret, i, fromJsonObject((JSONObject) obj, type.getComponentType()));
            } else if (obj instanceof JSONArray) {
                // 需要进一步解析
                Array.set(ret, i, fromJsonArray((JSONArray) obj, type.getComponentType()));
            } else {
                // 这是可能为基础类型
                Array.set(ret, i, fitNumber(obj, type.getComponentType()));
            }
        }

        return (T) ret;
    }

    /**
     * Returns null on any parse failure in either mode.
     */
    public static <T> T fromJson(String json, Class<T> type) {
        tryDetermineParser();
        switch (parserMode) {
            case 1: // Internal
            {
                try {
                    if (type.isArray()) {
                        // Array
                        JSONArray array = new JSONArray(json);
                        return fromJsonArray(array, type);
                    } else {
                        JSONObject obj = new JSONObject(json);
                        return fromJsonObject(obj, type);
                    }
                } catch (Exception e) {
                    return null; // 发生异常，直接返回空
                }
            }
            case 2: // Gson
            {
                try {
                    // Call Gson
                    Class cls = Class.forName("com.google.gson.Gson");
                    if (gsonInstance == null) {
                        // 只做一次Instance
                        gsonInstance = cls.newInstance();
                    }

                    // Called through reflection so the library builds without a Gson dependency.
                    Method method = cls.getMethod("fromJson", String.class, Class.class);
                    method.setAccessible(true);
                    return (T) method.invoke(gsonInstance, json, type);
                } catch (Exception e) {
                }
                return null;
            }
        }
        return null;
    }

    // </editor-fold>

    // <editor-fold desc="Utils" defaultstate="collapsed">

    private static <T extends Throwable> RuntimeException rethrow(Throwable exception) throws T {
        // The generic cast is erased, so checked exceptions pass through without being declared.
        throw (T) exception;
    }

    /**
     * org.json reads a number as an Integer, Long or Double, and reflection only widens primitives,
     * so a number is converted to the float, double, long or byte type that takes it. A decimal for
     * a whole-number type, or a value out of the type's range, is left as it is.
     */
    private static Object fitNumber(Object val, Class<?> type) {
        if (val instanceof Number) {
            Number number = (Number) val;
            if (type == float.class || type == Float.class) {
                return number.floatValue();
            } else if (type == double.class || type == Double.class) {
                return number.doubleValue();
            } else if (!(val instanceof Double) && (type == long.class || type == Long.class)) {
                return number.longValue();
            } else if (!(val instanceof Double) && (type == byte.class || type == Byte.class) && number.byteValue() == number.longValue()) {
                return number.byteValue();
            }
        }
        return val;
    }

    // </editor-fold>

}
