// Stand-in for Branch's share sheet style: the message and the preferred channels to list.
package io.branch.referral.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import io.branch.referral.SharingHelper;

import java.util.ArrayList;
import java.util.List;

public class ShareSheetStyle {

    private final String mMessageTitle;
    private final String mMessageBody;
    private final List<SharingHelper.SHARE_WITH> mPreferredOptions = new ArrayList<>();

    public ShareSheetStyle(Context context, String messageTitle, String messageBody) {
        mMessageTitle = messageTitle;
        mMessageBody = messageBody;
    }

    // The plain sheet lists only the preferred channels, so the copy and more options are not used.
    public ShareSheetStyle setCopyUrlStyle(Drawable icon, String label, String message) {
        return this;
    }

    public ShareSheetStyle setMoreOptionStyle(Drawable icon, String label) {
        return this;
    }

    public ShareSheetStyle addPreferredSharingOption(SharingHelper.SHARE_WITH option) {
        mPreferredOptions.add(option);
        return this;
    }

    public String getMessageTitle() {
        return mMessageTitle;
    }

    public String getMessageBody() {
        return mMessageBody;
    }

    public List<SharingHelper.SHARE_WITH> getPreferredOptions() {
        return mPreferredOptions;
    }
}
