/*
 * Checks EventDetailActivity on D-days saved through DetailTestHelper. It covers the header text,
 * the milestone rows and their upcoming marker, the endless loading of yearly rows, and the row
 * taps and floating button that put a row in the header. It also covers editing through
 * CreateEventActivity, including what the screen shows when both milestone switches are off. The
 * helpers idle after scrolling and clicks so list updates are laid out before any view is read.
 */
package kr.dj.lee.couplemission.view.event;

import static kr.dj.lee.couplemission.ScreensTestSupport.idle;
import static kr.dj.lee.couplemission.ScreensTestSupport.pickDate;
import static kr.dj.lee.couplemission.ScreensTestSupport.tap;
import static kr.dj.lee.couplemission.view.event.DetailTestHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

import kr.dj.lee.couplemission.R;
import kr.dj.lee.couplemission.utils.CompareDate;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h560dp") // three milestone rows below the edit button
public class EventDetailActivityTest {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Joins title, date and count with spaces, for example "Detail 2020.01.01 D+51".
     */
    private static String header(Activity a) {
        View d = a.getWindow().getDecorView();
        return text(d, R.id.event_detail_title_textview) + " " + text(d, R.id.event_detail_date_textview) + " " + text(d, R.id.event_detail_count_textview);
    }

    /**
     * Scrolls to the last adapter item and returns the last laid-out child, which is that item.
     */
    private static View lastRow(RecyclerView rv) {
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        idle();
        return rv.getChildAt(rv.getChildCount() - 1);
    }

    @Test
    public void headerMilestonesAndEndlessScroll() {
        // A D-day 50 days back counts D+51, because its first day counts as day one.
        EventDetailActivity a = open(newDday("Detail", 50, true));
        String date = CompareDate.addDate(new Date(), -50);
        assertEquals("Detail " + CompareDate.addDot(date) + " D+51", header(a));
        RecyclerView rv = a.findViewById(R.id.fragment_list_rv);
        // Row 0 is the D-day itself and row 1 is the 100-day milestone.
        View row = rv.getChildAt(1);
        assertEquals("100" + a.getString(R.string.common_day_unit), text(row, R.id.title_text_view));
        // Day 100 falls 99 days after the start date; 100 - 51 leaves 49 days, hence D-49.
        assertEquals(CompareDate.addDot(CompareDate.addDate(CompareDate.DefaultdateFormat(date), 99)), text(row, R.id.date_text_view));
        assertEquals("D-49", text(row, R.id.count_text_view));
        // Only the next upcoming milestone shows the marker.
        assertEquals(View.VISIBLE, row.findViewById(R.id.upcoming_view_layout).getVisibility());
        assertEquals(View.GONE, rv.getChildAt(0).findViewById(R.id.upcoming_view_layout).getVisibility());
        assertEquals(View.GONE, rv.getChildAt(2).findViewById(R.id.upcoming_view_layout).getVisibility());

        // The list first ends at the 30-year row; scrolling past it loads rows up to 60 years.
        assertEquals(String.format(a.getString(R.string.common_year), 30), text(lastRow(rv), R.id.title_text_view));
        rv.scrollBy(0, 10000);
        assertEquals(String.format(a.getString(R.string.common_year), 60), text(lastRow(rv), R.id.title_text_view));
        open(newDday("No rows", 5, false)); // a second detail screen leaves this one's rows alone
        rv.scrollToPosition(0);
        idle();
        // Row 0 still belongs to this D-day.
        assertEquals("Detail", text(rv.getChildAt(0), R.id.title_text_view));

        Intent missing = new Intent(a, EventDetailActivity.class).putExtra("EVENT_ID", "no-such-dday");
        // An unknown id finishes the screen during create.
        assertTrue(Robolectric.buildActivity(EventDetailActivity.class, missing).create().get().isFinishing());
    }

    @Test
    public void rowTapAndFabShowRowsInHeader() {
        EventDetailActivity a = open(newDday("Tap", 50, true));
        Date date = CompareDate.DefaultdateFormat(CompareDate.addDate(new Date(), -50));
        RecyclerView rv = a.findViewById(R.id.fragment_list_rv);
        // The button puts the upcoming milestone in the header; the list is then scrolled back to
        // the top for the row taps.
        a.findViewById(R.id.fab).performClick();
        idle();
        rv.scrollToPosition(0);
        idle();
        // Tapping row 0 brings back the D-day's own title, date and count.
        tap(rv.getChildAt(0));
        assertEquals("Tap " + CompareDate.addDot(CompareDate.DefaultdateFormatString(date)) + " D+51", header(a));
        tap(rv.getChildAt(2));
        // Row 2 is day 200, which is 199 days after the start, and 200 - 51 leaves 149.
        assertEquals("200" + a.getString(R.string.common_day_unit) + " " + CompareDate.addDot(CompareDate.addDate(date, 199)) + " D-149", header(a));
        a.findViewById(R.id.fab).performClick();
        idle();
        // From any row, the button returns the header to the upcoming 100-day milestone.
        assertEquals("100" + a.getString(R.string.common_day_unit) + " " + CompareDate.addDot(CompareDate.addDate(date, 99)) + " D-49", header(a));
    }

    /** Taps Edit D-day, lets change fill the form, saves it and hands the result back. */
    private static void edit(EventDetailActivity a, String id, java.util.function.Consumer<CreateEventActivity> change) {
        // The edit request must carry TYPE set to EDIT and this D-day's id.
        a.findViewById(R.id.setting_button).performClick();
        Intent edit = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(CreateEventActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("EDIT", edit.getStringExtra("TYPE"));
        assertEquals(id, edit.getStringExtra("EVENT_ID"));
        CreateEventActivity create = Robolectric.buildActivity(CreateEventActivity.class, edit).setup().get();
        change.accept(create);
        // Saving must end the form with RESULT_OK before the result is handed back.
        create.findViewById(R.id.menu_button_text_view).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        idle();
        // Handing back RESULT_OK makes the detail screen show the edited D-day.
        shadowOf(a).receiveResult(edit, Activity.RESULT_OK, null);
        idle();
    }

    @Test
    public void settingButtonEditsTheDday() {
        String id = newDday("Before edit", 10, true);
        EventDetailActivity a = open(id);
        open(newDday("Second", 5, true)); // a second detail screen: this one still edits and shows its own
        assertTrue(a.findViewById(R.id.setting_button).isShown());
        edit(a, id, create -> {
            create.findViewById(R.id.event_title_text_view).performClick();
            android.app.Dialog dialog = ShadowDialog.getLatestDialog();
            ((TextView) dialog.findViewById(R.id.messageEditText)).setText("After edit");
            tap(dialog.findViewById(R.id.yesButton_view));
            create.findViewById(R.id.calendar_image_view).performClick();
            // The month is zero-based here, so 0 is January.
            pickDate(2020, 0, 1);
        });
        assertTrue(header(a).startsWith("After edit 2020.01.01 "));
        // Rows are read under the edit button's parent, which holds this screen's own list.
        View list = (View) a.findViewById(R.id.setting_button).getParent();
        View row = ((RecyclerView) list.findViewById(R.id.fragment_list_rv)).getChildAt(1);
        // Day 100 from 2020.01.01 is 99 days later; with February at 29 days that lands on
        // 2020.04.09.
        assertEquals("100" + a.getString(R.string.common_day_unit) + " 2020.04.09", text(row, R.id.title_text_view) + " " + text(row, R.id.date_text_view));

        // No + button over the placeholder once both switches are off, shown again over the rows
        View fab = a.findViewById(R.id.fab);
        edit(a, id, create -> {
            create.findViewById(R.id.flag_year_switch).performClick();
            create.findViewById(R.id.flag_100_switch).performClick();
        });
        list = (View) a.findViewById(R.id.setting_button).getParent();
        assertTrue(list.findViewById(R.id.empty_layout).isShown());
        // With both switches off, the list shows its placeholder and the button is fully
        // transparent.
        assertEquals(0f, fab.getAlpha(), 0f);
        // Turning the 100-day switch back on brings the rows and an opaque button back.
        edit(a, id, create -> create.findViewById(R.id.flag_100_switch).performClick());
        RecyclerView rv = ((View) a.findViewById(R.id.setting_button).getParent()).findViewById(R.id.fragment_list_rv);
        assertTrue(fab.isShown() && fab.getAlpha() == 1f);
        fab.performClick();
        idle();
        // After the tap, some visible row must carry the upcoming marker.
        boolean upcomingShown = false;
        for (int i = 0; i < rv.getChildCount(); i++) {
            upcomingShown |= rv.getChildAt(i).findViewById(R.id.upcoming_view_layout).isShown();
        }
        assertTrue(upcomingShown);
    }
}
