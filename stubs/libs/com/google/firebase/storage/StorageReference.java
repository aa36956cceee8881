// Stand-in for Cloud Storage for Firebase (com.google.firebase:firebase-storage), which is not
// served here: only the members the app calls. A path in the stand-in FirebaseStorage bucket.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        String child = pathString.replaceAll("^/+|/+$", "");
        return new StorageReference(storage, path.isEmpty() ? child : path + "/" + child);
    }

    public String getPath() {
        return "/" + path;
    }

    /**
     * Copies the local file (a file: URI) to this object. The task fails when the file can't be
     * read.
     */
    public UploadTask putFile(Uri uri, StorageMetadata metadata) {
        File target = storage.fileFor(path);
        try {
            if (uri == null || uri.getPath() == null) throw new FileNotFoundException("No file to upload");
            File parent = target.getParentFile();
            if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                throw new IOException("Can't create " + parent);
            }
            try (InputStream in = new FileInputStream(uri.getPath()); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            return new UploadTask(Tasks.<UploadTask.TaskSnapshot>forException(e));
        }
        return new UploadTask(Tasks.forResult(new UploadTask.TaskSnapshot(this, metadata)));
    }

    /**
     * The URL the object can be read from; fails when nothing has been uploaded here.
     */
    public Task<Uri> getDownloadUrl() {
        File file = storage.fileFor(path);
        if (!file.isFile()) {
            return Tasks.forException(new FileNotFoundException("Object does not exist at location " + getPath()));
        }
        return Tasks.forResult(Uri.fromFile(file));
    }
}
