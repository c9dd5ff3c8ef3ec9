/*
 * Builds a Bundle of category, label and value, and logs it with action as the event name.
 */
package kr.dj.lee.couplemission.utils;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Sends one analytics event; label and value may be null.
 */
public class GoogleAnalyticsManager {

    public static void trackEvent(Context context, String category, String action, String label, Long value) {
        Bundle params = new Bundle();
        params.putString("category", category);
        params.putString("label", label);
        // putSerializable takes the boxed Long, so a null value can be passed.
        params.putSerializable("value", value);
        FirebaseAnalytics.getInstance(context).logEvent(action, params);
    }
}
