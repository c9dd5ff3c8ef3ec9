/*
 * Exercises the D-day list on the main screen. Each test stores D-days through FirebaseManager and
 * lets the main looper run so the list reloads. It then reads rows as they are laid out.
 * `position` finds a row by its title by rendering every adapter position, and `row` scrolls that
 * row into view and returns its on-screen child. One test checks the day counts, the milestone
 * lines, where template rows sit and the action button hiding on scroll. The other checks what a
 * tap, a close tap and a long press with confirmation start or delete.
 */
package kr.dj.lee.couplemission;

import static kr.dj.lee.couplemission.ScreensTestSupport.idle;
import static kr.dj.lee.couplemission.ScreensTestSupport.press;
import static kr.dj.lee.couplemission.ScreensTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

import kr.dj.lee.couplemission.firebase.FirebaseManager;
import kr.dj.lee.couplemission.firebase.Scheme.Dday;
import kr.dj.lee.couplemission.utils.CompareDate;
import kr.dj.lee.couplemission.view.MainActivity;
import kr.dj.lee.couplemission.view.event.CreateEventActivity;
import kr.dj.lee.couplemission.view.event.EventDetailActivity;

/** The D-day list of MainFragment inside MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class DdayListTest {

    private MainActivity mActivity;
    private ListView mList;

    @Before
    public void start() {
        // `setup` runs create, start and resume. `idle` then runs the work those steps posted, so
        // the list has loaded before the tests add rows.
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        mList = mActivity.findViewById(R.id.event_list_view);
    }

    /**
     * Formats today shifted by offset days, e.g. -250 for a start 250 days ago.
     */
    private static String day(int offset) {
        return CompareDate.addDate(new Date(), offset);
    }

    /**
     * Saves a new D-day through `FirebaseManager.setDday` and returns the id it gives back. The
     * tests match that id against intent extras and `getDday`.
     */
    private static String add(String title, String date, boolean start0, boolean flag100, boolean flagYear) {
        Dday dday = new Dday();
        dday.setTitle(title);
        dday.setDateString(date);
        dday.setIsStartFromZero(start0);
        dday.setFlag100(flag100);
        dday.setFlagYear(flagYear);
        return FirebaseManager.setDday(dday);
    }

    /**
     * Renders each adapter position into a fresh view and compares its title, so rows off screen
     * are found too. -1 means no row has the title, as after a delete.
     */
    private int position(String title) {
        for (int i = 0; i < mList.getAdapter().getCount(); i++) {
            if (text(mList.getAdapter().getView(i, null, mList), R.id.title_text_view).equals(title)) {
                return i;
            }
        }
        return -1;
    }

    /** The row as laid out on screen, scrolled into view. */
    private View row(String title) {
        int position = position(title);
        mList.setSelection(position);
        idle();
        // Child indexes count from the first visible row, so the adapter position is shifted by
        // `getFirstVisiblePosition`.
        return mList.getChildAt(position - mList.getFirstVisiblePosition());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void countsMilestonesOrderAndFab() {
        // For a start 250 days ago, counting from zero gives day 250, and the next hundred, 300,
        // is 50 days off. Counting from day one gives day 251, so 49 days remain.
        add("t3 100 from zero", day(-250), true, true, false);
        add("t3 100 from one", day(-250), false, true, false);
        Calendar anniversary = Calendar.getInstance();
        anniversary.add(Calendar.DAY_OF_MONTH, 10);
        anniversary.add(Calendar.YEAR, -4);
        // Ten days ahead and four years back, so the yearly line names the 4-year anniversary, 10
        // days away.
        add("t3 yearly", CompareDate.DefaultdateFormatString(anniversary.getTime()), true, false, true);
        add("t3 plain", day(-10), false, false, false);
        add("t3 soon", day(5), false, true, true);
        // An empty date makes a template row.
        add("t3 template", "", false, true, true);
        idle();

        View row = row("t3 100 from zero");
        assertEquals("250 days since", text(row, R.id.date_count_text_view));
        assertEquals("300 days (50 days left)", text(row, R.id.upcoming_text_view));
        // A positive height shows the milestone line was laid out visible, not only filled in.
        assertTrue(row.findViewById(R.id.upcoming_layout).getHeight() > 0);
        row = row("t3 100 from one");
        assertEquals("251 days since", text(row, R.id.date_count_text_view));
        assertEquals("300 days (49 days left)", text(row, R.id.upcoming_text_view));
        assertEquals("4-year anniversary (10 days left)", text(row("t3 yearly"), R.id.upcoming_text_view));
        // Counted from day one, 10 days ago reads as 11.
        assertEquals("11 days since", text(row("t3 plain"), R.id.date_count_text_view));
        row = row("t3 soon");
        assertEquals("5 days left", text(row, R.id.date_count_text_view));
        // A future D-day's row has no milestone view at all, so `findViewById` returns null.
        assertNull(row.findViewById(R.id.upcoming_text_view));

        // Template rows (no date, or a yearly 0000MMDD one from the server) come after every dated row.
        boolean templateSeen = false;
        // View type 0 marks a template. Once one is met, every later position must be type 0 as
        // well.
        for (int i = 0; i < mList.getAdapter().getCount(); i++) {
            boolean template = mList.getAdapter().getItemViewType(i) == 0;
            assertTrue(template || !templateSeen);
            templateSeen |= template;
        }
        assertEquals(0, mList.getAdapter().getItemViewType(position("t3 template")));

        View fab = mActivity.findViewById(R.id.fab);
        // Starting from the top, scrolling down 200 px hides the button and scrolling back 100 px
        // shows it again.
        mList.setSelection(0);
        idle();
        mList.scrollListBy(200);
        assertEquals(View.INVISIBLE, fab.getVisibility());
        mList.scrollListBy(-100);
        assertEquals(View.VISIBLE, fab.getVisibility());
    }

    @Test
    public void tapOpensAndDeletesTellThePartner() throws Exception {
        // This row exists only so it can be deleted while the confirmation dialog is open.
        String earlierId = add("t3 tap earlier", day(-1), true, false, false);
        String datedId = add("t3 tap dated", day(-3), true, false, false);
        // `00000501` is in the yearly `0000MMDD` form that the list treats as a template.
        String templateId = add("t3 tap template", "00000501", true, false, true);
        idle();

        // A dated row opens its detail screen and passes its id.
        tap(row("t3 tap dated").findViewById(R.id.row_layout));
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(EventDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(datedId, intent.getStringExtra("EVENT_ID"));

        // Lets 600 ms of looper time pass between taps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        tap(row("t3 tap template").findViewById(R.id.row_layout));
        intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(CreateEventActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(templateId, intent.getStringExtra("EVENT_ID"));
        // A template row opens the create screen instead, with the template's id and TYPE CREATE.
        assertEquals("CREATE", intent.getStringExtra("TYPE"));

        // The close icon deletes with no confirmation step; once the looper runs, the D-day is
        // gone.
        row("t3 tap template").findViewById(R.id.close_image_view).performClick();
        idle();
        assertNull(FirebaseManager.getDday(templateId));

        // With a partner push id set, the delete below sends the partner a notification.
        FirebaseManager.getPartnerUser().setOnesignalPushId("t3-partner-player");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Held past the long press: lifting opens no detail, and a reload under the dialog keeps its row.
        shadowOf(mActivity).clearNextStartedActivities();
        press(row("t3 tap dated").findViewById(R.id.row_layout), 1500);
        assertNull(shadowOf(mActivity).getNextStartedActivity());
        // Deleting another row reloads the list while the dialog is open. The yes below must still
        // delete the long-pressed row.
        FirebaseManager.deleteDday(FirebaseManager.getDday(earlierId));
        idle();
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.yesButton_view));
        // The row is gone both from storage and from the list.
        assertNull(FirebaseManager.getDday(datedId));
        assertEquals(-1, position("t3 tap dated"));
        // The last posted notification targets the partner's player id and carries the delete
        // type.
        JSONObject push = OneSignal.getLastPostedNotification();
        assertEquals("t3-partner-player", push.getJSONArray("include_player_ids").getString(0));
        assertEquals("push_msg_delete_anniversary", push.getJSONObject("data").getString("type"));
    }
}
