// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), which is not
// served here: only the members the app calls.
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {
    /**
     * Placeholder for the time of the write; the in-memory database replaces it with the current
     * time in milliseconds (a Long) when the value is stored.
     */
    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");

    private ServerValue() {
    }
}
