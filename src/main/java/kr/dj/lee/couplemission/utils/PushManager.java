/*
 * Sends and receives OneSignal push notifications addressed to one other device. sendMessage
 * builds a notification for a single player id. Its data object carries the message key and an
 * optional content id, and its text comes from string resources through createContent. On receipt,
 * receivedMessage stores the payload in preferences, and actionMessage later reads and clears it,
 * so each stored payload is handed out once. The push on/off switch is kept both in preferences
 * and in the OneSignal subscription.
 */
package kr.dj.lee.couplemission.utils;

import android.content.Context;
import android.text.TextUtils;

import com.onesignal.OneSignal;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushManager {

    /**
     * Also serves as the preference key that holds the last received payload.
     */
    public static final String ACTION_PUSH_MSG_RECEIVED = "ACTION_PUSH_MSG_RECEIVED";

    /**
     * Each key is sent as the data "type" and is also the base name of the string resources used
     * for the notification text.
     */
    public static final String PUSH_MSG_CONNECT = "push_msg_connect";
    public static final String PUSH_MSG_DISCONNECT = "push_msg_disconnect";
    public static final String PUSH_MSG_SIGNOUT = "push_msg_signout";
    public static final String PUSH_MSG_EDIT_FIRSTDAY = "push_msg_edit_firstday";

    public static final String PUSH_MSG_NEW_MEMO = "push_msg_new_memo";
    public static final String PUSH_MSG_EDIT_MEMO = "push_msg_edit_memo";
    public static final String PUSH_MSG_DELETE_MEMO = "push_msg_delete_memo";

    public static final String PUSH_MSG_NEW_ANNIVERSARY = "push_msg_new_anniversary";
    public static final String PUSH_MSG_EDIT_ANNIVERSARY = "push_msg_edit_anniversary";
    public static final String PUSH_MSG_DELETE_ANNIVERSARY = "push_msg_delete_anniversary";

    public static void sendMessage(Context context, String key, String contentId, String playerId) {

        try {
            // A null or empty player id sends nothing. Any JSON or send failure is only printed,
            // never rethrown.
            if (!TextUtils.isEmpty(playerId)) {
                JSONObject notificationContent = new JSONObject();
                notificationContent.put("include_player_ids", new JSONArray().put(playerId));
                JSONObject data = new JSONObject();
                data.put("type", key);
                if (contentId != null) {
                    data.put("contentId", contentId);
                }
                notificationContent.put("contents", createContent(context, key));
                notificationContent.put("data", data);
                OneSignal.postNotification(notificationContent, null);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void receivedMessage(Context context, String msg, JSONObject jsonObject, boolean isComplete) {
        // msg and isComplete are ignored. A later payload overwrites an earlier one that
        // actionMessage has not yet consumed.
        if (jsonObject != null) {
            DdayPreference.setPreferences(context, ACTION_PUSH_MSG_RECEIVED, jsonObject.toString());
        }
    }

    public static String actionMessage(Context context) {

        String jsonStr = DdayPreference.getPreferences(context, ACTION_PUSH_MSG_RECEIVED, null);

        if ( jsonStr != null ) {
            try {
                // Clearing before returning makes the payload one-shot: a second call returns null
                // until another message is stored.
                DdayPreference.setPreferences(context, ACTION_PUSH_MSG_RECEIVED, null);
                return jsonStr;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static boolean getEnablePush(Context context) {
        // Defaults to enabled when the preference has never been written.
        return DdayPreference.getPreferences(context, "PUSH_ENABLE", true);
    }

    public static void setEnablePush(Context context, boolean enablePush) {
        DdayPreference.setPreferences(context, "PUSH_ENABLE", enablePush);
        OneSignal.setSubscription(enablePush);
    }

    /**
     * For every language code, looks up a resource named key_code, for example
     * push_msg_new_memo_ko. When getIdentifier returns 0, it falls back to the plain key resource.
     * The two Chinese codes are renamed to zh-Hans and zh-Hant in the output. If neither resource
     * exists, getString throws, the exception is printed, and that language is left out of the
     * result.
     */
    private static JSONObject createContent(Context context, String key) {

        String[] language = {
                "en",
                "af",
                "ar",
                "be",
                "bg",
                "ca",
                "de",
                "es",
                "et",
                "fa",
                "fil",
                "fr",
                "hr",
                "id",
                "it",
                "ja",
                "ko",
                "lt",
                "lv",
                "ms",
                "pt",
                "ro",
                "sk",
                "sl",
                "sr",
                "sw",
                "th",
                "uk",
                "vi",
                "zh_hans",
                "zh_hant",
                "zu"
        };

        JSONObject jsonObject = new JSONObject();
        for ( String codeName : language ) {
            try {
                int id;
                id = context.getResources().getIdentifier(key + "_" + codeName, "string", context.getPackageName());
                if ( id == 0 ) {
                    //언어별 string 이 없으면 기본 string 으로
                    id = context.getResources().getIdentifier(key, "string", context.getPackageName());
                }
                if ( codeName.equals("zh_hans") ) {
                    jsonObject.put("zh-Hans", context.getString(id));
                } else if ( codeName.equals("zh_hant") ) {
                    jsonObject.put("zh-Hant", context.getString(id));
                } else {
                    jsonObject.put(codeName, context.getString(id));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }
}
