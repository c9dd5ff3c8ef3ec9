// Stand-in for Firebase Storage: what is known of a stored file.
package com.google.firebase.storage;

public class StorageMetadata {
    private final StorageReference mReference;

    StorageMetadata(StorageReference reference) {
        mReference = reference;
    }

    public StorageReference getReference() {
        return mReference;
    }
}
