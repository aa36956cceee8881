// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), which is not served
// here: only the members the app calls. One session per process, as a device keeps it: the app's
// anonymous user is signed in from the start (the K screens check it is there), signOut() ends it,
// as a lapsed session does, and signInAnonymously() starts a new one.
package com.google.firebase.auth;

import java.util.UUID;

public class FirebaseAuth {
    private static FirebaseAuth instance;

    private FirebaseUser currentUser = new FirebaseUser(UUID.randomUUID().toString());

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    /** The signed-in user, or null once the session has ended. */
    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    public synchronized FirebaseUser signInAnonymously() {
        if (currentUser == null) currentUser = new FirebaseUser(UUID.randomUUID().toString());
        return currentUser;
    }
}
