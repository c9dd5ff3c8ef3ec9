/*
 * Runs the app's start twice in one Robolectric process. The first MainActivity must set up the
 * image loader and OneSignal id, open sign-up with its first-start extra, and show the
 * push-consent dialog. It must also list the user's dated D-day first, followed by the server's
 * showMain templates. The second MainActivity, in the same process, must start nothing, show no
 * new dialog, and keep the row count after a template changes on the server. FirebaseManager's
 * data, the stored preferences and ShadowDialog's list of shown dialogs carry over from the first
 * half to the second, which is why the second half compares against counts taken earlier.
 */
package kr.dj.lee.couplemission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kr.dj.lee.couplemission.firebase.FirebaseManager;
import kr.dj.lee.couplemission.firebase.Scheme.Dday;
import kr.dj.lee.couplemission.firebase.Scheme.DdayTemplate;
import kr.dj.lee.couplemission.utils.PushManager;
import kr.dj.lee.couplemission.view.MainActivity;
import kr.dj.lee.couplemission.view.account.SignUpInActivity;
import kr.dj.lee.couplemission.view.terms.AppTermsPushDialog;
import kr.dj.lee.couplemission.view.terms.AppTermsUtils;

/**
 * The app's first and second start (one test: FirebaseManager loads the server's templates only at
 * the first start in a process).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void firstStartOffersSignUpAndPushAndPutsMainTemplatesOnceLast() {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dday own = new Dday();
        own.setTitle("Own day");
        own.setDateString("20200101");
        // The D-day is added after setup; idle then runs the posted work so the list shows it.
        FirebaseManager.setDday(own);
        idle();

        // DdayApplication's setup, the list and the settings tab
        assertTrue(ImageLoader.getInstance().isInited());
        assertNotNull(FirebaseManager.getOneSignalUserId());
        assertTrue(activity.findViewById(R.id.event_list_view).isShown());
        assertEquals(app.getString(R.string.main_tab_setting),
                ((TextView) activity.findViewById(R.id.main_tab_setting_textview)).getText().toString());

        // sign-up offered, with its first-start title
        Intent signUp = shadowOf(activity).getNextStartedActivity();
        // The first screen started from MainActivity must be sign-up.
        assertEquals(SignUpInActivity.class.getName(), signUp.getComponent().getClassName());
        assertTrue(signUp.getBooleanExtra("APPLICATION_FIRST_START_INIT", false));
        // Built from the captured intent, so the first-start extra reaches SignUpInActivity.
        SignUpInActivity signUpActivity = Robolectric.buildActivity(SignUpInActivity.class, signUp).setup().get();
        assertEquals(View.VISIBLE, signUpActivity.findViewById(R.id.title_textview).getVisibility());

        // push consent: yes, with night pushes
        AppTermsPushDialog dialog = (AppTermsPushDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Ticking night pushes before the positive button saves both consents: push is enabled and
        // the night-push term is agreed.
        dialog.findViewById(R.id.nighPushCheckBox).performClick();
        dialog.findViewById(R.id.positiveButton).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(PushManager.getEnablePush(app));
        assertTrue(AppTermsUtils.isAgreeTerms(app, AppTermsUtils.KEY_4_SUB_NIGHT_PUSH_RECEIVE));

        // the server's showMain templates are rows once, after the dated one
        List<String> expected = new ArrayList<>();
        // Expected titles come from FirebaseManager's own template list, keeping only those marked
        // isShowMain.
        for (DdayTemplate template : FirebaseManager.getDdayTemplateList()) {
            if (template.isShowMain()) {
                expected.add(template.getTitle());
            }
        }
        // The seeded server data holds exactly two showMain templates.
        assertEquals(2, expected.size());
        List<String> rows = rowTitles(activity);
        // The dated D-day comes first; the rest of the rows must be exactly the template titles.
        assertEquals("Own day", rows.get(0));
        List<String> last = new ArrayList<>(rows.subList(1, rows.size()));
        // Both lists are sorted, so the order of the templates among themselves is not checked.
        Collections.sort(expected);
        Collections.sort(last);
        assertEquals(expected, last);

        // second start: nothing offered again; a template update on the server inserts nothing
        int dialogs = ShadowDialog.getShownDialogs().size();
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup();
        // Writes an "updated" value under chuday/template/en/t03 so that the server sends a
        // template change while the second activity is live.
        FirebaseDatabase.getInstance().getReference("chuday").child("template").child("en").child("t03")
                .child("updated").setValue(System.currentTimeMillis());
        idle();
        // Null means the second start opened no screen, so sign-up is not offered again.
        assertNull(shadowOf(second.get()).getNextStartedActivity());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        // An equal row count shows that the template update inserted no rows.
        assertEquals(rows.size(), rowTitles(second.get()).size());
    }

    /**
     * Builds every row through the adapter with no view to reuse, so rows that are off screen are
     * read too. It returns their title texts in adapter order.
     */
    private static List<String> rowTitles(MainActivity activity) {
        ListView list = activity.findViewById(R.id.event_list_view);
        ListAdapter adapter = list.getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.title_text_view)).getText().toString());
        }
        return titles;
    }

    private static void idle() {
        // Runs everything queued on the main looper, including posted runnables and listener
        // callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
