/*
 * Records which terms the user agreed to, as JSON objects in the app's default SharedPreferences,
 * one per category, stored under KEY_APP_TERMS_AND_CONDITIONS + "_" + category. getProperty and
 * setProperty read and write a whole category object. agreeTerms and isAgreeTerms work on the
 * common category, where each agreement is a property named KEY_COMMON_TERMS_AGREE_TIME plus the
 * term key that holds the agreement time in milliseconds. Each method catches and prints
 * exceptions instead of throwing them.
 */
package kr.dj.lee.couplemission.view.terms;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

public class AppTermsUtils {
    public static final String PRIVACY_POLICY_URL_KO = "https://docs.google.com/document/d/e/2PACX-1vQZea8LjXIiUAt4BYXUve1g6gm6zPNWIlLRuqGivy9guGoRnnmOyYWSLLx1SiTu_D6En7-KEvqIuHP9/pub?embedded=true";
    public static final String TERMS_OF_USE_URL_KO = "https://docs.google.com/document/d/e/2PACX-1vTpzYCSJWBoqelBFxiIAdq5yFMpi3CjYsLJsIJ3Wr-z3H3sDn54oCTxt9qQYluxwgzCYBTwdbx1KE57/pub?embedded=true";

    public static final int REQUSET_CODE_TERMS_AGREE = 7724;
    public static final int REQUEST_CODE_3RD_PART_TERMS = 7725;
    /**
     * Short keys that name each agreement, used both as result intent extras and as suffixes of
     * the stored property names.
     */
    public static final String KEY_0_SUB_TERMS_OF_USE = "TOS";
    public static final String KEY_1_SUB_PRIVACY_AND_POLICY = "PRIVACY";
    public static final String KEY_2_SUB_LOCATION_SERVICE = "LOCATION";
    public static final String KEY_3_SUB_MARKETING_RECEIVE = "MARKETING";
    public static final String KEY_4_SUB_NIGHT_PUSH_RECEIVE = "NIGHT";

    public static final String KEY_CATEGORY_COMMON = "common";
    public static final String KEY_COMMON_TERMS_AGREE_TIME = "KEY_COMMON_TERMS_AGREE_TIME";

    private static final String KEY_APP_TERMS_AND_CONDITIONS = "keyAppTermsOfConditions";

    /**
     * Only the property's presence counts, not its time. Example: key "TOS" looks for
     * KEY_COMMON_TERMS_AGREE_TIMETOS in the common object, and any read failure counts as not
     * agreed.
     */
    public static boolean isAgreeTerms(Context context, String key) {
        try {
            JsonObject property = getProperty(context, KEY_CATEGORY_COMMON);
            String propKey = KEY_COMMON_TERMS_AGREE_TIME + key;
            if(property.has(propKey)) {
                return true;
            }

        } catch(Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Reads, changes and writes back the whole common object; agreeing again to the same key
     * overwrites the earlier time.
     */
    public static void agreeTerms(Context context, String key) {
        try {
            JsonObject property = getProperty(context, KEY_CATEGORY_COMMON);
            String propKey = KEY_COMMON_TERMS_AGREE_TIME + key;
            property.addProperty(propKey, System.currentTimeMillis());
            setProperty(context, KEY_CATEGORY_COMMON, property);

        } catch(Exception e) {
            e.printStackTrace();
        }
    }


    public static JsonObject getProperty(Context context, String category) {
        // Starts as an empty object, which is what comes back when nothing is stored, when the
        // stored string is empty, or when parsing throws.
        JsonObject property = new JsonObject();

        try {
            String json = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(KEY_APP_TERMS_AND_CONDITIONS + "_" + category, null);
            if(!TextUtils.isEmpty(json)) {
                Gson gson = new Gson();
                property = gson.fromJson(json, JsonObject.class);
            }

        } catch(Exception e) {
            e.printStackTrace();
        }
        return property;
    }


    public static void setProperty(Context context, String category, JsonObject property) {
        try {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(KEY_APP_TERMS_AND_CONDITIONS + "_" + category, property.toString());
            // commit writes to storage on the calling thread before it returns.
            editor.commit();

        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
