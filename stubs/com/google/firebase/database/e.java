// Stand-in for Firebase Realtime Database's reference to a path; values are kept in memory by path.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class e {

    private static final TreeMap<String, Object> values = new TreeMap<>();
    private static final Map<ValueEventListener, String> listeners = new HashMap<>();
    private final String path;

    e(String path) {
        this.path = path;
    }

    public e child(String child) {
        return new e(path.isEmpty() ? child : path + "/" + child);
    }

    public void setValue(Object value) {
        values.put(path, value);
        for (Map.Entry<ValueEventListener, String> listener : listeners.entrySet()) {
            if ((path + "/").startsWith(listener.getValue() + "/")) {
                tell(listener.getKey(), listener.getValue());
            }
        }
    }

    /**
     * Calls the listener at once on this thread; Firebase delivers it later on the main thread.
     */
    public void addValueEventListener(ValueEventListener listener) {
        listeners.put(listener, path);
        tell(listener, path);
    }

    private static void tell(ValueEventListener listener, String at) {
        List<DataSnapshot> children = new ArrayList<>();
        for (Map.Entry<String, Object> child : values.subMap(at + "/", at + "0").entrySet()) {
            if (child.getKey().indexOf('/', at.length() + 1) < 0) {
                children.add(new DataSnapshot(child.getValue(), null));
            }
        }
        listener.onDataChange(new DataSnapshot(values.get(at), children));
    }
}
