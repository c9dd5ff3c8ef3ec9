// Stand-in for the Facebook SDK's callback manager: turns the (absent) login screen's result into
// a call of the registered callback. The screen returns the token in LoginManager.EXTRA_TOKEN.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

public class CallbackManager {

    private FacebookCallback<LoginResult> mCallback;

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public void registerCallback(FacebookCallback<LoginResult> callback) {
        mCallback = callback;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LoginManager.REQUEST_CODE) {
            return;
        }
        String token = data == null ? null : data.getStringExtra(LoginManager.EXTRA_TOKEN);
        if (resultCode == Activity.RESULT_CANCELED) {
            mCallback.onCancel();
        } else if (token != null) {
            mCallback.onSuccess(new LoginResult(new AccessToken(token)));
        } else {
            mCallback.onError(new FacebookException("The login screen returned no access token"));
        }
    }
}
