/*
 * Walks the template and gallery flows across activities by hand. A click records the next intent
 * on the Robolectric shadow, the test builds the target activity from that intent, and
 * receiveResult feeds the outcome back. The first test goes from the create form to the template
 * list and back, including a template written to the database while the list is open. The second
 * opens the gallery and unlocks one locked album through the invite screen's share sheet and
 * another through its Facebook button. It then checks what the user record stores and what the
 * gallery returns. MainActivity is started before each test.
 */
package kr.dj.lee.couplemission;

import static kr.dj.lee.couplemission.ScreensTestSupport.idle;
import static kr.dj.lee.couplemission.ScreensTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;

import kr.dj.lee.couplemission.firebase.FirebaseManager;
import kr.dj.lee.couplemission.firebase.Scheme.DdayAlbum;
import kr.dj.lee.couplemission.view.event.CreateEventActivity;
import kr.dj.lee.couplemission.view.template.TemplateGalleryActivity;
import kr.dj.lee.couplemission.view.template.TemplateInviteActivity;
import kr.dj.lee.couplemission.view.template.TemplateListActivity;

/** The template list, the background gallery and its share-to-unlock download. */
@RunWith(RobolectricTestRunner.class)
public class TemplatesTest {

    @Before
    public void start() {
        // Starting MainActivity initialises FirebaseManager, whose loaded templates and albums
        // these screens read.
        ScreensTestSupport.startMain();
    }

    @Test
    public void pickedTemplateFillsTheCreateForm() {
        CreateEventActivity create = Robolectric.buildActivity(CreateEventActivity.class,
                new Intent().putExtra("TYPE", "CREATE")).setup().get();
        // The template image opens the list for a result. The recorded intent is reused both to
        // build the list and to hand its result back.
        create.findViewById(R.id.template_image_view).performClick();
        Intent toList = shadowOf(create).getNextStartedActivityForResult().intent;

        TemplateListActivity list = Robolectric.buildActivity(TemplateListActivity.class, toList).setup().get();
        idle();
        ListView listView = list.findViewById(R.id.template_list_view);
        // The three seeded templates, in the list's row order.
        assertEquals("[Our first day, Valentine's Day, New Year]", texts(listView).toString());
        // a template the server adds while the list is open shows up
        DatabaseReference added = FirebaseDatabase.getInstance().getReference("chuday/template/en/t04");
        added.setValue(Collections.singletonMap("title", Collections.singletonMap("en", "Our 1000th day")));
        idle();
        assertEquals("[Our first day, Valentine's Day, New Year, Our 1000th day]", texts(listView).toString());
        added.removeValue();
        // Row 1 is Valentine's Day. The menu button then finishes the list with that pick as its
        // result.
        listView.performItemClick(listView.getChildAt(1), 1, 0);
        list.findViewById(R.id.menu_button_text_view).performClick();
        assertTrue(list.isFinishing());

        ShadowActivity shadowList = shadowOf(list);
        // Passes the list's result code and intent to the create form, as the system would on
        // return.
        shadowOf(create).receiveResult(toList, shadowList.getResultCode(), shadowList.getResultIntent());
        // the yearly template "00000214" lands on this year's 14 February, counted from day 0
        assertEquals("Valentine's Day", ((TextView) create.findViewById(R.id.event_title_text_view)).getText().toString());
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) + ".02.14",
                ((TextView) create.findViewById(R.id.event_date_text_view)).getText().toString());
        // The yearly template turns the yearly switch on and leaves flag_100_switch off.
        assertTrue(((SwitchCompat) create.findViewById(R.id.flag_year_switch)).isChecked());
        assertFalse(((SwitchCompat) create.findViewById(R.id.flag_100_switch)).isChecked());
    }

    @Test
    public void galleryUnlocksADownloadBySharingAndReturnsThePick() {
        TemplateGalleryActivity gallery = Robolectric.buildActivity(TemplateGalleryActivity.class).setup().get();
        idle();
        ListView listView = gallery.findViewById(R.id.template_gallery_listview);
        // preloaded row (two albums), then the locked downloads under "More"
        assertEquals(2, listView.getChildCount());
        assertEquals("[More, Download, Download]", texts(listView.getChildAt(1)).toString());

        // The first download view in the locked row is gift01. Clicking it opens the invite screen
        // for a result, with the album as a serializable extra.
        listView.getChildAt(1).findViewById(R.id.template_list_item_download_view_0).performClick();
        ShadowActivity.IntentForResult toInvite = shadowOf(gallery).getNextStartedActivityForResult();
        DdayAlbum gift = (DdayAlbum) toInvite.intent.getSerializableExtra("DdayAlbum");
        assertEquals("gift01", gift.getResourceId());

        TemplateInviteActivity invite = Robolectric.buildActivity(TemplateInviteActivity.class, toInvite.intent).setup().get();
        invite.findViewById(R.id.activity_template_invite_dday_send_msg).performClick();
        AlertDialog sheet = ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 of the share sheet is used. Waiting two seconds lets delayed work run, after
        // which the invite screen has finished, recorded gift01's image path on the user and
        // started an ACTION_SEND share.
        shadowOf(sheet).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(invite.isFinishing());
        assertEquals(gift.getImagePath(), FirebaseManager.getUser().getDownloadedAlbum().get("gift01"));
        Intent shared = shadowOf(invite).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());

        // Returning the invite's result makes the gallery rebuild its rows, which now number
        // three.
        shadowOf(gallery).receiveResult(toInvite.intent, shadowOf(invite).getResultCode(), shadowOf(invite).getResultIntent());
        idle();
        // now: preloaded, the unlocked album under "Downloaded" (selected), the other still locked
        assertEquals(3, listView.getChildCount());
        View unlocked = listView.getChildAt(1);
        assertEquals("[Downloaded]", texts(unlocked).toString());
        assertTrue(unlocked.findViewById(R.id.template_list_item_select_imageview_0).isSelected());
        gallery.findViewById(R.id.menu_button_text_view).performClick();
        // The menu button returns RESULT_OK with the selected album's image path as imageUrl.
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        assertEquals(gift.getImagePath(), shadowOf(gallery).getResultIntent().getStringExtra("imageUrl"));

        // the other album by the Facebook button, reached by scrolling: the chooser, recorded on return
        listView.getChildAt(2).findViewById(R.id.template_list_item_download_view_0).performClick();
        // After the rebuild, row 2 holds the album that is still locked. Its download view opens a
        // fresh invite screen.
        invite = Robolectric.buildActivity(TemplateInviteActivity.class, shadowOf(gallery).getNextStartedActivityForResult().intent).setup().get();
        View fb = invite.findViewById(R.id.activity_template_invite_dday_fb);
        ((View) fb.getParent().getParent()).scrollTo(0, 2000);
        Rect shown = new Rect();
        assertTrue(fb.getGlobalVisibleRect(shown) && shown.height() == fb.getHeight());
        fb.performClick();
        Intent chooser = shadowOf(invite).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Only this RESULT_OK return from the chooser, after the same two-second wait, leads to
        // gift02 being recorded.
        shadowOf(invite).receiveResult(chooser, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(FirebaseManager.getUser().getDownloadedAlbum().containsKey("gift02"));
    }
}
