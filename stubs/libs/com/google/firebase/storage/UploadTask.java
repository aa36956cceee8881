// Stand-in for Cloud Storage for Firebase (com.google.firebase:firebase-storage), which is not
// served here: only the members the app calls. Wraps the finished Task of a stand-in upload.
package com.google.firebase.storage;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public class UploadTask {
    private final Task<TaskSnapshot> task;

    UploadTask(Task<TaskSnapshot> task) {
        this.task = task;
    }

    public UploadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        task.addOnSuccessListener(listener);
        return this;
    }

    public UploadTask addOnFailureListener(OnFailureListener listener) {
        task.addOnFailureListener(listener);
        return this;
    }

    public static class TaskSnapshot {
        private final StorageReference storage;
        private final StorageMetadata metadata;

        TaskSnapshot(StorageReference storage, StorageMetadata metadata) {
            this.storage = storage;
            this.metadata = metadata;
        }

        public StorageReference getStorage() {
            return storage;
        }

        public StorageMetadata getMetadata() {
            return metadata;
        }
    }
}
