// Stand-in for the Cosmic platform: JSON text to and from objects, on fastjson.
package kd.bos.login.actions;

import java.lang.reflect.Modifier;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSON;

public class SerializationUtils {
    public static String toJsonString(Object obj) {
        if (obj == null) {
            return null;
        }
        return JSON.toJSONString(obj);
    }

    // Maps and lists come back as HashMap and ArrayList all the way down, whole numbers as Integer or Long.
    @SuppressWarnings("unchecked")
    public static <T> T fromJsonString(String json, Class<T> cls) {
        if (json == null || cls == null || json.trim().isEmpty()) {
            return null;
        }
        if (cls == Object.class || Map.class.isAssignableFrom(cls) || Collection.class.isAssignableFrom(cls)) {
            return (T) adapt(plain(JSON.parse(json)), cls);
        }
        return JSON.parseObject(json, cls);
    }

    private static Object plain(Object value) {
        if (value instanceof Map) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                map.put(e.getKey() == null ? null : String.valueOf(e.getKey()), plain(e.getValue()));
            }
            return map;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) {
                list.add(plain(item));
            }
            return list;
        }
        if (value instanceof Byte || value instanceof Short) {
            return ((Number) value).intValue();
        }
        if (value instanceof Long || value instanceof BigInteger) {
            Number n = (Number) value;
            if (value instanceof BigInteger && ((BigInteger) value).bitLength() >= 64) {
                return value;
            }
            long l = n.longValue();
            if (l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE) {
                return (int) l;
            }
            return l;
        }
        return value;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object adapt(Object value, Class<?> cls) {
        if (value == null || cls.isInstance(value)) {
            return value;
        }
        try {
            if (value instanceof Map && Map.class.isAssignableFrom(cls) && isConcrete(cls)) {
                Map map = (Map) cls.getDeclaredConstructor().newInstance();
                map.putAll((Map) value);
                return map;
            }
            if (value instanceof List && Collection.class.isAssignableFrom(cls)) {
                Collection collection;
                if (isConcrete(cls)) {
                    collection = (Collection) cls.getDeclaredConstructor().newInstance();
                } else if (cls.isAssignableFrom(LinkedHashSet.class) && Set.class.isAssignableFrom(cls)) {
                    collection = new LinkedHashSet();
                } else {
                    throw new IllegalArgumentException("Cannot read JSON into " + cls.getName());
                }
                collection.addAll((List) value);
                return collection;
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot read JSON into " + cls.getName(), e);
        }
        throw new IllegalArgumentException("JSON " + (value instanceof Map ? "object" : value instanceof List
                ? "array" : value.getClass().getSimpleName()) + " cannot be read as " + cls.getName());
    }

    private static boolean isConcrete(Class<?> cls) {
        return !cls.isInterface() && !Modifier.isAbstract(cls.getModifiers());
    }
}
