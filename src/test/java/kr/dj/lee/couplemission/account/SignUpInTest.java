/*
 * Drives SignUpInActivity under Robolectric. The first test shows that both sign-in buttons only
 * toast until the terms box is checked. The box only stays checked once the terms screen returns
 * agreement, and an offline device is refused with a toast. The second test runs a Google and a
 * Facebook sign-in through the screen against FirebaseManager. An empty credential fails with the
 * error toast and the wait dialog closed. A real token signs in, and after signing out and back in
 * with the same token the old device UUID, user name and D-day list return.
 */
package kr.dj.lee.couplemission.account;

import static kr.dj.lee.couplemission.ScreensTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.facebook.login.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import kr.dj.lee.couplemission.R;
import kr.dj.lee.couplemission.firebase.FirebaseManager;
import kr.dj.lee.couplemission.firebase.Scheme.Dday;
import kr.dj.lee.couplemission.firebase.Scheme.User;
import kr.dj.lee.couplemission.view.account.SignUpInActivity;
import kr.dj.lee.couplemission.view.terms.AppTermsActivity;
import kr.dj.lee.couplemission.view.terms.AppTermsUtils;

@RunWith(RobolectricTestRunner.class)
public class SignUpInTest {

    /**
     * Google comes first and Facebook second; signIn picks a button by this order.
     */
    private static final int[] BUTTONS = {R.id.activity_sign_up_in_google_view, R.id.activity_sign_up_in_facebook_view};

    @Test
    public void termsScreenAndNetworkGateTheButtons() {
        SignUpInActivity activity = Robolectric.buildActivity(SignUpInActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        CheckBox terms = activity.findViewById(R.id.activity_sign_up_terms_textview);
        for (int button : BUTTONS) {
            activity.findViewById(button).performClick();
            // Without agreement, each button only shows this toast.
            assertEquals(activity.getString(R.string.please_agree_to_the_terms_before_using_app), ShadowToast.getTextOfLatestToast());
        }
        // Neither refused tap may start a picker or login screen.
        assertNull(shadow.getNextStartedActivity());

        // checking the box opens the terms; backing out of them unchecks it
        terms.performClick();
        Intent termsIntent = shadow.getNextStartedActivityForResult().intent;
        assertEquals(AppTermsActivity.class.getName(), termsIntent.getComponent().getClassName());
        // A cancelled terms screen leaves the box unchecked, so the next tap opens the terms
        // again.
        shadow.receiveResult(termsIntent, Activity.RESULT_CANCELED, null);
        assertFalse(terms.isChecked());

        // the terms screen: confirm only with both required boxes; its answer keeps the box checked
        terms.performClick();
        termsIntent = shadow.getNextStartedActivityForResult().intent;
        // The terms screen is built from the exact intent the sign-in screen started, so its
        // result can be fed back through receiveResult.
        AppTermsActivity termsScreen = Robolectric.buildActivity(AppTermsActivity.class, termsIntent).setup().get();
        TextView confirm = termsScreen.findViewById(R.id.confirmTextView);
        CheckBox all = termsScreen.findViewById(R.id.agreeAllCheckBox);
        // Tapping the agree-all label ticks every box, which is enough to enable confirm.
        termsScreen.findViewById(R.id.agreeAllTextView).performClick();
        idle();
        assertTrue(confirm.isEnabled());
        // Unticking one required box disables confirm and clears agree-all.
        termsScreen.findViewById(R.id.serviceCheckBox).performClick();
        idle();
        assertFalse(confirm.isEnabled());
        assertFalse(all.isChecked());
        // Ticking the box again brings agree-all back.
        termsScreen.findViewById(R.id.serviceCheckBox).performClick();
        idle();
        assertTrue(all.isChecked());
        confirm.performClick();
        ShadowActivity termsShadow = shadowOf(termsScreen);
        assertTrue(termsScreen.isFinishing());
        // The result reports both required terms as agreed, which keeps the sign-in box checked.
        assertTrue(termsShadow.getResultIntent().getBooleanExtra(AppTermsUtils.KEY_0_SUB_TERMS_OF_USE, false));
        assertTrue(termsShadow.getResultIntent().getBooleanExtra(AppTermsUtils.KEY_1_SUB_PRIVACY_AND_POLICY, false));
        shadow.receiveResult(termsIntent, termsShadow.getResultCode(), termsShadow.getResultIntent());
        assertTrue(terms.isChecked());

        // offline: refused with a toast, nothing started
        shadow.clearNextStartedActivities();
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A disconnected active network makes the connectivity check behind both buttons fail.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        for (int button : BUTTONS) {
            // Reset before each tap so this button's own toast is read, not the previous one.
            ShadowToast.reset();
            activity.findViewById(button).performClick();
            assertEquals(activity.getString(R.string.common_msg_check_internet), ShadowToast.getTextOfLatestToast());
        }
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void signInWithGoogleAndFacebookAndAReturningAccountGetsItsDataBack() {
        // FirebaseManager gets the application before any sign-in, and idle lets its startup work
        // run.
        FirebaseManager.init(RuntimeEnvironment.getApplication());
        idle();
        for (boolean google : new boolean[] {true, false}) {
            // a rejected credential: the wait ends, the error is told, nothing signed in
            SignUpInActivity rejected = signIn(google, "");
            assertFalse(FirebaseManager.isFirebaseLogin());
            assertFalse(rejected.isFinishing());
            // The wait dialog must be dismissed even when sign-in fails.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertEquals("The supplied auth credential is empty.", ShadowToast.getTextOfLatestToast());
        }
        for (boolean google : new boolean[] {true, false}) {
            String provider = google ? "google" : "facebook";
            FirebaseManager.signOut(); // a fresh device: a new account takes over its UUID
            idle();
            signIn(google, provider + "-token");
            assertTrue(FirebaseManager.isFirebaseLogin());
            // The first login provider is the provider name plus .com, for example google.com on
            // the Google pass.
            assertEquals(provider + ".com", FirebaseManager.getLoginProviders().get(0));
            String uuid = FirebaseManager.getDeviceUUID();
            User user = FirebaseManager.getUser();
            user.setName(provider + " user");
            FirebaseManager.setUser(user);
            Dday dday = new Dday();
            dday.setTitle(provider + " day");
            dday.setDateString("20200101");
            FirebaseManager.setDday(dday);
            idle();

            // Signing out gives the device a new UUID, an empty user and no D-days, so anything
            // that comes back below can only come from the account.
            FirebaseManager.signOut();
            idle();
            assertFalse(FirebaseManager.isFirebaseLogin());
            assertNotEquals(uuid, FirebaseManager.getDeviceUUID());
            assertEquals("", FirebaseManager.getUser().getName());
            assertTrue(FirebaseManager.getDdayList().isEmpty());

            // Same token means the same account: the earlier UUID returns, and the saved name and
            // the single D-day reload.
            signIn(google, provider + "-token");
            assertEquals(uuid, FirebaseManager.getDeviceUUID());
            assertEquals(provider + " user", FirebaseManager.getUser().getName());
            assertEquals(1, FirebaseManager.getDdayList().size());
            assertEquals(provider + " day", FirebaseManager.getDdayList().get(0).getTitle());
        }
    }

    // Through the screen: terms agreed, the button, then what the absent picker or login screen returns.
    private static SignUpInActivity signIn(boolean google, String token) {
        SignUpInActivity activity = Robolectric.buildActivity(SignUpInActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // An OK answer to the terms request keeps the box checked, which unlocks the buttons.
        activity.findViewById(R.id.activity_sign_up_terms_textview).performClick();
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        View button = activity.findViewById(google ? BUTTONS[0] : BUTTONS[1]);
        button.performClick();
        // backed out of the picker or login screen: no sign-in
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        idle();
        // A cancelled picker or login screen must not sign anything in.
        assertFalse(FirebaseManager.isFirebaseLogin());
        button.performClick();
        ShadowActivity.IntentForResult screen = shadow.getNextStartedActivityForResult();
        // The second tap starts a fresh request whose code shows the provider: 0 for Google,
        // LoginManager.REQUEST_CODE for Facebook.
        assertEquals(google ? 0 : LoginManager.REQUEST_CODE, screen.requestCode);
        // The credential goes in an extra named per provider, idToken or access_token; an empty
        // token is the rejected case.
        shadow.receiveResult(screen.intent, Activity.RESULT_OK, new Intent().putExtra(google ? "idToken" : "access_token", token));
        idle();
        // Only a successful sign-in finishes the screen with RESULT_OK. For the rejected case the
        // caller checks that the screen stays open.
        if (!token.isEmpty()) {
            assertTrue(activity.isFinishing());
            assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        }
        return activity;
    }
}
