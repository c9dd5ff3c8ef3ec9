/*
 * Runs the sign-in screen, where the user agrees to the terms and then logs in with Facebook or
 * Google, above a three-page walkthrough pager. A click on a provider button checks the terms
 * checkbox and network access, copies the current user's downloaded-album map, and starts that
 * provider's login. onActivityResult sends the result to the provider named by mCurrentType, and
 * the provider's token is passed to a FirebaseManager sign-in with mUserListener registered. Each
 * user update then calls completeSignIn. The first call merges the saved album entries into the
 * signed-in user and saves it. A later call, with the copy cleared, returns RESULT_OK and
 * finishes.
 */
package kr.dj.lee.couplemission.view.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import kr.dj.lee.couplemission.R;
import kr.dj.lee.couplemission.firebase.FirebaseManager;
import kr.dj.lee.couplemission.firebase.Scheme.User;
import kr.dj.lee.couplemission.utils.CommonUtil;
import kr.dj.lee.couplemission.utils.Mlog;
import kr.dj.lee.couplemission.utils.NetworkUtil;
import kr.dj.lee.couplemission.view.base.BaseActivity;
import kr.dj.lee.couplemission.view.terms.AppTermsActivity;
import kr.dj.lee.couplemission.view.terms.AppTermsUtils;

/**
 * Handles the close and both provider buttons itself through onClick; the pager and checkbox use
 * their own anonymous listeners.
 */
public class SignUpInActivity extends BaseActivity implements View.OnClickListener {

//====================================================================================
// Field
//====================================================================================

    private enum AccountType {
        /**
         * NONE until a provider is requested; onActivityResult reads this to choose which provider
         * handles an incoming result.
         */
        NONE, FACEBOOK, GOOGLE,
    }

    /**
     * Request code for the Google sign-in intent; its result is matched against this value only
     * while mCurrentType is GOOGLE.
     */
    private static final int RC_SIGN_IN = 0;

    private AccountType mCurrentType = AccountType.NONE;
    /**
     * Created on the first Facebook request and reused afterwards; it stays null if Facebook was
     * never requested, which the null check in onActivityResult relies on.
     */
    private CallbackManager mCallbackManager;

    private ViewPager mViewPager;
    private AppCompatCheckBox mTermsCheckBox;
    /**
     * Holds the data intent returned by the terms screen, whatever its result code.
     */
    private Intent mTermsIntent;

    /**
     * Copy of the user's downloaded albums taken just before a provider login; non-null means
     * completeSignIn still has to merge it, null means the next update finishes the screen.
     */
    private Map<String, String> mBackupAlbumMap;

//====================================================================================
// Override method
//====================================================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_in);

        // The title is shown only when the launching intent carries this extra as true; a missing
        // extra counts as false and hides it.
        if (getIntent().getBooleanExtra("APPLICATION_FIRST_START_INIT", false)) {
            findViewById(R.id.title_textview).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.title_textview).setVisibility(View.INVISIBLE);
        }

        findViewById(R.id.close_imageview).setOnClickListener(this);
        findViewById(R.id.activity_sign_up_in_facebook_view).setOnClickListener(this);
        findViewById(R.id.activity_sign_up_in_google_view).setOnClickListener(this);

        mTermsCheckBox = (AppCompatCheckBox) findViewById(R.id.activity_sign_up_terms_textview);
        // Only checking the box opens the terms screen; unchecking does nothing. When
        // onActivityResult unchecks it after a refused terms result, this listener gets false and
        // does not reopen the screen.
        mTermsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    Intent intent = new Intent(SignUpInActivity.this, AppTermsActivity.class);
                    startActivityForResult(intent, AppTermsUtils.REQUSET_CODE_TERMS_AGREE);
                }
            }
        });

        mViewPager = (ViewPager) findViewById(R.id.activity_sign_up_in_viewpager);
        mViewPager.setAdapter(new SignUpInPagerAdapter(this));
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The three cursor views are looked up by name, so their ids must run from
                // cursor_0 to cursor_2 to match the adapter's three pages; for position 1,
                // cursor_1 gets the on icon and cursor_0 and cursor_2 get the off icon.
                for (int i = 0; i < 3; i++) {
                    View view = findViewById(getResources().getIdentifier(("activity_sign_up_in_viewpager_cursor_" + i), "id", getPackageName()));
                    if (i == position) {
                        view.setBackgroundResource(R.drawable.icon_pc_on);
                    } else {
                        view.setBackgroundResource(R.drawable.icon_pc_off);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the shared listener so user updates that arrive after the screen is gone no
        // longer call completeSignIn.
        FirebaseManager.removeUserListener(mUserListener);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_imageview :
                finish();
                break;

            case R.id.activity_sign_up_in_facebook_view:
                // Both provider buttons apply the same two checks in the same order, terms first
                // and then connectivity, before anything is copied or requested.
                if (!mTermsCheckBox.isChecked()) {
                    Toast.makeText(this, getString(R.string.please_agree_to_the_terms_before_using_app), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!NetworkUtil.isOnline(this)) {
                    Toast.makeText(this, getString(R.string.common_msg_check_internet), Toast.LENGTH_SHORT).show();
                    return;
                }

                User user = FirebaseManager.getUser();
                // The map is copied, so later changes to the user's own map do not alter this
                // saved set.
                mBackupAlbumMap = new HashMap<>(user.getDownloadedAlbum());
                requestFacebookSignIn();
                break;

            case R.id.activity_sign_up_in_google_view:
                if (!mTermsCheckBox.isChecked()) {
                    Toast.makeText(this, getString(R.string.please_agree_to_the_terms_before_using_app), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!NetworkUtil.isOnline(this)) {
                    Toast.makeText(this, getString(R.string.common_msg_check_internet), Toast.LENGTH_SHORT).show();
                    return;
                }
                User currentUser = FirebaseManager.getUser();
                mBackupAlbumMap = new HashMap<>(currentUser.getDownloadedAlbum());
                requestGoogleSignIn();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes without calling setResult, so the caller receives the default canceled result
        // instead of RESULT_OK.
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("SNS login", "onActivityResult : " + requestCode + " " + resultCode);
        // This branch does not return, so while a provider is selected the same result also
        // reaches the provider branch below.
        if (requestCode == AppTermsUtils.REQUSET_CODE_TERMS_AGREE) {
            if (resultCode != RESULT_OK) {
                // A refused or cancelled terms screen unchecks the box, which blocks both provider
                // buttons until the user agrees again.
                mTermsCheckBox.setChecked(false);
            }
            mTermsIntent = data;
        }
        // Routing depends on the provider that was last requested; for Facebook the request code
        // is not checked here and is left to the callback manager.
        if (mCurrentType == AccountType.GOOGLE) {
            if (requestCode == RC_SIGN_IN) {
                final GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                // On a failed Google result, no progress dialog is shown and no listener is added,
                // so the screen just stays open.
                if (result.isSuccess()) {
                    final GoogleSignInAccount account = result.getSignInAccount();
                    showProgressDialog();
                    FirebaseManager.addUserListener(mUserListener);
                    FirebaseManager.signInWithGoogle(account.getIdToken(), new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(Task<AuthResult> task) {
                            // On a successful Firebase sign-in the dialog stays open; it is hidden
                            // later, from completeSignIn, when the user listener fires.
                            if (!task.isSuccessful()) {
                                hideProgressDialog();
                            }
                        }
                    });
                }
                // Clears the chosen Google account after every sign-in result, so the next Google
                // attempt asks for an account again.
                if (mGoogleApiClient.isConnected()) {
                    mGoogleApiClient.clearDefaultAccountAndReconnect();
                }
            }
        } else if (mCurrentType == AccountType.FACEBOOK) {
            if (mCallbackManager != null) {
                mCallbackManager.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

//====================================================================================
// Custom method
//====================================================================================


    public void requestFacebookSignIn() {
        // Set before login starts, so the result that comes back through onActivityResult goes to
        // the callback manager.
        mCurrentType = AccountType.FACEBOOK;

        if (mCallbackManager == null) {
            mCallbackManager = CallbackManager.Factory.create();
        }

        try {
            LoginManager.getInstance().registerCallback(mCallbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            final AccessToken accessToken = loginResult.getAccessToken();

                            showProgressDialog();
                            // The listener is registered before the Firebase sign-in starts, so
                            // the user update that follows it reaches completeSignIn.
                            FirebaseManager.addUserListener(mUserListener);
                            FirebaseManager.signInWithFacebook(accessToken, new OnCompleteListener<AuthResult>() {
                                @Override
                                public void onComplete(Task<AuthResult> task) {
                                    if (!task.isSuccessful()) {
                                        hideProgressDialog();
                                    }
                                }
                            });
                        }

                        @Override
                        public void onCancel() {
                            // Cancel and error both log out of Facebook and leave the screen open,
                            // with no message and no progress dialog.
                            LoginManager.getInstance().logOut();
                        }

                        @Override
                        public void onError(final FacebookException e) {
                            LoginManager.getInstance().logOut();
                        }
                    }
            );
            // Asks for the public profile and email read permissions; any exception from
            // registering or starting the login is only printed.
            LoginManager.getInstance().logInWithReadPermissions(this,
                    Arrays.asList("public_profile", "email"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void requestGoogleSignIn() {
        // Sets the provider before launching, so the result that returns with RC_SIGN_IN goes to
        // the Google branch.
        mCurrentType = AccountType.GOOGLE;
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Shared by both providers; it is added only after a successful provider login and removed in
     * onDestroy.
     */
    private FirebaseManager.OnUpdateListener mUserListener = new FirebaseManager.OnUpdateListener() {

        @Override
        public void onUpdated() {
            Mlog.d("Firebase", "[LE] SignUpInActivity OnUpdateListener");
            completeSignIn();
        }
    };

    /**
     * Works in two steps: the first update merges the saved albums and saves the user, and a later
     * update, with the copy now null, hides the dialog and finishes.
     */
    private void completeSignIn() {
        User user = FirebaseManager.getUser();

        // Records the terms agreement under the signed-in user's current UUID on every call.
        AppTermsUtils.agreeTerms(this, user.getCurrentUUID());

        if (mBackupAlbumMap != null) {
            Mlog.d("Firebase", "[LE] SignUpInActivity completeSignIn backupAlbum restore");
            // restore album
            Map<String, String> crrAlbum = user.getDownloadedAlbum();
            for (Map.Entry<String, String> entry : mBackupAlbumMap.entrySet()) {
                // put overwrites matching keys, so saved entries take precedence: current {a:1}
                // plus saved {a:2, b:3} gives {a:2, b:3}.
                crrAlbum.put(entry.getKey(), entry.getValue());
            }
            // Cleared before the user is saved, so the next onUpdated call goes to the finishing
            // branch instead of merging again.
            mBackupAlbumMap = null;
            user.setDownloadedAlbum(crrAlbum);
            user.setOnesignalPushId(FirebaseManager.getOneSignalUserId());
            FirebaseManager.setUser(user);
        } else {
            Mlog.d("Firebase", "[LE] SignUpInActivity completeSignIn finish");
            hideProgressDialog();

            // The only place RESULT_OK is set; closing or going back leaves the default result.
            setResult(RESULT_OK);
            finish();
        }
    }


//====================================================================================
// Inner class
//====================================================================================

    private class SignUpInPagerAdapter extends PagerAdapter {
        /**
         * Builds the three walkthrough pages; the page count, the cases in the switch and the
         * cursor loop in onCreate all assume three pages.
         */
        private Context context;

        public SignUpInPagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are their own keys, since instantiateItem returns the inflated view itself.
            return (view == object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            try {
                // Each page is inflated fresh and has the app's global font applied before its
                // icon, title and message are set by position.
                View itemView = View.inflate(context, R.layout.viewpager_sign_up_in_item_view, null);
                CommonUtil.setGlobalFont(context, (ViewGroup) itemView);
                ImageView icon = (ImageView) itemView.findViewById(R.id.viewpager_sign_up_in_item_title_imageview);
                TextView title = (TextView) itemView.findViewById(R.id.viewpager_sign_up_in_item_title_textview);
                TextView msg = (TextView) itemView.findViewById(R.id.viewpager_sign_up_in_item_msg_textview);
                switch (position) {
                    case 0:
                        icon.setBackgroundResource(R.drawable.img_walkthrough_a);
                        title.setText(getString(R.string.signup_workthrough_title_1));
                        msg.setText(getString(R.string.signup_workthrough_msg_1));
                        break;
                    case 1:
                        icon.setBackgroundResource(R.drawable.img_walkthrough_b);
                        title.setText(getString(R.string.signup_workthrough_title_2));
                        msg.setText(getString(R.string.signup_workthrough_msg_2));
                        break;
                    case 2:
                        icon.setBackgroundResource(R.drawable.img_walkthrough_c);
                        title.setText(getString(R.string.signup_workthrough_title_3));
                        msg.setText(getString(R.string.signup_workthrough_msg_3));
                        break;
                }
                // Adds the page at index 0 of the container; destroyItem removes that same view
                // when the pager discards the page.
                container.addView(itemView, 0);
                return itemView;
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * No adapter state is kept; saveState returns null, and pages are rebuilt from their
         * position whenever they are created.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

    }
}
