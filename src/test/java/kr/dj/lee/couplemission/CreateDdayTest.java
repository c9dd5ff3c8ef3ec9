/*
 * Walks through making a D-day from the list's + button. It covers the empty-title toast, template
 * and gallery results filling the form, the title dialog, and the date wheels with their leap-day
 * clamp. It then checks the stored D-day, the push sent to the partner, and the rate dialog that
 * the third D-day brings up. A second test drives RateDialogManager's counters and timers
 * directly. ShadowDialog's list of shown dialogs only grows, so dialog counts are checked as
 * running totals.
 */
package kr.dj.lee.couplemission;

import static kr.dj.lee.couplemission.ScreensTestSupport.idle;
import static kr.dj.lee.couplemission.ScreensTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import kr.dj.lee.couplemission.firebase.FirebaseManager;
import kr.dj.lee.couplemission.firebase.Scheme.Dday;
import kr.dj.lee.couplemission.firebase.Scheme.DdayTemplate;
import kr.dj.lee.couplemission.utils.CompareDate;
import kr.dj.lee.couplemission.utils.DdayPreference;
import kr.dj.lee.couplemission.utils.RateDialogManager;
import kr.dj.lee.couplemission.view.base.wheel.WheelView;
import kr.dj.lee.couplemission.view.event.CreateEventActivity;
import kr.dj.lee.couplemission.view.MainActivity;
import kr.dj.lee.couplemission.view.template.TemplateGalleryActivity;
import kr.dj.lee.couplemission.view.template.TemplateListActivity;

/** Creating a D-day from the list's + button, and the rate dialog's rules. */
@RunWith(RobolectricTestRunner.class)
public class CreateDdayTest {

    /**
     * Reads the shown text of a TextView found by id.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text metrics: the wheel digits fit their row
    public void createFromTheListThenRate() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        DdayPreference.setPreferences(main, "RATE_DIALOG_DATA", "{\"eventCreatedCount\":\"2\"}");
        FirebaseManager.getPartnerUser().setOnesignalPushId("t3-partner-player");
        main.findViewById(R.id.fab).performClick();
        Intent createIntent = shadowOf(main).getNextStartedActivity();
        assertEquals("CREATE", createIntent.getStringExtra("TYPE"));
        CreateEventActivity create = Robolectric.buildActivity(CreateEventActivity.class, createIntent).setup().get();

        // Saving with no title shows a toast and keeps the screen open.
        create.findViewById(R.id.menu_button_text_view).performClick();
        assertEquals("Enter a title.", ShadowToast.getTextOfLatestToast());
        assertFalse(create.isFinishing());

        // Template pick: its title, switches, background and yearly date (this year) fill the form.
        create.findViewById(R.id.template_image_view).performClick();
        Intent toTemplates = shadowOf(create).getNextStartedActivity();
        assertEquals(TemplateListActivity.class.getName(), toTemplates.getComponent().getClassName());
        DdayTemplate valentine = null;
        // Each seeded template is fed back as a result in turn. The one dated 00000214 is kept
        // and, if there are several, the last one wins.
        for (DdayTemplate template : FirebaseManager.getDdayTemplateList()) {
            if ("00000214".equals(template.getDateString())) {
                valentine = template;
            }
            // each seeded template fills its date: this year's for 0000MMDD, today for none
            shadowOf(create).receiveResult(toTemplates, Activity.RESULT_OK, new Intent().putExtra("TEMPLATE_ITEM", template));
            // A 0000MMDD date takes this year; an empty date means today.
            String date = template.getDateString().replace("0000", String.valueOf(Calendar.getInstance().get(Calendar.YEAR)));
            assertEquals(CompareDate.addDot(date.isEmpty() ? CompareDate.nowDate() : date), text(create, R.id.event_date_text_view));
        }
        // The Valentine template is applied last, so the form ends with its title, switches and
        // date.
        shadowOf(create).receiveResult(toTemplates, Activity.RESULT_OK, new Intent().putExtra("TEMPLATE_ITEM", valentine));
        assertEquals(valentine.getTitle(), text(create, R.id.event_title_text_view));
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) + ".02.14", text(create, R.id.event_date_text_view));
        CompoundButton flag100 = create.findViewById(R.id.flag_100_switch);
        CompoundButton flagYear = create.findViewById(R.id.flag_year_switch);
        assertFalse(flag100.isChecked());
        assertTrue(flagYear.isChecked());

        create.findViewById(R.id.gallery_image_view).performClick();
        Intent toGallery = shadowOf(create).getNextStartedActivity();
        assertEquals(TemplateGalleryActivity.class.getName(), toGallery.getComponent().getClassName());
        shadowOf(create).receiveResult(toGallery, Activity.RESULT_OK, new Intent().putExtra("imageUrl", "file:///t3/bg.png"));

        create.findViewById(R.id.event_title_text_view).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((TextView) input.findViewById(R.id.messageEditText)).setText("t3 leap day");
        tap(input.findViewById(R.id.yesButton_view));
        assertEquals("t3 leap day", text(create, R.id.event_title_text_view));

        // The date dialog: 31 January 2024 moved to February is the 29th; the box starts from day 1.
        create.findViewById(R.id.calendar_image_view).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        WheelView year = picker.findViewById(R.id.year_wheel_view);
        WheelView month = picker.findViewById(R.id.month_wheel_view);
        WheelView day = picker.findViewById(R.id.day_wheel_view);
        // Lets the picker lay out before the row height is measured.
        idle();
        TextView digit = picker.findViewById(R.id.dialog_date_text_item);
        // The row must be at least as tall as its text layout, so the digits fit.
        assertTrue(digit.getHeight() >= digit.getLayout().getHeight());
        // The wheels are indexes: year is year minus 1900, and month and day are zero-based. So
        // the picker opens on 14 February this year, the template's date.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 1900, year.getCurrentItem());
        assertEquals(1, month.getCurrentItem());
        assertEquals(13, day.getCurrentItem());
        // Sets 2024, January and index 30 (the 31st), then moves to February. The day is clamped
        // to index 28, which is 29 February 2024.
        year.setCurrentItem(2024 - 1900);
        month.setCurrentItem(0);
        day.setCurrentItem(30);
        month.setCurrentItem(1);
        assertEquals(28, day.getCurrentItem());
        picker.findViewById(R.id.start1_check_layout).performClick();
        tap(picker.findViewById(R.id.yesButton_view));
        assertEquals("2024.02.29", text(create, R.id.event_date_text_view));
        // The diff from today back to 20240229 is negative. If today were 20240310, the diff is
        // -10, so days is 11 and the text reads "D+11".
        int days = 1 - CompareDate.getDiffDayCount(CompareDate.nowDate(), "20240229");
        assertEquals("D+" + days, text(create, R.id.date_text_view));

        // Turns the 100-day switch on; the template had left it off.
        flag100.performClick();
        create.findViewById(R.id.menu_button_text_view).performClick();
        assertTrue(create.isFinishing());
        // Runs the queued save so the new D-day is in FirebaseManager's list.
        idle();
        Dday saved = null;
        for (Dday dday : FirebaseManager.getDdayList()) {
            if ("t3 leap day".equals(dday.getTitle())) {
                saved = dday;
            }
        }
        assertEquals("20240229", saved.getDateString());
        assertEquals("file:///t3/bg.png", saved.getImagePath());
        assertFalse(saved.isStartFromZero());
        assertTrue(saved.isFlag100());
        assertTrue(saved.isFlagYear());
        // Reads the last notification posted through OneSignal: its type, the new D-day's id and
        // the partner's player id.
        JSONObject push = OneSignal.getLastPostedNotification();
        assertEquals("push_msg_new_anniversary", push.getJSONObject("data").getString("type"));
        assertEquals(saved.getId(), push.getJSONObject("data").getString("contentId"));
        assertEquals("t3-partner-player", push.getJSONArray("include_player_ids").getString(0));

        // Back in the list, the third D-day made brings up the rate dialog; "later" closes it.
        shadowOf(main).receiveResult(createIntent, Activity.RESULT_OK, null);
        idle();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        assertEquals("Rate the app", ((TextView) rate.findViewById(R.id.titleTextView)).getText().toString());
        tap(rate.findViewById(R.id.noButton_view));
        assertFalse(rate.isShowing());
    }

    /**
     * Sends the event the given number of times and runs the queue. It returns the total of
     * dialogs shown so far in the test, not only those from this call.
     */
    private static int shown(Activity activity, int type, int times) {
        for (int i = 0; i < times; i++) {
            RateDialogManager.sendEvent(activity, type);
        }
        idle();
        return ShadowDialog.getShownDialogs().size();
    }

    @Test
    public void rateDialogRules() throws Exception {
        // A plain Activity is enough for RateDialogManager to show its dialog.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int created = RateDialogManager.TYPE_EVENT_CREATED;
        // Every 10th screen start and every 3rd D-day made show it.
        assertEquals(0, shown(activity, RateDialogManager.TYPE_EVENT_ACTIVITY_CREATED, 9));
        assertEquals(1, shown(activity, RateDialogManager.TYPE_EVENT_ACTIVITY_CREATED, 1));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.noButton_view));
        // "Later": nothing is counted for 3 minutes.
        assertEquals(1, shown(activity, created, 3));
        JSONObject data = new JSONObject(DdayPreference.getPreferences(activity, "RATE_DIALOG_DATA", null));
        assertFalse(data.has("eventCreatedCount"));
        // Moves the close time back 181 seconds, just past 3 minutes (180000 ms), so counting
        // resumes.
        data.put("closeDateMS", String.valueOf(System.currentTimeMillis() - 181000));
        DdayPreference.setPreferences(activity, "RATE_DIALOG_DATA", data.toString());
        // Two more D-days keep the total at 1; the third makes it 2.
        assertEquals(1, shown(activity, created, 2));
        assertEquals(2, shown(activity, created, 1));
        // "Rate": the store page opens, and the dialog never comes back.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.yesButton_view));
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        data = new JSONObject(DdayPreference.getPreferences(activity, "RATE_DIALOG_DATA", null));
        // Clearing the close time rules out the 3-minute pause, so the unchanged total after ten
        // starts is due to the "rate" choice alone.
        data.put("closeDateMS", "0");
        DdayPreference.setPreferences(activity, "RATE_DIALOG_DATA", data.toString());
        assertEquals(2, shown(activity, RateDialogManager.TYPE_EVENT_ACTIVITY_CREATED, 10));
    }
}
