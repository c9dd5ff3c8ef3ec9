/*
 * Opens each screen once in its first state and checks that it shows some text. MainActivity is
 * started first through ScreensTestSupport, which brings up the push-terms dialog and two
 * fragments. A Google sign-in, a connected partner and one saved D-day then give the other screens
 * data to read. Every other manifest activity is built from one shared intent, followed by six
 * dialogs and a popup window, all built on MainActivity. Each screen goes through assertFilled,
 * which relies on ScreensTestSupport.texts to collect the text under a view.
 */
package kr.dj.lee.couplemission;

import static kr.dj.lee.couplemission.ScreensTestSupport.idle;
import static kr.dj.lee.couplemission.ScreensTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import kr.dj.lee.couplemission.firebase.FirebaseManager;
import kr.dj.lee.couplemission.firebase.Scheme.Dday;
import kr.dj.lee.couplemission.utils.CompareDate;
import kr.dj.lee.couplemission.view.MainActivity;
import kr.dj.lee.couplemission.view.base.MaDialogDatePickerYesNo;
import kr.dj.lee.couplemission.view.base.MaDialogInputYesNo;
import kr.dj.lee.couplemission.view.base.MaDialogMedia;
import kr.dj.lee.couplemission.view.base.MaDialogPrivate;
import kr.dj.lee.couplemission.view.base.MaDialogYesNo;
import kr.dj.lee.couplemission.view.base.MaListDialog;
import kr.dj.lee.couplemission.view.base.MaPopupWindowLogDatePickerYesNo;
import kr.dj.lee.couplemission.view.terms.AppTermsPushDialog;

/** Every activity of the manifest, MainActivity's two fragments and every dialog: first state, once. */
@RunWith(RobolectricTestRunner.class)
public class ScreensWalkTest {

    @Test
    public void everyScreenOpensWithItsViewsAndTexts() throws Exception {
        // The application supplies the package manager that lists the manifest's activities below.
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = ScreensTestSupport.startMain().get();
        // After startMain, the latest dialog must be the push-terms dialog that MainActivity shows
        // while starting.
        Dialog pushDialog = ShadowDialog.getLatestDialog();
        assertTrue(pushDialog instanceof AppTermsPushDialog);
        assertFilled("AppTermsPushDialog", pushDialog.getWindow().getDecorView());
        List<Fragment> fragments = main.getSupportFragmentManager().getFragments();
        // The count pins MainActivity's fragment set, so a fragment added or removed fails here
        // before its views are checked.
        assertEquals(2, fragments.size());
        for (Fragment fragment : fragments) {
            assertFilled(fragment.getClass().getSimpleName(), fragment.getView());
        }

        // the account and couple screens are opened only for a signed-in user with a partner
        FirebaseManager.signInWithGoogle("walk-token", task -> { });
        ScreensTestSupport.connectPartner("Walk partner");
        Dday dday = new Dday();
        dday.setTitle("Walk");
        dday.setDateString("20190307");
        // setDday returns the new record's id. Storing it on the D-day lets the EVENT_ID extra
        // below refer to a saved record.
        dday.setId(FirebaseManager.setDday(dday));
        // Idling lets the main looper deliver the sign-in, partner and D-day writes before any
        // activity reads them.
        idle();
        ActivityInfo[] activities = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        // The 18 includes MainActivity, so adding or removing a manifest activity means changing
        // this number.
        assertEquals(18, activities.length);
        for (ActivityInfo info : activities) {
            if (info.name.equals(MainActivity.class.getName())) {
                continue; // open above; a second start would init FirebaseManager again
            }
            // Every activity gets the same extras, so each finds whatever keys it may read.
            // getAlbumDownloadList().get(0) throws unless at least one download album has loaded
            // by now.
            Intent intent = new Intent().setClassName(app, info.name)
                    .putExtra("EVENT_ID", dday.getId())
                    .putExtra("TYPE", "CREATE")
                    .putExtra("MODE", "MODE_INIT")
                    .putExtra("titleResId", R.string.app_terms_of_service)
                    .putExtra("DdayAlbum", FirebaseManager.getAlbumDownloadList().get(0))
                    .putExtra("imageUrl", dday.getImagePath())
                    .putExtra("ddayDate", "2019.03.07")
                    .putExtra("ddayTitle", "Walk")
                    .putExtra("ddauCount", "D+1");
            // setup drives the activity through create, start and resume, so its views exist
            // before the looper is idled.
            Activity activity = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent)
                    .setup().get();
            idle();
            assertFilled(info.name, activity.getWindow().getDecorView());
            // Catches a screen that finishes itself during setup, which could otherwise still pass
            // the text check.
            assertFalse(info.name + " closed itself", activity.isFinishing());
        }

        // Each dialog gets real strings from MainActivity and a null listener, since only its
        // first drawn state is checked.
        Dialog[] dialogs = {
                new MaDialogYesNo(main, main.getString(R.string.partner_disconnect), main.getString(R.string.partner_ask_disconnect),
                        main.getString(R.string.partner_disconnect), main.getString(R.string.common_cancel), null),
                new MaDialogInputYesNo(main, main.getString(R.string.set_profile_name), main.getString(R.string.set_profile_name_error_msg),
                        "", main.getString(R.string.common_ok), main.getString(R.string.common_cancel), null),
                new MaDialogDatePickerYesNo(main, main.getString(R.string.set_profile_birth), "1995", "2", "14", false, true, null),
                new MaDialogMedia(main, null),
                new MaDialogPrivate(main, main.getString(R.string.set_profile_gender), main.getString(R.string.common_ok),
                        main.getString(R.string.common_cancel), -1, null),
                new MaListDialog(main, main.getString(R.string.memo_title), new int[]{R.string.common_delete2}, null)};
        for (Dialog dialog : dialogs) {
            // show creates the dialog's window. Without it, getWindow().getDecorView() below would
            // have nothing laid out to search.
            dialog.show();
            idle();
            assertFilled(dialog.getClass().getSimpleName(), dialog.getWindow().getDecorView());
        }
        // The popup is built from the saved D-day's date string and start-from-zero flag, which
        // are the same values the final assertion computes from.
        MaPopupWindowLogDatePickerYesNo popup = MaPopupWindowLogDatePickerYesNo.init(main, 600, 800, true,
                dday.getDateString(), "", dday.isStartFromZero(), null);
        // Anchoring to MainActivity's decor view with gravity 0 at (0, 0) shows the popup so its
        // content view gets laid out.
        popup.showAtLocation(main.getWindow().getDecorView(), 0, 0, 0);
        idle();
        assertFilled("MaPopupWindowLogDatePickerYesNo", popup.getContentView());
        // its first count follows the D-day's start-from-zero rule, as the memo screen's header does
        assertTrue(texts(popup.getContentView()).contains(CompareDate.getDiffDayString(main, CompareDate.nowDate(),
                dday.getDateString(), dday.isStartFromZero()).get("days")));
    }

    /**
     * Fails with the screen's name when texts finds nothing under root.
     */
    private static void assertFilled(String screen, View root) {
        List<String> texts = texts(root);
        assertFalse(screen + " shows no text", texts.isEmpty());
    }
}
