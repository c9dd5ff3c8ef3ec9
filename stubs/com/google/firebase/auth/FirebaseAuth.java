// Stand-in for Firebase Auth: signs in any credential with a token (an empty one is rejected); the same provider and token give the same
// account back, for this process.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAuth {
    private static final FirebaseAuth sInstance = new FirebaseAuth();

    private final Map<String, FirebaseUser> mAccounts = new HashMap<>();
    private FirebaseUser mCurrentUser;

    public static FirebaseAuth getInstance() {
        return sInstance;
    }

    public FirebaseUser getCurrentUser() {
        return mCurrentUser;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential.mToken == null || credential.mToken.isEmpty()) {
            return Tasks.forException(new IllegalArgumentException("The supplied auth credential is empty."));
        }
        String id = credential.mProvider + ":" + credential.mToken;
        if (!mAccounts.containsKey(id)) {
            mAccounts.put(id, new FirebaseUser(credential.mProvider));
        }
        mCurrentUser = mAccounts.get(id);
        return Tasks.forResult(new AuthResult(mCurrentUser));
    }

    public void signOut() {
        mCurrentUser = null;
    }
}
