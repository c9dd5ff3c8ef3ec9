/*
 * Robolectric tests for the memo flow of an event's detail screen. They cover the memo tab's list,
 * its add button, its empty-state button and the LogActivity editor these start for a result. The
 * helpers write a memo by building a LogActivity from a captured intent, typing text and pressing
 * save, and they open a row's menu dialog to pick an entry. The tests check the extras of each
 * started intent, the saved result, the OneSignal payload sent to the partner and the rows shown.
 * Data is seeded through the in-memory FirebaseDatabase, which hands changes to listeners through
 * main-looper posts, so rows are read only after idle().
 */
package kr.dj.lee.couplemission.view.event;

import static kr.dj.lee.couplemission.ScreensTestSupport.idle;
import static kr.dj.lee.couplemission.ScreensTestSupport.tap;
import static kr.dj.lee.couplemission.view.event.DetailTestHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.FirebaseDatabase;
import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import kr.dj.lee.couplemission.R;
import kr.dj.lee.couplemission.firebase.FirebaseManager;
import kr.dj.lee.couplemission.firebase.Scheme.DdayLog;
import kr.dj.lee.couplemission.firebase.Scheme.User;
import kr.dj.lee.couplemission.utils.CompareDate;
import kr.dj.lee.couplemission.view.log.LogActivity;

@RunWith(RobolectricTestRunner.class)
public class LogActivityTest {

    /**
     * Casts the found view to TextView, so an id that is missing under root or is not a TextView
     * throws instead of returning text.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Writes the text in the LogActivity the intent starts and saves it. */
    private static LogActivity write(Intent intent, String memo) {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the memo is typed; each call builds a fresh activity, which lets one intent be written
        // twice.
        LogActivity log = Robolectric.buildActivity(LogActivity.class, intent).setup().get();
        ((TextView) log.findViewById(R.id.log_content_edit_text)).setText(memo);
        log.findViewById(R.id.menu_button_text_view).performClick();
        idle();
        return log;
    }

    /** Opens a row's menu and picks the entry at index. */
    private static void menu(RecyclerView memos, int row, int index) {
        // getLatestDialog returns the dialog this tap just showed, which holds the menu's list.
        tap(memos.getChildAt(row).findViewById(R.id.more_ripple_view));
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        // The entry is a new row view built by the adapter, not the one on screen, so the pick
        // works only because getView wires the click on the row's layout.
        tap(list.getAdapter().getView(index, null, list).findViewById(R.id.layout));
    }

    @Test
    public void memosWriteListEditDeleteAndTellPartner() throws Exception {
        // Sets up the app's Firebase wrapper with the Robolectric application before its current
        // user is read and changed below.
        FirebaseManager.init(RuntimeEnvironment.getApplication());
        User partner = new User();
        partner.setCurrentUUID("partner-1");
        partner.setName("Mina");
        partner.setOnesignalPushId("push-mina");
        // The partner's record gives the name "Mina" shown as author and the push id "push-mina"
        // that notices are sent to.
        FirebaseDatabase.getInstance().getReference("chuday").child("userInfo").child("partner-1").setValue(partner);
        idle();
        User me = FirebaseManager.getUser();
        me.setName("Joon");
        me.setPartnerUUID("partner-1");
        me.setCoupleUUID("couple-1");
        FirebaseManager.setUser(me);
        String id = newDday("Memo day", 30, true);
        DdayLog partnerLog = new DdayLog();
        partnerLog.setText("from Mina");
        partnerLog.setAuthor("partner-1");
        // Dated one day before today.
        partnerLog.setDateString(CompareDate.addDate(new Date(), -1));
        FirebaseDatabase.getInstance().getReference("chuday").child("log").child(id).push().setValue(partnerLog);

        EventDetailActivity a = open(id);
        a.findViewById(R.id.event_detail_tab_memo_textview).performClick();
        idle();
        a.findViewById(R.id.fab).performClick();
        // getNextStartedActivityForResult takes the intent off the queue, so each later call sees
        // the next screen started.
        Intent create = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(LogActivity.class.getName(), create.getComponent().getClassName());
        assertEquals("CREATE", create.getStringExtra("TYPE"));
        assertEquals(id, create.getStringExtra("EVENT_ID"));

        // A memo of only spaces is refused: the editor stays open and shows the add_memo_empty
        // toast.
        assertFalse(write(create, "  ").isFinishing());
        assertEquals(a.getString(R.string.add_memo_empty), ShadowToast.getTextOfLatestToast());
        LogActivity log = write(create, "from Joon");
        assertEquals(Activity.RESULT_OK, shadowOf(log).getResultCode());
        JSONObject push = OneSignal.getLastPostedNotification();
        assertEquals("push-mina", push.getJSONArray("include_player_ids").getString(0));
        assertEquals("push_msg_new_memo", push.getJSONObject("data").getString("type"));

        RecyclerView memos = null;
        // memos stays null when no LogDetailFragment is attached, and the row check below then
        // throws.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof LogDetailFragment) {
                memos = f.getView().findViewById(R.id.fragment_list_rv);
            }
        }
        idle();
        assertEquals(2, memos.getChildCount());
        // The author column shows names, not ids: "partner-1" appears as "Mina".
        assertEquals("from Joon by Joon", text(memos.getChildAt(0), R.id.log_text_view) + " " + text(memos.getChildAt(0), R.id.author_text_view));
        assertEquals("from Mina by Mina", text(memos.getChildAt(1), R.id.log_text_view) + " " + text(memos.getChildAt(1), R.id.author_text_view));

        menu(memos, 0, 0);
        Intent edit = shadowOf(a).getNextStartedActivityForResult().intent;
        // The extra name is read as spelled, "MENO_CONTENT".
        assertEquals("from Joon", ((DdayLog) edit.getSerializableExtra("MENO_CONTENT")).getText());
        write(edit, "from Joon, edited");
        // An edit replaces the row in place: the count stays at two.
        assertEquals(2, memos.getAdapter().getItemCount());
        assertEquals("from Joon, edited", text(memos.getChildAt(0), R.id.log_text_view));

        menu(memos, 1, 0);
        // The partner writes another memo while the confirmation is open: the one asked about is deleted
        partnerLog.setText("newer");
        partnerLog.setDateString(CompareDate.nowDate());
        // A new push key sorts after every earlier one, so "newer" joins the list as a third memo
        // while the dialog is open.
        FirebaseDatabase.getInstance().getReference("chuday").child("log").child(id).push().setValue(partnerLog);
        idle();
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.yesButton_view));
        // Two rows remain after the tap: "from Mina" is gone and "newer" has taken its place.
        assertEquals(2, memos.getAdapter().getItemCount());
        assertEquals("from Joon, edited", text(memos.getChildAt(0), R.id.log_text_view));
        assertEquals("newer", text(memos.getChildAt(1), R.id.log_text_view));
        assertEquals("push_msg_delete_memo", OneSignal.getLastPostedNotification().getJSONObject("data").getString("type"));

        // The + button shows its icon on the memos tab and still does back on the milestones tab
        android.widget.ImageView fab = a.findViewById(R.id.fab);
        // 255 is the full image alpha, so the button and its icon are both fully opaque.
        assertTrue(fab.isShown() && fab.getAlpha() == 1 && fab.getImageAlpha() == 255);
        a.findViewById(R.id.event_detail_tab_dday_textview).performClick();
        idle();
        assertTrue(fab.isShown() && fab.getAlpha() == 1 && fab.getImageAlpha() == 255);
    }

    @Test
    public void noMemosShowThePlaceholderWhoseButtonOpensTheMemoScreen() {
        String id = newDday("No memos", 3, false);
        EventDetailActivity a = open(id);
        View write = a.findViewById(R.id.write_button);
        assertTrue(write.isShown());
        // A second detail screen (as an opened push notice starts one) leaves this one's memos alone
        open(newDday("Other", 1, false));
        write.performClick();
        Intent create = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(LogActivity.class.getName(), create.getComponent().getClassName());
        // The intent still carries the first event's id.
        assertEquals(id, create.getStringExtra("EVENT_ID"));
        write(create, "first");
        // Reaches the list by climbing three parents from the write button, so a change to the
        // layout's nesting breaks this lookup.
        RecyclerView memos = ((View) write.getParent().getParent().getParent()).findViewById(R.id.fragment_list_rv);
        assertEquals(1, memos.getChildCount());
        menu(memos, 0, 0);
        assertEquals("first", ((DdayLog) shadowOf(a).getNextStartedActivityForResult().intent.getSerializableExtra("MENO_CONTENT")).getText());
        // An editor started with no intent finishes at once.
        assertTrue(Robolectric.buildActivity(LogActivity.class).setup().get().isFinishing());
    }
}
