/*
 * Drives the account screen's two exits through their confirm dialogs. After a Google sign-in, log
 * out is refused once and then confirmed. Confirming signs out, gives the device a new UUID and
 * finishes the screen with RESULT_OK. After a Facebook sign-in and one saved D-day, withdrawal
 * removes the user's userInfo and dday records, signs out and finishes the same way. The email row
 * names the provider used, and FirebaseManager's sign-in state carries from one part to the next.
 */
package kr.dj.lee.couplemission.account;

import static kr.dj.lee.couplemission.ScreensTestSupport.idle;
import static kr.dj.lee.couplemission.ScreensTestSupport.read;
import static kr.dj.lee.couplemission.ScreensTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import kr.dj.lee.couplemission.R;
import kr.dj.lee.couplemission.firebase.FirebaseManager;
import kr.dj.lee.couplemission.firebase.Scheme.Dday;
import kr.dj.lee.couplemission.view.setting.MyAccountActivity;

@RunWith(RobolectricTestRunner.class)
public class MyAccountTest {

    /**
     * Sign-in results are not read here; they are checked through FirebaseManager after idling.
     */
    private static final OnCompleteListener<AuthResult> DONE = new OnCompleteListener<AuthResult>() {
        @Override
        public void onComplete(Task<AuthResult> task) {
        }
    };

    @Test
    public void logOutAndWithdrawAfterTheirConfirmDialogs() {
        FirebaseManager.init(RuntimeEnvironment.getApplication());
        idle();
        FirebaseManager.signInWithGoogle("google-1", DONE);
        idle();
        String uuid = FirebaseManager.getDeviceUUID();
        // The controller is kept so the finished screen can be taken through pause, stop and
        // destroy later.
        ActivityController<MyAccountActivity> controller = Robolectric.buildActivity(MyAccountActivity.class).setup();
        MyAccountActivity account = controller.get();
        assertEquals(account.getString(R.string.account_login_with_google), text(account.findViewById(R.id.setting_my_account_email_textview)));

        // log out: "no" keeps the account, "yes" signs out to a new device UUID
        account.findViewById(R.id.setting_my_account_logout_textview).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(account.getString(R.string.account_ask_logout), text(dialog.findViewById(R.id.messageTextView)));
        // "No" only closes the dialog, and the user stays signed in.
        tap(dialog.findViewById(R.id.noButton_view));
        assertFalse(dialog.isShowing());
        assertTrue(FirebaseManager.isFirebaseLogin());
        account.findViewById(R.id.setting_my_account_logout_textview).performClick();
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.yesButton_view));
        assertFalse(FirebaseManager.isFirebaseLogin());
        // A new device UUID after signing out shows the old identity is no longer in use.
        assertNotEquals(uuid, FirebaseManager.getDeviceUUID());
        assertTrue(account.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(account).getResultCode());
        controller.pause().stop().destroy(); // finished: its listener goes

        // withdraw: the user's record and D-days are removed
        FirebaseManager.signInWithFacebook(new AccessToken("facebook-1"), DONE);
        idle();
        // The Facebook sign-in gives a fresh UUID, so the records checked below belong to this
        // account only.
        uuid = FirebaseManager.getDeviceUUID();
        Dday dday = new Dday();
        dday.setTitle("to be removed");
        // Saving a D-day makes the dday/<uuid> path exist, so its removal by withdrawal can be
        // seen.
        FirebaseManager.setDday(dday);
        idle();
        assertNotNull(read("userInfo/" + uuid));
        assertNotNull(read("dday/" + uuid));
        // A new screen is built because the first one has finished and been destroyed.
        account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        assertEquals(account.getString(R.string.account_login_with_fb), text(account.findViewById(R.id.setting_my_account_email_textview)));
        account.findViewById(R.id.setting_my_account_signout_textview).performClick();
        dialog = ShadowDialog.getLatestDialog();
        assertEquals(account.getString(R.string.account_ask_signout), text(dialog.findViewById(R.id.messageTextView)));
        tap(dialog.findViewById(R.id.yesButton_view));
        assertNull(read("userInfo/" + uuid));
        assertNull(read("dday/" + uuid));
        assertFalse(FirebaseManager.isFirebaseLogin());
        assertTrue(account.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(account).getResultCode());
    }

    /**
     * Casts to TextView, so passing any other view fails with a ClassCastException.
     */
    private static String text(android.view.View view) {
        return ((TextView) view).getText().toString();
    }
}
