// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), which is not
// served here: only the members the app calls. One in-memory database per process: values written
// through a DatabaseReference are kept in a tree of maps, and child listeners hear of every write
// below the node they listen to, on the main thread, as the real client delivers them.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    /** The root node; inner nodes are Maps sorted by key (push keys sort by time). */
    private final TreeMap<String, Object> root = new TreeMap<>();
    private final Map<String, List<ChildEventListener>> listeners = new HashMap<>();
    private Handler mainHandler;

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    // ---- used by DatabaseReference ----

    private static String pathKey(List<String> path) {
        return String.join("/", path);
    }

    @SuppressWarnings("unchecked")
    private Object read(List<String> path) {
        Object node = root;
        for (String segment : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<String, Object>) node).get(segment);
            if (node == null) return null;
        }
        return node;
    }

    /**
     * Stores an already mapped value (null removes it) and tells the listeners on each ancestor
     * whether their child on the way was added, changed or removed.
     */
    @SuppressWarnings("unchecked")
    void write(List<String> path, Object stored) {
        List<Runnable> events = new ArrayList<>();
        synchronized (this) {
            // What each ancestor's child looked like before the write.
            List<Boolean> existedBefore = new ArrayList<>();
            for (int depth = 0; depth < path.size(); depth++) {
                existedBefore.add(read(path.subList(0, depth + 1)) != null);
            }
            if (path.isEmpty()) {
                root.clear();
                // A value that is not a map empties the root and is not kept, unlike the real
                // database, which can hold a plain value at its root.
                if (stored instanceof Map) root.putAll((Map<String, Object>) stored);
            } else {
                Map<String, Object> node = root;
                for (int i = 0; i < path.size() - 1; i++) {
                    Object next = node.get(path.get(i));
                    if (!(next instanceof Map)) {
                        if (stored == null) { node = null; break; }
                        next = new TreeMap<String, Object>();
                        node.put(path.get(i), next);
                    }
                    node = (Map<String, Object>) next;
                }
                if (node != null) {
                    String last = path.get(path.size() - 1);
                    if (stored == null) node.remove(last); else node.put(last, stored);
                }
                if (stored == null) pruneEmpty(path);
            }
            // Only listeners on the written node's ancestors are told, so one on the written node
            // itself or below it hears nothing, unlike the real client, which raises events at
            // every listened location whose children changed.
            for (int depth = 0; depth < path.size(); depth++) {
                List<String> parent = path.subList(0, depth);
                List<ChildEventListener> targets = listeners.get(pathKey(parent));
                if (targets == null || targets.isEmpty()) continue;
                String key = path.get(depth);
                Object before = existedBefore.get(depth) ? Boolean.TRUE : null;
                Object after = read(path.subList(0, depth + 1));
                final DataSnapshot snapshot = new DataSnapshot(key, after);
                final String previous = previousKey(parent, key);
                for (final ChildEventListener listener : new ArrayList<>(targets)) {
                    if (before == null && after != null) {
                        events.add(() -> listener.onChildAdded(snapshot, previous));
                    } else if (before != null && after != null) {
                        events.add(() -> listener.onChildChanged(snapshot, previous));
                    } else if (before != null) {
                        // The removed snapshot holds null here, while the real client passes the
                        // data the child had before removal.
                        final DataSnapshot removed = new DataSnapshot(key, null);
                        events.add(() -> listener.onChildRemoved(removed));
                    }
                }
            }
        }
        deliver(events);
    }

    @SuppressWarnings("unchecked")
    private void pruneEmpty(List<String> path) {
        for (int depth = path.size() - 1; depth > 0; depth--) {
            Object node = read(path.subList(0, depth));
            if (node instanceof Map && ((Map<String, Object>) node).isEmpty()) {
                Object parent = read(path.subList(0, depth - 1));
                if (parent instanceof Map) ((Map<String, Object>) parent).remove(path.get(depth - 1));
            } else {
                return;
            }
        }
    }

    @SuppressWarnings("unchecked")
    private String previousKey(List<String> parent, String key) {
        Object node = read(parent);
        if (!(node instanceof TreeMap)) return null;
        // Keys are compared as plain strings, so "10" comes before "2", whereas Firebase orders
        // keys that are integers numerically ahead of other keys.
        return ((TreeMap<String, Object>) node).lowerKey(key);
    }

    /**
     * Registers the listener and, as the real client does, first reports every existing child as
     * added.
     */
    @SuppressWarnings("unchecked")
    void addChildEventListener(List<String> path, ChildEventListener listener) {
        List<Runnable> events = new ArrayList<>();
        synchronized (this) {
            String key = pathKey(path);
            List<ChildEventListener> targets = listeners.get(key);
            if (targets == null) {
                targets = new ArrayList<>();
                listeners.put(key, targets);
            }
            targets.add(listener);
            Object node = read(path);
            if (node instanceof Map) {
                String previous = null;
                for (Map.Entry<String, Object> child : new LinkedHashMap<>((Map<String, Object>) node).entrySet()) {
                    final DataSnapshot snapshot = new DataSnapshot(child.getKey(), child.getValue());
                    final String previousName = previous;
                    events.add(() -> listener.onChildAdded(snapshot, previousName));
                    previous = child.getKey();
                }
            }
        }
        deliver(events);
    }

    synchronized void removeEventListener(List<String> path, ChildEventListener listener) {
        List<ChildEventListener> targets = listeners.get(pathKey(path));
        if (targets != null) targets.remove(listener);
    }

    private void deliver(List<Runnable> events) {
        if (events.isEmpty()) return;
        synchronized (this) {
            if (mainHandler == null) mainHandler = new Handler(Looper.getMainLooper());
        }
        for (Runnable event : events) mainHandler.post(event);
    }
}
