// Stand-in for Firebase Realtime Database's snapshot of a path: its value or its children.
package com.google.firebase.database;

import java.util.List;

public class DataSnapshot {

    private final Object value;
    private final List<DataSnapshot> children;

    DataSnapshot(Object value, List<DataSnapshot> children) {
        this.value = value;
        this.children = children;
    }

    public Iterable<DataSnapshot> getChildren() {
        return children;
    }

    /**
     * Casts the stored object; Firebase maps stored data onto the class.
     */
    public <T> T getValue(Class<T> type) {
        return type.cast(value);
    }
}
