/*
 * Tests the app lock. The settings switch starts PIN setup, and the lock screen stores the PIN in
 * `DdayPreference` only when two entries match. Resuming the main activity after a long enough
 * pause starts the lock screen to check the PIN. PINs are typed through `enter`, which finds keys
 * by their tags, and preferences are read back through `pref` once the looper has idled.
 */
package kr.dj.lee.couplemission;

import static kr.dj.lee.couplemission.ScreensTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import kr.dj.lee.couplemission.utils.DdayPreference;
import kr.dj.lee.couplemission.view.MainActivity;
import kr.dj.lee.couplemission.view.setting.ScreenLockActivity;
import kr.dj.lee.couplemission.view.setting.SettingFragment;

/** The screen lock. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "kr.dj.lee.couplemission.DdayApplication") // its clock: the looper's
public class ScreenLockTest {

    @Test
    public void settingsSwitchSetsAPinOnlyWhenBothEntriesMatchAndTurnsItOff() {
        ActivityController<MainActivity> main = ScreensTestSupport.startMain();
        // Cleared so the next started activity is the one the switch starts.
        shadowOf(main.get()).clearNextStartedActivities();
        SwitchCompat lockSwitch = lockSwitch(main.get());
        lockSwitch.performClick();
        // The setup screen is started only once 300 ms of looper time has passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent init = shadowOf(main.get()).getNextStartedActivity();
        assertEquals("MODE_INIT", init.getStringExtra("MODE"));

        Activity lock = Robolectric.buildActivity(ScreenLockActivity.class, init).setup().get();
        enter(lock, "1234<"); // a backspace before the pad turns to the confirmation is dropped
        // A wrong confirmation shows the not-same toast and stores nothing. The first entry is
        // kept, so the next 1234 completes setup.
        enter(lock, "1243");
        assertEquals(lock.getString(R.string.lock_not_same), ShadowToast.getTextOfLatestToast());
        assertFalse(lock.isFinishing());
        assertEquals("N", pref(lock, "APPLICATION_LOCK"));
        enter(lock, "1234");
        assertTrue(lock.isFinishing());
        assertEquals("Y", pref(lock, "APPLICATION_LOCK"));
        assertEquals("1234", pref(lock, "APPLICATION_LOCK_PASSWORD"));

        // Pausing and resuming the main activity makes the settings reread the lock preference, so
        // the switch shows checked.
        main.pause().resume();
        assertTrue(lockSwitch.isChecked());
        // Turning the switch off writes N at once, with no lock screen.
        lockSwitch.performClick();
        assertEquals("N", pref(lock, "APPLICATION_LOCK"));
    }

    @Test
    public void lockShowsAfter15SecondsAwayAndOpensOnlyWithThePin() {
        ActivityController<MainActivity> main = ScreensTestSupport.startMain();
        DdayPreference.setPreferences(main.get(), "APPLICATION_LOCK_PASSWORD", "2580");
        DdayPreference.setPreferences(main.get(), "APPLICATION_LOCK", "Y");
        shadowOf(main.get()).clearNextStartedActivities();

        // After 10 s away, resuming starts nothing. After 16 s away, the lock screen starts in
        // MODE_SHOW, so the limit lies between the two.
        main.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        main.resume();
        assertNull(shadowOf(main.get()).getNextStartedActivity());
        main.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        main.resume();
        Intent show = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(ScreenLockActivity.class.getName(), show.getComponent().getClassName());
        assertEquals("MODE_SHOW", show.getStringExtra("MODE"));

        Activity lock = Robolectric.buildActivity(ScreenLockActivity.class, show).setup().get();
        // A PIN one digit off is refused with a toast, and only 2580 finishes the lock screen.
        enter(lock, "2581");
        assertEquals(lock.getString(R.string.lock_not_same), ShadowToast.getTextOfLatestToast());
        assertFalse(lock.isFinishing());
        enter(lock, "2580");
        assertTrue(lock.isFinishing());
    }

    /**
     * Returns the switch from the attached SettingFragment and fails the test when none is
     * attached.
     */
    private static SwitchCompat lockSwitch(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SettingFragment) {
                return fragment.getView().findViewById(R.id.lock_switch);
            }
        }
        throw new AssertionError("no settings");
    }

    /** Presses the keys of these digits ('<': backspace), then lets the pad's 200 ms check run. */
    private static void enter(Activity lock, String pin) {
        // Each character is matched against the tags of the twelve keys found by resource name. A
        // character that no key carries is skipped.
        for (char digit : pin.toCharArray()) {
            for (int i = 0; i < 12; i++) {
                View key = lock.findViewById(lock.getResources().getIdentifier(
                        "screen_lock_password_input_textview_" + i, "id", lock.getPackageName()));
                if ((digit == '<' ? "backspace" : String.valueOf(digit)).equals(key.getTag())) {
                    key.performClick();
                }
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private static String pref(Context context, String key) {
        idle();
        // Unset keys read as N, the same as the lock being off.
        return DdayPreference.getPreferences(context, key, "N");
    }
}
