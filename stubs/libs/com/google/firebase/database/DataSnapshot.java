// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), which is not
// served here: only the members the app calls. A read-only copy of one node.
package com.google.firebase.database;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = ValueMapper.copy(value);
    }

    public String getKey() {
        return key;
    }

    /**
     * The node mapped to the class (a class needs a no-argument constructor; public fields are
     * filled from the stored properties of the same name). Null when the node holds nothing.
     */
    public <T> T getValue(Class<T> valueType) {
        return ValueMapper.fromStored(value, valueType);
    }
}
