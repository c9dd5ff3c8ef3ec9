// Stand-in for the Facebook SDK's start-up: there is nothing to set up here.
package com.facebook;

import android.content.Context;

public class FacebookSdk {

    public static void sdkInitialize(Context context) {
    }
}
