// Stand-in for Firebase Storage: a file in the local folder; its download URL is the file's file:// URI.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class StorageReference {
    private final File mFile;

    StorageReference(File file) {
        mFile = file;
    }

    public StorageReference child(String path) {
        return new StorageReference(new File(mFile, path));
    }

    /**
     * Copies the file before returning and gives an already finished Task, unlike Firebase, whose
     * putFile returns an UploadTask that uploads in the background.
     */
    public Task<UploadTask.TaskSnapshot> putFile(Uri uri) {
        try {
            mFile.getParentFile().mkdirs();
            Files.copy(new File(uri.getPath()).toPath(), mFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return Tasks.forResult(new UploadTask.TaskSnapshot(new StorageMetadata(this)));
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    public Task<Uri> getDownloadUrl() {
        if (!mFile.exists()) {
            return Tasks.forException(new FileNotFoundException(mFile.getPath()));
        }
        return Tasks.forResult(Uri.fromFile(mFile));
    }

    public Task<Void> delete() {
        if (!mFile.delete()) {
            return Tasks.forException(new FileNotFoundException(mFile.getPath()));
        }
        return Tasks.forResult(null);
    }
}
