// Stand-in for Firebase Auth: a change of the account's display name.
package com.google.firebase.auth;

public class UserProfileChangeRequest {
    final String mDisplayName;

    UserProfileChangeRequest(String displayName) {
        mDisplayName = displayName;
    }

    public static class Builder {
        private String mDisplayName;

        public Builder setDisplayName(String displayName) {
            mDisplayName = displayName;
            return this;
        }

        public UserProfileChangeRequest build() {
            return new UserProfileChangeRequest(mDisplayName);
        }
    }
}
