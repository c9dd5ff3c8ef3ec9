// Stand-in for Branch links: a link made by BranchUniversalObject.showShareSheet
// (https://example.app.link/?...) is read back into its query parameters.
package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class Branch {

    public static final String LINK_HOST = "example.app.link";

    private static Branch mInstance;

    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }

    public interface BranchLinkShareListener {
        void onShareLinkDialogLaunched();

        void onShareLinkDialogDismissed();

        void onLinkShareResponse(String sharedLink, String sharedChannel, BranchError error);

        void onChannelSelected(String channelName);
    }

    public static Branch getAutoInstance(Context context) {
        if (mInstance == null) {
            mInstance = new Branch();
        }
        return mInstance;
    }

    public static Branch getInstance() {
        return mInstance;
    }

    // Hands the link's parameters to the listener at once; no link (or another host) gives none.
    public boolean initSession(BranchReferralInitListener callback, Uri data, Activity activity) {
        JSONObject params = new JSONObject();
        if (data != null && LINK_HOST.equals(data.getHost())) {
            try {
                for (String name : data.getQueryParameterNames()) {
                    params.put(name, data.getQueryParameter(name));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // answered later on the main thread, as the real service answers over the network
        new Handler(Looper.getMainLooper()).post(() -> callback.onInitFinished(params, null));
        return true;
    }
}
