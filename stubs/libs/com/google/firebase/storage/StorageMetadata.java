// Stand-in for Cloud Storage for Firebase (com.google.firebase:firebase-storage), which is not
// served here: only the members the app calls.
package com.google.firebase.storage;

public class StorageMetadata {
    private String contentType;

    public StorageMetadata() {
    }

    public String getContentType() {
        return contentType;
    }

    public static class Builder {
        private final StorageMetadata metadata = new StorageMetadata();

        public Builder setContentType(String contentType) {
            metadata.contentType = contentType;
            return this;
        }

        public StorageMetadata build() {
            return metadata;
        }
    }
}
