// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), which is not
// served here: only the members the app calls. The in-memory database never cancels a listener.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
