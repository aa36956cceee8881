// Stand-in for Cloud Storage for Firebase (com.google.firebase:firebase-storage), which is not
// served here: only the members the app calls. Objects are kept as files in a folder of the
// process's temporary directory, and an object's download URL is the file URI of its copy there.
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {
    private static FirebaseStorage instance;
    private final File bucket;

    private FirebaseStorage(File bucket) {
        this.bucket = bucket;
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage(new File(System.getProperty("java.io.tmpdir"), "firebase-storage"));
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    File fileFor(String path) {
        return new File(bucket, path);
    }
}
