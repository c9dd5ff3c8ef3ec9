/*
 * Shows a dated preview of a template album and lets the user share an invite, either through a
 * Branch share sheet or through a plain-text chooser carrying a link built from mLinkUrl. The
 * album arrives serialized in the launching intent under "DdayAlbum" and is read in onCreate
 * before any view uses it. Both share paths end the same way. After a two-second delay the album's
 * resource id and image path go into the current user's downloaded-album map, the user is written
 * back through FirebaseManager, and the activity finishes with RESULT_OK and the album under
 * "DDAY_ALBUM".
 */
package kr.dj.lee.couplemission.view.template;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.SharingHelper;
import io.branch.referral.util.LinkProperties;
import io.branch.referral.util.ShareSheetStyle;

import java.net.URLEncoder;
import java.util.Date;

import kr.dj.lee.couplemission.R;
import kr.dj.lee.couplemission.define.DdayDefine;
import kr.dj.lee.couplemission.firebase.FirebaseManager;
import kr.dj.lee.couplemission.firebase.Scheme.DdayAlbum;
import kr.dj.lee.couplemission.firebase.Scheme.User;
import kr.dj.lee.couplemission.utils.CommonUtil;
import kr.dj.lee.couplemission.utils.CompareDate;
import kr.dj.lee.couplemission.utils.NetworkUtil;
import kr.dj.lee.couplemission.view.base.BaseActivity;

public class TemplateInviteActivity extends BaseActivity implements View.OnClickListener
{
    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    /**
     * Album being shared, set from the launch intent and read by every share path; onCreate
     * dereferences it straight away.
     */
    private DdayAlbum mDdayAlbum;
    /**
     * Template with three %s slots filled in order by sendInvite: the link type, a parameter name
     * and that parameter's value.
     */
    private String mLinkUrl = "http://links.example/share/?type=%s&%s=%s&apn=kr.dj.lee.couplemission&ibi=YOUR_IOS_BUNDLE_ID&isi=YOUR_APP_STORE_ID&ius=chuday";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The caller must supply the album under this key; without it mDdayAlbum is null and the
        // image load below throws.
        mDdayAlbum = (DdayAlbum) getIntent().getSerializableExtra("DdayAlbum");

        setContentView(R.layout.activity_template_invite);
        findViewById(R.id.close_imageview).setOnClickListener(this);
        findViewById(R.id.activity_template_invite_dday_send_msg).setOnClickListener(this);
        findViewById(R.id.activity_template_invite_dday_fb).setOnClickListener(this);

        TextView dateTextView = (TextView) findViewById(R.id.activity_template_invite_dday_date_textview);
        ImageView backgroundImageView = (ImageView) findViewById(R.id.activity_template_invite_dday_bg_imageview);

        // Shows today's date, not one taken from the album, formatted by CompareDate and passed
        // through addDot.
        dateTextView.setText(CompareDate.addDot(CompareDate.DefaultdateFormatString(new Date())));
        // The #cecece colour drawable and R.drawable.photo_01 are handed to
        // CommonUtil.getDisplayImageOptions to style loading the album image into the background
        // view.
        ImageLoader.getInstance().displayImage(mDdayAlbum.getImagePath(), backgroundImageView,
                CommonUtil.getDisplayImageOptions(new ColorDrawable(Color.parseColor("#cecece")), R.drawable.photo_01));

        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
    }

    @Override
    public void onClick(View v)
    {
        // The message button takes the Branch sheet path (false), the Facebook button the chooser
        // path (true), and close finishes without setting a result, so the caller gets
        // RESULT_CANCELED.
        int id = v.getId();
        if (id == R.id.activity_template_invite_dday_send_msg) {
            sendInvite(false);

        } else if (id == R.id.activity_template_invite_dday_fb) {
            sendInvite(true);

        } else if (id == R.id.close_imageview) {
            finish();

        }
    }

    /**
     * When shortLink is false, a Branch share sheet is shown. When it is true, a link is built
     * from mLinkUrl and the system chooser opens with REQUEST_CODE_INVITE. Either way, the album is
     * recorded only after a channel is chosen or the chooser returns.
     */
    private void sendInvite(Boolean shortLink)
    {
        // Any exception from either path, such as an UnsupportedEncodingException from URLEncoder,
        // lands in the catch below, which hides the progress dialog, logs the trace and leaves the
        // activity open.
        try {
            if (!shortLink) {
                // The "$giftNum" metadata carries the same resource id that the chooser path puts
                // in its giftNum parameter.
                BranchUniversalObject buo = new BranchUniversalObject()
                        .setCanonicalIdentifier("templatealbumgift")
                        .setTitle(getString(R.string.anniversary_photo_download_share))
                        .setContentDescription(getString(R.string.anniversary_photo_download_share_msg))
                        .setContentImageUrl("https://share-images.example/imageShare.png")
                        .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
                        .addContentMetadata("$giftNum", mDdayAlbum.getResourceId());

                LinkProperties lp = new LinkProperties().setFeature("ImageShare");

                // Message, Facebook, email and WhatsApp are offered as preferred options in the
                // sheet, in that order.
                ShareSheetStyle ss = new ShareSheetStyle(this, getString(R.string.anniversary_photo_download_share), getString(R.string.anniversary_photo_download_share_msg))
                        .setCopyUrlStyle(getResources().getDrawable(android.R.drawable.ic_menu_send), "Copy", "Added to clipboard")
                        .setMoreOptionStyle(getResources().getDrawable(android.R.drawable.ic_menu_search), "more")
                        .addPreferredSharingOption(SharingHelper.SHARE_WITH.MESSAGE)
                        .addPreferredSharingOption(SharingHelper.SHARE_WITH.FACEBOOK)
                        .addPreferredSharingOption(SharingHelper.SHARE_WITH.EMAIL)
                        .addPreferredSharingOption(SharingHelper.SHARE_WITH.WHATS_APP);

                buo.showShareSheet(this, lp, ss, new Branch.BranchLinkShareListener() {
                    @Override
                    public void onShareLinkDialogLaunched() {

                    }

                    @Override
                    public void onShareLinkDialogDismissed() {
                        // Dismissing the sheet only hides the progress dialog; the album is
                        // recorded in onChannelSelected.
                        hideProgressDialog();


                    }

                    @Override
                    public void onLinkShareResponse(String sharedLink, String sharedChannel, BranchError error) {

                    }

                    @Override
                    public void onChannelSelected(String channelName) {
                        // Record the album as downloaded once a sharing channel was picked
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // When offline a toast is shown and nothing is recorded; the
                                // activity stays open.
                                if(!NetworkUtil.isOnline(TemplateInviteActivity.this)) {
                                    Toast.makeText(TemplateInviteActivity.this, getResources().getString(R.string.common_msg_check_internet), Toast.LENGTH_SHORT).show();
                                    return;
                                }

                                User user = FirebaseManager.getUser();
                                // Keyed by resource id, so sharing the same album again replaces
                                // its entry rather than adding a second one.
                                user.getDownloadedAlbum().put(mDdayAlbum.getResourceId(), mDdayAlbum.getImagePath());
                                FirebaseManager.setUser(user);

                                Intent intent = new Intent();
                                intent.putExtra("DDAY_ALBUM", mDdayAlbum);
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        }, 2000);
                    }
                });

            } else {
                // Fills the slots in order. For example, resource id "7" yields
                // "...?type=templatealbumgift&giftNum=7&apn=...", and the result is stored back
                // into mLinkUrl.
                mLinkUrl = String.format(mLinkUrl, "templatealbumgift", "giftNum", mDdayAlbum.getResourceId());
                // The whole inner link is URL-encoded as UTF-8 so that its own "?" and "&" stay
                // inside the value of the outer link parameter.
                String url = String.format("https://YOUR_APP_CODE.app.goo.gl/?link=%s", URLEncoder.encode(mLinkUrl, "UTF-8"));

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.anniversary_photo_download_share));
                // The body is the share message, a newline, then the encoded URL.
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.anniversary_photo_download_share_msg) + "\n" + url);
                // The request code has to match the check in onActivityResult.
                startActivityForResult(Intent.createChooser(sendIntent, getString(R.string.anniversary_photo_download_share)), DdayDefine.REQUEST_CODE_INVITE);
            }

        } catch(Exception e) {
            hideProgressDialog();
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("TemplateInviteActivity", "onActivityResult: requestCode=" + requestCode + ", resultCode=" + resultCode);
        // Any result code, a cancelled chooser included, leads to recording after 2000 ms. Unlike
        // the sheet path, there is no online check here. Other request codes are ignored.
        if(requestCode == DdayDefine.REQUEST_CODE_INVITE) {
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // Records the album and returns it exactly as onChannelSelected does.
                    User user = FirebaseManager.getUser();
                    user.getDownloadedAlbum().put(mDdayAlbum.getResourceId(), mDdayAlbum.getImagePath());
                    FirebaseManager.setUser(user);

                    Intent intent = new Intent();
                    intent.putExtra("DDAY_ALBUM", mDdayAlbum);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }, 2000);
        }
    }
}
