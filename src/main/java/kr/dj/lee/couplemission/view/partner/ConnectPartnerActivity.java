/*
 * Lets the user invite a partner by sharing a link and cancel a pending invite, with the screen
 * driven by the partner-wait flag on the User held by FirebaseManager. The start button checks the
 * network, shows a progress dialog and calls sendInvite, whose Branch share sheet writes the flag
 * as "Y" once a channel is picked. The cancel button writes "N" instead. Each write's completion
 * listener re-renders through updateViewInformation and hides the progress dialog, so every
 * showProgressDialog call is paired with a hide in a callback or in the catch block of sendInvite.
 */
package kr.dj.lee.couplemission.view.partner;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.SharingHelper;
import io.branch.referral.util.LinkProperties;
import io.branch.referral.util.ShareSheetStyle;

import java.net.URLEncoder;

import kr.dj.lee.couplemission.R;
import kr.dj.lee.couplemission.define.DdayDefine;
import kr.dj.lee.couplemission.firebase.FirebaseManager;
import kr.dj.lee.couplemission.firebase.Scheme.User;
import kr.dj.lee.couplemission.utils.NetworkUtil;
import kr.dj.lee.couplemission.view.base.BaseActivity;

public class ConnectPartnerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Bound once in onCreate; updateViewInformation rewrites their text and the cancel button's
     * visibility on every render.
     */
    private TextView mTitleTextView, mMsgTextView, mStartTextView, mCancelTextView;
    /**
     * Three %s slots fill in order as type, parameter name and value: the share-intent branch
     * passes "connectpartner", "uuid" and the device UUID, giving type=connectpartner&uuid=<uuid>
     * ahead of the fixed app parameters.
     */
    private String mLinkUrl = "http://invite.example/chuday/?type=%s&%s=%s&apn=kr.dj.lee.couplemission&ibi=IOS_BUNDLE_ID&isi=APP_STORE_ID&ius=chuday";

    private FirebaseRemoteConfig mFirebaseRemoteConfig;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_partner);

        findViewById(R.id.close_imageview).setOnClickListener(this);

        mTitleTextView = (TextView) findViewById(R.id.activity_connect_partenr_title_textview);
        mMsgTextView = (TextView) findViewById(R.id.activity_connect_partenr_msg_textview);
        mStartTextView = (TextView) findViewById(R.id.activity_connect_partenr_start_textview);
        mStartTextView.setOnClickListener(this);

        mCancelTextView = (TextView) findViewById(R.id.activity_connect_partenr_cancel_textview);
        mCancelTextView.setOnClickListener(this);

        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // Renders once at startup so the screen matches the stored flag before any click; the
        // views must already be assigned above, or the setText calls would hit null fields.
        updateViewInformation();


    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.close_imageview:
                finish();
                break;
            case R.id.activity_connect_partenr_start_textview:
                // 파트너 연결하기

                if (!NetworkUtil.isOnline(ConnectPartnerActivity.this)) {
                    Toast.makeText(ConnectPartnerActivity.this, getResources().getString(R.string.common_msg_check_internet), Toast.LENGTH_SHORT).show();
                    return;
                }

                // The dialog shown here is hidden by the share sheet's dismiss callback, by a
                // write's completion, or by the catch in sendInvite if building the share fails.
                showProgressDialog();
                // Passing false takes the Branch share-sheet branch rather than the plain share
                // intent.
                sendInvite(false);
                break;
            case R.id.activity_connect_partenr_cancel_textview:
                if (!NetworkUtil.isOnline(ConnectPartnerActivity.this)) {
                    Toast.makeText(ConnectPartnerActivity.this, getResources().getString(R.string.common_msg_check_internet), Toast.LENGTH_SHORT).show();
                    return;
                }

                // 파트너 연결 취소하기
                final User user = FirebaseManager.getUser();
                // The flag is cleared on the local User before the write, so the request carries
                // "N".
                user.setPartnerWait("N");
                // Same rule as the invite path: the push ID is only copied when one has been
                // issued.
                if (!TextUtils.isEmpty(FirebaseManager.getOneSignalUserId())) {
                    user.setOnesignalPushId(FirebaseManager.getOneSignalUserId());
                }

                showProgressDialog();
                // A failed write puts the wait flag back and says so before the view is updated.
                FirebaseManager.setUser(user, new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError error, DatabaseReference ref) {
                        // Only on error is "Y" restored on this object; the re-render below still
                        // runs in both cases and reads the user again from FirebaseManager.
                        if (error != null) {
                            user.setPartnerWait("Y");
                            Toast.makeText(ConnectPartnerActivity.this, getResources().getString(R.string.common_msg_check_internet), Toast.LENGTH_SHORT).show();
                        }
                        updateViewInformation();
                        hideProgressDialog();
                    }
                });

                break;
        }
    }

    /**
     * 초대 링크 공유 (Branch 공유 시트 또는 공유 인텐트)
     */
    private void sendInvite(Boolean isLong) {


        try {
            // The device UUID is the value that links the invite to this user in both branches.
            String uuid = FirebaseManager.getDeviceUUID();
            if (!isLong) {
                // Branch 이용
                BranchUniversalObject branchUniversalObject = new BranchUniversalObject()
                        .setCanonicalIdentifier("connectpartner")
                        .setTitle(getString(R.string.partner_share_title))
                        .setContentImageUrl("https://invite-images.example/invitePartner.png")
                        .setContentDescription(getString(R.string.partner_connect_invite_msg))
                        .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
                        .addContentMetadata("$uuid", URLEncoder.encode(uuid, "UTF-8"))


                        ;

                // Only the feature name is set; the link's destination data comes from the
                // object's metadata above.
                LinkProperties linkProperties = new LinkProperties()
                        .setFeature("partnerInvite")
                ;

                ShareSheetStyle shareSheetStyle = new ShareSheetStyle(ConnectPartnerActivity.this, getString(R.string.partner_share_title), getString(R.string.partner_connect_invite_msg))
                        .setCopyUrlStyle(getResources().getDrawable(android.R.drawable.ic_menu_send), "Copy", "Added to clipboard")
                        .setMoreOptionStyle(getResources().getDrawable(android.R.drawable.ic_menu_search), "more")
                        .addPreferredSharingOption(SharingHelper.SHARE_WITH.MESSAGE)
                        .addPreferredSharingOption(SharingHelper.SHARE_WITH.FACEBOOK)
                        .addPreferredSharingOption(SharingHelper.SHARE_WITH.EMAIL)
                        .addPreferredSharingOption(SharingHelper.SHARE_WITH.WHATS_APP);


                // The listener's callbacks carry the state changes: dismissing the sheet hides the
                // dialog from onClick, and picking a channel writes the wait flag.
                branchUniversalObject.showShareSheet(ConnectPartnerActivity.this,
                        linkProperties,
                        shareSheetStyle,

                        new Branch.BranchLinkShareListener() {
                            @Override
                            public void onShareLinkDialogLaunched() {
                            }

                            @Override
                            public void onShareLinkDialogDismissed() {
                                hideProgressDialog();
                            }

                            @Override
                            public void onLinkShareResponse(String sharedLink, String sharedChannel, BranchError error) {

                            }

                            // The flag is written as soon as a channel is chosen, before any
                            // result of the share itself is known; onLinkShareResponse does
                            // nothing.
                            @Override
                            public void onChannelSelected(String channelName) {
                                // Offline means no write and no new dialog, so the stored flag
                                // stays as it was.
                                if (!NetworkUtil.isOnline(ConnectPartnerActivity.this)) {
                                    Toast.makeText(ConnectPartnerActivity.this, getResources().getString(R.string.common_msg_check_internet), Toast.LENGTH_SHORT).show();
                                    return;
                                }

                                // A fresh dialog covers the database write; it is hidden in the
                                // completion below whether or not the write failed.
                                showProgressDialog();

                                // DB 설정
                                User user = FirebaseManager.getUser();
                                user.setPartnerWait("Y");
                                // 원시그널 Id 가 발급 되지 않았으면 넣을 필요가 없음
                                if (!TextUtils.isEmpty(FirebaseManager.getOneSignalUserId())) {
                                    user.setOnesignalPushId(FirebaseManager.getOneSignalUserId());
                                }

                                FirebaseManager.setUser(user, new DatabaseReference.CompletionListener() {
                                    @Override
                                    public void onComplete(DatabaseError error, DatabaseReference ref) {
                                        // No error check here: the view is redrawn from
                                        // FirebaseManager's user even if the write reported a
                                        // DatabaseError.
                                        updateViewInformation();
                                        hideProgressDialog();
                                    }
                                });
                            }

                        });
            } else {
                // The field itself is overwritten with the filled-in link, for example
                // type=connectpartner&uuid=abc for a UUID of abc.
                mLinkUrl = String.format(mLinkUrl, "connectpartner", "uuid", uuid);
                // The whole inner link is encoded once, so its own & and = stay inside the outer
                // link parameter instead of splitting the outer query.
                String encodeUrl = URLEncoder.encode(mLinkUrl, "UTF-8");

                encodeUrl = String.format("https://dynamic-link.example/?link=%s", encodeUrl);
                // Title and message are joined with no separator, and the wrapped link goes on its
                // own line after them.
                String shareBody = getString(R.string.partner_share_title) + getString(R.string.partner_connect_invite_msg) + "\n" + encodeUrl;

                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/html");

                sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.partner_share_title));
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                // The request code must match the check in onActivityResult, which records the
                // pending invite.
                startActivityForResult(Intent.createChooser(sharingIntent, "ChuDay Couple Invite"), DdayDefine.REQUEST_CODE_INVITE);
            }
        } catch (Exception e) {
            // Any exception, such as an unsupported encoding, clears the dialog shown in onClick
            // so the screen is not left blocked.
            hideProgressDialog();
            e.printStackTrace();
        }

    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from the chooser under this code sets the wait flag, whatever resultCode holds,
        // so backing out of the chooser also marks the invite as sent.
        if (requestCode == DdayDefine.REQUEST_CODE_INVITE) {
            // When offline the method returns before the write, so the flag keeps its earlier
            // value and no dialog is shown.
            if (!NetworkUtil.isOnline(ConnectPartnerActivity.this)) {
                Toast.makeText(ConnectPartnerActivity.this, getResources().getString(R.string.common_msg_check_internet), Toast.LENGTH_SHORT).show();
                return;
            }

            // DB 설정
            User user = FirebaseManager.getUser();
            // The flag and optional push ID are set exactly as in the share sheet's channel
            // callback, then saved in one setUser call.
            user.setPartnerWait("Y");
            // 원시그널 Id 가 발급 되지 않았으면 넣을 필요가 없음
            if (!TextUtils.isEmpty(FirebaseManager.getOneSignalUserId())) {
                user.setOnesignalPushId(FirebaseManager.getOneSignalUserId());
            }

            showProgressDialog();
            FirebaseManager.setUser(user, new DatabaseReference.CompletionListener() {
                @Override
                public void onComplete(DatabaseError error, DatabaseReference ref) {
                    updateViewInformation();
                    hideProgressDialog();
                }
            });
        }
    }

    /**
     * 사용자 정보를 가지고 뷰업데이트
     */
    private void updateViewInformation() {
        // Reads the current User from FirebaseManager each time rather than keeping a copy, so it
        // reflects whatever the last write set.
        User user = FirebaseManager.getUser();
        // 현재 연결중인 항목이 있는지 체크

        String partnerWait = user.getPartnerWait();
        // Only the exact string "Y" counts as waiting; null, "N" or any other value falls through
        // to the invite state.
        if (partnerWait != null && partnerWait.equals("Y")) {
            mTitleTextView.setText(R.string.partner_msg_wait);
            mMsgTextView.setText(R.string.partner_connect_guide);
            // In the waiting state the start button is relabelled to resend the link; clicking it
            // still runs the same sendInvite path.
            mStartTextView.setText(R.string.partner_connect_send_link);
            mCancelTextView.setVisibility(View.VISIBLE);
        } else {
            // 연결할 항목이 없는 상태
            mTitleTextView.setText(R.string.partner_guide_title);
            mMsgTextView.setText(R.string.partner_guide_subtitle);
            mStartTextView.setText(R.string.partner_connect_invite);
            // GONE rather than INVISIBLE, so the cancel button takes no space when there is no
            // invite to cancel.
            mCancelTextView.setVisibility(View.GONE);
        }
    }

}
