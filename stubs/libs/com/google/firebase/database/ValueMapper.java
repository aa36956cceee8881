// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), which is not
// served here. Maps objects to the stored form (maps, lists, String, Boolean, Long, Double) and back,
// as the real client's class mapper does for public fields.
package com.google.firebase.database;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class ValueMapper {
    private ValueMapper() {
    }

    static Object toStored(Object value, long now) {
        if (value == null) return null;
        if (value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Character) return String.valueOf(value);
        if (value instanceof Float || value instanceof Double) return ((Number) value).doubleValue();
        if (value instanceof Number) return ((Number) value).longValue();
        if (value instanceof Enum) return ((Enum<?>) value).name();
        if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            if (map.size() == 1 && "timestamp".equals(map.get(".sv"))) return now;
            TreeMap<String, Object> stored = new TreeMap<>();
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                Object child = toStored(entry.getValue(), now);
                if (child != null) stored.put(String.valueOf(entry.getKey()), child);
            }
            return stored.isEmpty() ? null : stored;
        }
        if (value instanceof Collection || value.getClass().isArray()) {
            List<Object> stored = new ArrayList<>();
            if (value instanceof Collection) {
                for (Object item : (Collection<?>) value) stored.add(toStored(item, now));
            } else {
                for (int i = 0; i < Array.getLength(value); i++) stored.add(toStored(Array.get(value, i), now));
            }
            return stored;
        }
        TreeMap<String, Object> stored = new TreeMap<>();
        // Only public fields are read, while the library's mapper also reads public getters, so a
        // property exposed only through a getter is not stored here.
        for (Field field : value.getClass().getFields()) {
            if (!isMapped(field)) continue;
            try {
                Object child = toStored(field.get(value), now);
                if (child != null) stored.put(field.getName(), child);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return stored;
    }

    /** A deep copy of a stored value, so a snapshot keeps the state of its moment. */
    static Object copy(Object stored) {
        if (stored instanceof Map) {
            TreeMap<String, Object> copy = new TreeMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) stored).entrySet()) copy.put(String.valueOf(entry.getKey()), copy(entry.getValue()));
            return copy;
        }
        if (stored instanceof List) {
            List<Object> copy = new ArrayList<>();
            for (Object item : (List<?>) stored) copy.add(copy(item));
            return copy;
        }
        return stored;
    }

    private static boolean isMapped(Field field) {
        int modifiers = field.getModifiers();
        return !Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)
                && field.getAnnotation(Exclude.class) == null;
    }

    @SuppressWarnings("unchecked")
    static <T> T fromStored(Object stored, Class<T> type) {
        if (stored == null) return null;
        return (T) convert(stored, type);
    }

    private static Object convert(Object stored, Class<?> type) {
        if (stored == null) {
            if (type.isPrimitive()) {
                throw new DatabaseException("Can't convert null to " + type.getName());
            }
            return null;
        }
        if (type == Object.class) return stored;
        if (type == String.class) {
            if (stored instanceof String) return stored;
            throw new DatabaseException("Failed to convert value of type " + stored.getClass().getName() + " to String");
        }
        if (type == boolean.class || type == Boolean.class) {
            if (stored instanceof Boolean) return stored;
            throw new DatabaseException("Failed to convert value of type " + stored.getClass().getName() + " to boolean");
        }
        if (stored instanceof Number) {
            Number number = (Number) stored;
            // Out-of-range numbers wrap silently: 3000000000 read as an int gives -1294967296,
            // whereas the library throws a DatabaseException for a value outside the 32-bit range.
            if (type == int.class || type == Integer.class) return number.intValue();
            if (type == long.class || type == Long.class) return number.longValue();
            if (type == double.class || type == Double.class) return number.doubleValue();
            if (type == float.class || type == Float.class) return number.floatValue();
            if (type == short.class || type == Short.class) return number.shortValue();
            if (type == byte.class || type == Byte.class) return number.byteValue();
        }
        if (type.isEnum() && stored instanceof String) {
            for (Object constant : type.getEnumConstants()) {
                if (((Enum<?>) constant).name().equals(stored)) return constant;
            }
        }
        if (type.isInstance(stored)) return stored;
        if (stored instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) stored;
            Object bean;
            try {
                Constructor<?> constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                bean = constructor.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new DatabaseException("Class " + type.getName() + " does not define a no-argument constructor.");
            }
            // Only public fields are filled, with no setters, and stored properties that match no
            // field are skipped without the warning the library logs when the class lacks
            // @IgnoreExtraProperties.
            for (Field field : type.getFields()) {
                if (!isMapped(field) || Modifier.isFinal(field.getModifiers()) || !map.containsKey(field.getName())) continue;
                try {
                    field.set(bean, convert(map.get(field.getName()), field.getType()));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
            return bean;
        }
        throw new DatabaseException("Failed to convert value of type " + stored.getClass().getName() + " to " + type.getName());
    }
}
