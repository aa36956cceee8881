// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), which is not
// served here: thrown when a stored value does not map to the requested class.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    public DatabaseException(String message) {
        super(message);
    }
}
