// Stand-in for Branch's shared content: its share sheet is a plain dialog of the preferred
// channels, and the link it shares carries the metadata as query parameters.
package io.branch.indexing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import io.branch.referral.Branch;
import io.branch.referral.SharingHelper;
import io.branch.referral.util.LinkProperties;
import io.branch.referral.util.ShareSheetStyle;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BranchUniversalObject {

    public enum CONTENT_INDEX_MODE { PUBLIC }

    private String mCanonicalIdentifier;
    private final Map<String, String> mMetadata = new LinkedHashMap<>();

    public BranchUniversalObject setCanonicalIdentifier(String canonicalIdentifier) {
        mCanonicalIdentifier = canonicalIdentifier;
        return this;
    }

    // Title, description, image and indexing only dress the real sheet's preview.
    public BranchUniversalObject setTitle(String title) {
        return this;
    }

    public BranchUniversalObject setContentDescription(String description) {
        return this;
    }

    public BranchUniversalObject setContentImageUrl(String imageUrl) {
        return this;
    }

    public BranchUniversalObject setContentIndexingMode(CONTENT_INDEX_MODE mode) {
        return this;
    }

    public BranchUniversalObject addContentMetadata(String key, String value) {
        mMetadata.put(key, value);
        return this;
    }

    public void showShareSheet(final Activity activity, final LinkProperties linkProperties, final ShareSheetStyle style,
                               final Branch.BranchLinkShareListener callback) {
        List<SharingHelper.SHARE_WITH> options = style.getPreferredOptions();
        final String[] channels = new String[options.size()];
        for (int i = 0; i < channels.length; i++) {
            channels[i] = options.get(i).getAppName();
        }
        new AlertDialog.Builder(activity)
                .setTitle(style.getMessageTitle())
                .setItems(channels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String channel = channels[which];
                        callback.onChannelSelected(channel);
                        // The link is built on the spot with no call to Branch's servers, so it
                        // cannot fail and onLinkShareResponse always gets a null error.
                        String link = createLink(linkProperties, channel);
                        callback.onLinkShareResponse(link, channel, null);
                        // Picking a channel only sends a plain ACTION_SEND intent aimed at no app,
                        // so Android chooses or asks for the target, whereas Branch's sheet
                        // launches the chosen app itself.
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_SUBJECT, style.getMessageTitle());
                        intent.putExtra(Intent.EXTRA_TEXT, style.getMessageBody() + "\n" + link);
                        activity.startActivity(intent);
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        callback.onShareLinkDialogDismissed();
                    }
                })
                .show();
        callback.onShareLinkDialogLaunched();
    }

    private String createLink(LinkProperties linkProperties, String channel) {
        Uri.Builder builder = new Uri.Builder().scheme("https").authority(Branch.LINK_HOST).path("/")
                .appendQueryParameter("$canonical_identifier", mCanonicalIdentifier)
                .appendQueryParameter("~feature", linkProperties.getFeature())
                .appendQueryParameter("~channel", channel);
        for (Map.Entry<String, String> entry : mMetadata.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder.build().toString();
    }
}
