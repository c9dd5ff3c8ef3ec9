// Stand-in for Firebase Auth: a signed-in account (a display name, no e-mail).
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.List;

public class FirebaseUser {
    private final String mProvider;
    private String mDisplayName;

    FirebaseUser(String provider) {
        mProvider = provider;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    /**
     * Always null here; Firebase gives the account's e-mail when one is known.
     */
    public String getEmail() {
        return null;
    }

    public List<String> getProviders() {
        return Collections.singletonList(mProvider);
    }

    public Task<Void> updateProfile(UserProfileChangeRequest request) {
        mDisplayName = request.mDisplayName;
        return Tasks.forResult(null);
    }
}
