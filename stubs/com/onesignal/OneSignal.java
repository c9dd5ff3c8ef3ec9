// Stand-in for the OneSignal push service: the player id, tags and subscription are kept in the
// "onesignal" SharedPreferences; a posted notification is logged (tag "OneSignal") and kept.
package com.onesignal;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONObject;

import java.util.UUID;

public class OneSignal {

    public enum OSInFocusDisplayOption { Notification }

    public enum LOG_LEVEL { NONE }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public interface IdsAvailableHandler {
        void idsAvailable(String userId, String registrationId);
    }

    // The app passes none.
    public interface PostNotificationResponseHandler {
    }

    private static Context mContext;
    private static NotificationOpenedHandler mOpenedHandler;
    private static JSONObject mLastPosted;

    public static Builder startInit(Context context) {
        mContext = context.getApplicationContext();
        return new Builder();
    }

    public static class Builder {
        private NotificationOpenedHandler mHandler;

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            mHandler = handler;
            return this;
        }

        public void init() {
            mOpenedHandler = mHandler;
        }
    }

    // Display, logging and location options change nothing here.
    public static void setInFocusDisplaying(OSInFocusDisplayOption option) {
    }

    public static void setLogLevel(LOG_LEVEL logCatLevel, LOG_LEVEL visualLevel) {
    }

    public static void setLocationShared(boolean enable) {
    }

    // The player id is made once per install.
    public static void idsAvailable(IdsAvailableHandler handler) {
        String playerId = prefs().getString("playerId", null);
        if (playerId == null) {
            playerId = UUID.randomUUID().toString();
            prefs().edit().putString("playerId", playerId).apply();
        }
        handler.idsAvailable(playerId, null);
    }

    public static void sendTag(String key, String value) {
        prefs().edit().putString("tag_" + key, value).apply();
    }

    public static void deleteTag(String key) {
        prefs().edit().remove("tag_" + key).apply();
    }

    public static void setSubscription(boolean enable) {
        prefs().edit().putBoolean("subscribed", enable).apply();
    }

    public static void postNotification(JSONObject json, PostNotificationResponseHandler handler) {
        Log.i("OneSignal", "postNotification " + json);
        mLastPosted = json;
    }

    public static JSONObject getLastPostedNotification() {
        return mLastPosted;
    }

    // What the device does when the user opens a notice: hands its data to the opened handler.
    public static void openNotification(JSONObject additionalData) {
        mOpenedHandler.notificationOpened(new OSNotificationOpenResult(additionalData));
    }

    private static SharedPreferences prefs() {
        return mContext.getSharedPreferences("onesignal", Context.MODE_PRIVATE);
    }
}
