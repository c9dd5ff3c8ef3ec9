// Stand-in for Firebase Storage: putFile gives a Task of this snapshot (the copy is made at once).
package com.google.firebase.storage;

public class UploadTask {

    public static class TaskSnapshot {
        private final StorageMetadata mMetadata;

        TaskSnapshot(StorageMetadata metadata) {
            mMetadata = metadata;
        }

        public StorageMetadata getMetadata() {
            return mMetadata;
        }
    }
}
