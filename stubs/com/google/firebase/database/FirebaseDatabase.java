// Stand-in for Firebase Realtime Database's FirebaseDatabase: one in-memory JSON tree (nested maps) for the JVM.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    /** The root node. Children are String/Long/Double/Boolean leaves or TreeMaps; empty maps are never kept. */
    private static final Map<String, Object> TREE = new TreeMap<>();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(split(path, new ArrayList<String>()));
    }

    /** Appends the non-empty segments of a slash-separated path to {@code into}. */
    static List<String> split(String path, List<String> into) {
        if (path != null) {
            for (String segment : path.split("/")) {
                if (!segment.isEmpty()) {
                    into.add(segment);
                }
            }
        }
        return into;
    }

    /** A copy of the node at {@code path}, or null when there is none. */
    static Object read(List<String> path) {
        synchronized (TREE) {
            Object node = TREE.isEmpty() ? null : TREE;
            for (String key : path) {
                if (!(node instanceof Map)) {
                    return null;
                }
                node = ((Map<?, ?>) node).get(key);
            }
            return copy(node);
        }
    }

    /** Sets each path to its value (null removes it) in one step; other nodes stay as they are. */
    static void write(Map<List<String>, Object> values) {
        Map<List<String>, Object> converted = new java.util.LinkedHashMap<>();
        for (Map.Entry<List<String>, Object> e : values.entrySet()) {
            converted.put(e.getKey(), convert(e.getValue()));
        }
        synchronized (TREE) {
            for (Map.Entry<List<String>, Object> e : converted.entrySet()) {
                List<String> path = e.getKey();
                Object value = e.getValue();
                if (path.isEmpty()) {
                    if (value != null && !(value instanceof Map)) {
                        throw new IllegalArgumentException("The root can only hold children");
                    }
                    TREE.clear();
                    if (value != null) {
                        TREE.putAll(asMap(value));
                    }
                } else {
                    put(TREE, path, 0, value);
                }
            }
        }
    }

    private static void put(Map<String, Object> map, List<String> path, int i, Object value) {
        String key = path.get(i);
        if (i == path.size() - 1) {
            if (value == null) {
                map.remove(key);
            } else {
                map.put(key, value);
            }
            return;
        }
        Object child = map.get(key);
        Map<String, Object> sub = child instanceof Map ? asMap(child) : new TreeMap<String, Object>();
        put(sub, path, i + 1, value);
        if (sub.isEmpty()) {
            map.remove(key);
        } else {
            map.put(key, sub);
        }
    }

    /** Turns a written value into what the tree stores; null means "no node". */
    private static Object convert(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float || value instanceof Double) {
            double d = ((Number) value).doubleValue();
            if (Double.isNaN(d) || Double.isInfinite(d)) {
                throw new IllegalArgumentException("Numbers must be finite: " + d);
            }
            // As with JSON, a whole number reads back as a Long.
            return d == Math.rint(d) && Math.abs(d) < 9.0e18 ? (Object) (long) d : (Object) d;
        }
        if (value instanceof Map) {
            Map<?, ?> in = (Map<?, ?>) value;
            if (in.size() == 1 && "timestamp".equals(in.get(".sv"))) {
                return System.currentTimeMillis();
            }
            Map<String, Object> out = new TreeMap<>();
            for (Map.Entry<?, ?> e : in.entrySet()) {
                if (!(e.getKey() instanceof String)) {
                    throw new IllegalArgumentException("Map keys must be Strings: " + e.getKey());
                }
                Object child = convert(e.getValue());
                if (child != null) {
                    out.put((String) e.getKey(), child);
                }
            }
            return out.isEmpty() ? null : out;
        }
        throw new IllegalArgumentException("Unsupported value type: " + value.getClass().getName());
    }

    /** A deep copy: a new HashMap for a subtree, the same object for a leaf. */
    static Object copy(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> out = new HashMap<>();
        for (Map.Entry<String, Object> e : asMap(node).entrySet()) {
            out.put(e.getKey(), copy(e.getValue()));
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> asMap(Object node) {
        return (Map<String, Object>) node;
    }
}
