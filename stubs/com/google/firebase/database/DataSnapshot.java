// Stand-in for the Firebase SDK that works on a local folder (see FirebaseDatabase).
package com.google.firebase.database;

import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    /**
     * The children of an object, in key order.
     */
    public Iterable<DataSnapshot> getChildren() {
        // Keys sort here as plain strings, so "10" comes before "2"; Firebase puts keys that parse
        // as integers first, in numeric order.
        TreeMap<String, DataSnapshot> children = new TreeMap<>();
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                children.put(key, new DataSnapshot(object.opt(key)));
            }
        }
        return new ArrayList<>(children.values());
    }

    /**
     * An object's keys are set through the class's setters (setName for "name"); keys with no
     * setter are left out.
     */
    public <T> T getValue(Class<T> type) {
        if (!(value instanceof JSONObject)) {
            return type.cast(value);
        }
        JSONObject object = (JSONObject) value;
        try {
            T result = type.getConstructor().newInstance();
            // Only setters are used here, while Firebase's mapper also fills public fields.
            for (Method method : type.getMethods()) {
                String name = method.getName();
                if (name.startsWith("set") && name.length() > 3 && method.getParameterCount() == 1) {
                    String key = Character.toLowerCase(name.charAt(3)) + name.substring(4);
                    if (object.has(key)) {
                        method.invoke(result, convert(object.get(key), method.getParameterTypes()[0]));
                    }
                }
            }
            return result;
        } catch (Exception e) {
            throw new IllegalArgumentException("Can't map onto " + type.getName(), e);
        }
    }

    private static Object convert(Object value, Class<?> type) {
        if (value == JSONObject.NULL) {
            return null;
        } else if (type == int.class || type == Integer.class) {
            return ((Number) value).intValue();
        } else if (type == long.class || type == Long.class) {
            return ((Number) value).longValue();
        } else if (type == double.class || type == Double.class) {
            return ((Number) value).doubleValue();
        }
        return value;
    }
}
