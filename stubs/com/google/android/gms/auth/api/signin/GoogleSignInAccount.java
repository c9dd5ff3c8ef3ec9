package com.google.android.gms.auth.api.signin;

// Stand-in for a Google account picked at sign-in: carries its id token.
public class GoogleSignInAccount {

    private final String mIdToken;

    public GoogleSignInAccount(String idToken) {
        mIdToken = idToken;
    }

    public String getIdToken() {
        return mIdToken;
    }
}
