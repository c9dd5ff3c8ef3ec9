/*
 * Hosts two pages, the D-day list and settings, switched by two tab views. onCreate sets up
 * FirebaseManager once per process and registers the template and push listeners that onDestroy
 * removes. It then runs the first-start flow and opens a Branch session whose link data may start
 * partner linking. Linking is a chain: connectPartner reads the inviter once, and
 * connectOpenInvite writes this user, then waits for the partner's record to load before writing
 * it and sending a connect push. mPushDdayId is shared by openPushMessage and mPushDdayListener,
 * and whichever one finds the D-day loaded first opens its detail.
 */
package kr.dj.lee.couplemission.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import kr.dj.lee.couplemission.R;
import kr.dj.lee.couplemission.define.DdayDefine;
import kr.dj.lee.couplemission.define.PreferenceDefine;
import kr.dj.lee.couplemission.firebase.FirebaseManager;
import kr.dj.lee.couplemission.firebase.Scheme.DdayTemplate;
import kr.dj.lee.couplemission.firebase.Scheme.User;
import kr.dj.lee.couplemission.utils.DdayPreference;
import kr.dj.lee.couplemission.utils.PushManager;
import kr.dj.lee.couplemission.view.account.SignUpInActivity;
import kr.dj.lee.couplemission.view.base.BaseActivity;
import kr.dj.lee.couplemission.view.event.EventDetailActivity;
import kr.dj.lee.couplemission.view.partner.ProfileActivity;
import kr.dj.lee.couplemission.view.setting.SettingFragment;
import kr.dj.lee.couplemission.view.terms.AppTermsPushDialog;
import kr.dj.lee.couplemission.view.terms.AppTermsUtils;

/**
 * The main screen: the D-day list and the settings tab. Handles the first start, the one-time
 * insert of the server's main templates, opened push messages and partner invite links.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    // FirebaseManager.init starts over with an empty user: once per process, so that a new
    // MainActivity (e.g. an invite link opened while the app runs) keeps the loaded user
    private static Context sFirebaseContext;

    /**
     * Page 0 is the D-day list and page 1 the settings, the order setPages gets in onCreate and
     * onClick relies on.
     */
    private ViewPager mViewPager;
    // the D-day of an opened push message, until it is known
    private String mPushDdayId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Compared by identity: the application context stays the same for the whole process, so
        // only the first MainActivity runs init.
        if (sFirebaseContext != getApplicationContext()) {
            sFirebaseContext = getApplicationContext();
            FirebaseManager.init(sFirebaseContext);
        }

        mViewPager = (ViewPager) findViewById(R.id.main_viewpager);
        setPages(mViewPager, MainFragment.newInstance(this), SettingFragment.newInstance(null, null));
        findViewById(R.id.main_tab_dday_textview).setOnClickListener(this);
        findViewById(R.id.main_tab_setting_textview).setOnClickListener(this);

        // Registered here and removed in onDestroy, so a destroyed activity gets no more template
        // or D-day callbacks.
        FirebaseManager.addTemplateListener(mTemplateListener);
        FirebaseManager.addDdayListener(mPushDdayListener);
        if (!DdayPreference.getPreferences(this, PreferenceDefine.APPLICATION_FIRST_START_INIT, false)) {
            // The flag is stored before the dialog and sign-up screen open, so leaving either one
            // does not bring the first-start flow back.
            DdayPreference.setPreferences(this, PreferenceDefine.APPLICATION_FIRST_START_INIT, true);
            new AppTermsPushDialog(this, false, new AppTermsPushDialog.OnDialogClickListener() {
                @Override
                public void onClick(AppTermsPushDialog dialog, boolean isNightPush, boolean isAgree) {
                    // The answer turns push on or off; the night-push term is recorded only when
                    // it was chosen.
                    PushManager.setEnablePush(MainActivity.this, isAgree);
                    if (isNightPush) {
                        AppTermsUtils.agreeTerms(MainActivity.this, AppTermsUtils.KEY_4_SUB_NIGHT_PUSH_RECEIVE);
                    }
                }
            }).show();
            Intent intent = new Intent(this, SignUpInActivity.class);
            intent.putExtra(PreferenceDefine.APPLICATION_FIRST_START_INIT, true);
            startActivity(intent);
        }

        // Opened from a partner's invite link: connect this user with the inviter
        Branch.getInstance().initSession(new Branch.BranchReferralInitListener() {
            @Override
            public void onInitFinished(JSONObject referringParams, BranchError error) {
                String partnerUUID = referringParams.optString("$uuid");
                User user = FirebaseManager.getUser();
                // Links only when the link names a UUID, that UUID is not this device, and this
                // user has no partner yet; opening one's own invite link does nothing.
                if (!TextUtils.isEmpty(partnerUUID) && !partnerUUID.equals(FirebaseManager.getDeviceUUID()) && TextUtils.isEmpty(user.getPartnerUUID())) {
                    connectPartner(user, partnerUUID);
                }
            }
        }, getIntent().getData(), this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FirebaseManager.removeTemplateListener(mTemplateListener);
        FirebaseManager.removeDdayListener(mPushDdayListener);
    }

    @Override
    public void onClick(View view) {
        // Any view other than the D-day tab selects page 1, the settings.
        mViewPager.setCurrentItem(view.getId() == R.id.main_tab_dday_textview ? 0 : 1);
    }

    /**
     * Opens the detail of the D-day that a stored push message names, now or, on a cold start,
     * once that D-day has arrived.
     */
    public void openPushMessage(String pushMessage) {
        // Null means there is no stored message; a body that is not JSON is logged and ignored.
        if (pushMessage == null) {
            return;
        }
        try {
            mPushDdayId = new JSONObject(pushMessage).optString("contentId");
            // The direct call opens the detail at once when the D-day is already loaded; otherwise
            // the id waits for FirebaseManager's next D-day update.
            mPushDdayListener.onUpdated();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private FirebaseManager.OnUpdateListener mPushDdayListener = new FirebaseManager.OnUpdateListener() {
        @Override
        public void onUpdated() {
            // Updates with no pending id, or before the named D-day has loaded, do nothing.
            if (mPushDdayId != null && FirebaseManager.getDday(mPushDdayId) != null) {
                Intent intent = new Intent(MainActivity.this, EventDetailActivity.class);
                intent.putExtra("EVENT_ID", mPushDdayId);
                // Cleared after the extra is set and before the start, so later D-day updates do
                // not open the same detail again.
                mPushDdayId = null;
                startActivityForResult(intent, DdayDefine.REQUEST_CODE_EVENT_DETAIL);
            }
        }
    };

    /**
     * Connects with the inviter only while the invite is open: the inviter's record waits
     * (partnerWait "Y") and names no partner. A cancelled or used invite writes nothing.
     */
    private void connectPartner(final User user, final String partnerUUID) {
        final DatabaseReference inviterRef = FirebaseDatabase.getInstance().getReference(FirebaseManager.FIREBASE_ROOT)
                .child(FirebaseManager.FIREBASE_USER_INFO_URL_ARGS).child(partnerUUID);
        inviterRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Removed on the first callback, which makes this a single read: later changes to
                // the inviter's record start no second link.
                inviterRef.removeEventListener(this);
                User inviter = dataSnapshot.getValue(User.class);
                // inviter is null when no record exists under that UUID.
                if (inviter != null && "Y".equals(inviter.getPartnerWait()) && TextUtils.isEmpty(inviter.getPartnerUUID())) {
                    connectOpenInvite(user, partnerUUID);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    private void connectOpenInvite(User user, String partnerUUID) {
        // The same new couple id goes into both records, this user's now and the partner's once it
        // has loaded.
        final String coupleUUID = UUID.randomUUID().toString();
        user.setPartnerUUID(partnerUUID);
        user.setCoupleUUID(coupleUUID);
        user.setPartnerWait("N");
        // This user's record is written first; the partner's write waits for the listener below.
        FirebaseManager.setUser(user);
        FirebaseManager.addPartnerUserListener(new FirebaseManager.OnUpdateListener() {
            @Override
            public void onUpdated() {
                User partnerUser = FirebaseManager.getPartnerUser();
                // An empty currentUUID means the partner's record has not loaded yet, so the
                // listener stays and waits for the next update.
                if (TextUtils.isEmpty(partnerUser.getCurrentUUID())) {
                    return;
                }
                // Removed before the writes, so the steps below run only once.
                FirebaseManager.removePartnerUserListener();
                partnerUser.setPartnerUUID(FirebaseManager.getDeviceUUID());
                partnerUser.setCoupleUUID(coupleUUID);
                partnerUser.setPartnerWait("N");
                FirebaseManager.setPartnerUser(partnerUser);
                // Tells the partner of the connection through their push id.
                PushManager.sendMessage(MainActivity.this, PushManager.PUSH_MSG_CONNECT, null, partnerUser.getOnesignalPushId());
                // A user with no name yet is sent to the profile screen.
                if (TextUtils.isEmpty(FirebaseManager.getUser().getName())) {
                    startActivity(new Intent(MainActivity.this, ProfileActivity.class));
                }
            }
        });
    }

    /**
     * Puts the server's showMain templates into the D-day list once.
     */
    private FirebaseManager.OnUpdateListener mTemplateListener = new FirebaseManager.OnUpdateListener() {
        @Override
        public void onUpdated() {
            // The flag is set after the loop on the first update that arrives, so the templates
            // are inserted once for as long as the app's settings are kept.
            if (!DdayPreference.getPreferences(MainActivity.this, PreferenceDefine.INSERT_TEMPLATE_DDAY, false)) {
                for (DdayTemplate ddayTemplate : FirebaseManager.getDdayTemplateList()) {
                    if (ddayTemplate.isShowMain()) {
                        FirebaseManager.insertDdayTemplate(ddayTemplate);
                    }
                }
                DdayPreference.setPreferences(MainActivity.this, PreferenceDefine.INSERT_TEMPLATE_DDAY, true);
            }
        }
    };
}
