/*
 * Shows the signed-in account and lets the user log out or delete the account, each only after a
 * yes/no dialog. onCreate finishes at once when there is no Firebase login; otherwise it picks a
 * Facebook or Google icon from the login provider list and shows the email or a fallback string.
 * Logout does not sign out directly: it saves the user with partner-wait "N" and an empty push id,
 * and mUserListener, registered just before that save, does the sign-out and closing from its
 * update callback. Deletion notifies the partner by push, drops the account and returns RESULT_OK.
 * The listener is removed in onDestroy.
 */
package kr.dj.lee.couplemission.view.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import kr.dj.lee.couplemission.R;
import kr.dj.lee.couplemission.firebase.FirebaseManager;
import kr.dj.lee.couplemission.firebase.Scheme.User;
import kr.dj.lee.couplemission.utils.PushManager;
import kr.dj.lee.couplemission.view.base.BaseActivity;
import kr.dj.lee.couplemission.view.base.MaDialogYesNo;
import kr.dj.lee.couplemission.view.base.MaDialogYesNoCallback;

/**
 * 회원 관리 (로그아웃 / 회원 탈퇴)
 */
public class MyAccountActivity extends BaseActivity implements View.OnClickListener {

    private TextView mAccountTextView;
    private ImageView mAccountTypeImageView;
    private TextView mLogoutTextView;
    private TextView mSignoutTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);

        // Without a login the views are never looked up or wired, so the view fields stay null for
        // this instance.
        if (FirebaseManager.isFirebaseLogin()) {
            List<String> providers = FirebaseManager.getLoginProviders();
            findViewById(R.id.close_imageview).setOnClickListener(this);

            mAccountTextView = (TextView)findViewById(R.id.setting_my_account_email_textview);
            mAccountTypeImageView = (ImageView)findViewById(R.id.setting_my_account_email_imageview);

            // Any provider list without "facebook.com", including an empty list, falls through to
            // the Google icon and text.
            if (providers.contains("facebook.com")) {
                mAccountTypeImageView.setBackgroundResource(R.drawable.icon_circle_fb);
                // TextUtils.isEmpty treats both a null and an empty email as missing, so the
                // localized fallback text is shown in either case.
                if (TextUtils.isEmpty(FirebaseManager.getFirebaseUser().getEmail())) {
                    mAccountTextView.setText(R.string.account_login_with_fb);
                } else {
                    mAccountTextView.setText(FirebaseManager.getFirebaseUser().getEmail());
                }
            } else {
                mAccountTypeImageView.setBackgroundResource(R.drawable.icon_circle_google);
                if (TextUtils.isEmpty(FirebaseManager.getFirebaseUser().getEmail())) {
                    mAccountTextView.setText(R.string.account_login_with_google);
                } else {
                    mAccountTextView.setText(FirebaseManager.getFirebaseUser().getEmail());
                }
            }
            mLogoutTextView = (TextView)findViewById(R.id.setting_my_account_logout_textview);
            mLogoutTextView.setOnClickListener(this);
            mSignoutTextView = (TextView)findViewById(R.id.setting_my_account_signout_textview);
            mSignoutTextView.setOnClickListener(this);
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_imageview:
                finish();
                break;

            // 로그아웃
            case R.id.setting_my_account_logout_textview:
                new MaDialogYesNo(this, getString(R.string.account_logout), getString(R.string.account_ask_logout), getString(R.string.account_logout), getString(R.string.common_cancel), new MaDialogYesNoCallback() {
                            @Override
                            public void onSelectYes() {
                                // The partner-wait flag and push id are reset on the current user
                                // record before it is saved.
                                User user = FirebaseManager.getUser();
                                user.setPartnerWait("N");
                                user.setOnesignalPushId("");
                                // The sign-out happens in mUserListener.onUpdated, not here, so
                                // the listener has to be in place before setUser can report an
                                // update.
                                FirebaseManager.addUserListener(mUserListener);
                                FirebaseManager.setUser(user);
                            }

                            @Override
                            public void onSelectNo() {
                            }
                        }
                ).show();
                break;

            // FDB 데이터 삭제 / 상대방에게 이벤트 전송
            case R.id.setting_my_account_signout_textview:
                new MaDialogYesNo(this, getString(R.string.account_signout), getString(R.string.account_ask_signout), getString(R.string.account_signout), getString(R.string.common_cancel), new MaDialogYesNoCallback() {
                            @Override
                            public void onSelectYes() {
                                // The partner's push id is read from FirebaseManager before
                                // signDrop runs, so the message is sent while the partner data is
                                // still being read.
                                PushManager.sendMessage(getBaseContext(), "push_msg_signout", null, FirebaseManager.getPartnerUser().getOnesignalPushId());
                                FirebaseManager.signDrop();
                                // SettingFragment refreshes its login row when this request code
                                // returns.
                                setResult(RESULT_OK);
                                finish();
                            }

                            @Override
                            public void onSelectNo() {
                            }
                        }
                ).show();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs whether or not the logout path ever added the listener.
        FirebaseManager.removeUserListener(mUserListener);
    }

    /**
     * The first update seen while still logged in triggers signOut; an update seen once logged out
     * sets RESULT_OK and closes the screen.
     */
    private FirebaseManager.OnUpdateListener mUserListener = new FirebaseManager.OnUpdateListener() {
        @Override
        public void onUpdated() {
            if (FirebaseManager.isFirebaseLogin()) {
                FirebaseManager.signOut();
            } else {
                setResult(RESULT_OK);
                finish();
            }
        }
    };
}
