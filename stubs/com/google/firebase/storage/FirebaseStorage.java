// Stand-in for Firebase Storage: the server is a local folder, <java.io.tmpdir>/firebase-storage/<bucket>/<path>.
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {
    private static final FirebaseStorage sInstance = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return sInstance;
    }

    public StorageReference getReferenceFromUrl(String url) {
        File root = new File(System.getProperty("java.io.tmpdir"), "firebase-storage");
        return new StorageReference(new File(root, url.replaceFirst("^gs://", "")));
    }
}
