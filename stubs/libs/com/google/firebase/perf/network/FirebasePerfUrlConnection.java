// Stand-in for Firebase Performance Monitoring (com.google.firebase:firebase-perf), which is not
// served here: only the member the app calls. Nothing is measured; the connection is returned as is.
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {
    private FirebasePerfUrlConnection() {
    }

    /**
     * Returns the given URLConnection unchanged (the real library wraps it to time the request).
     */
    public static Object instrument(Object connection) {
        return connection;
    }
}
