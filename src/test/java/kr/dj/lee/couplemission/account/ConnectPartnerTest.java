/*
 * Follows the partner-invite round trip on the connect screen. After FirebaseManager is
 * initialised, the start button opens a share sheet. Picking its first item sends a text whose
 * link carries the device UUID as $uuid. It also writes partnerWait "Y" to the user's record and
 * switches the screen to its waiting title with a visible cancel button. Cancelling writes "N" and
 * brings back the invite text with the cancel button gone.
 */
package kr.dj.lee.couplemission.account;

import static kr.dj.lee.couplemission.ScreensTestSupport.idle;
import static kr.dj.lee.couplemission.ScreensTestSupport.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

import kr.dj.lee.couplemission.R;
import kr.dj.lee.couplemission.firebase.FirebaseManager;
import kr.dj.lee.couplemission.view.partner.ConnectPartnerActivity;

@RunWith(RobolectricTestRunner.class)
public class ConnectPartnerTest {

    @Test
    public void inviteSharesALinkWithTheInvitersUuidAndWaitsUntilCancelled() {
        FirebaseManager.init(RuntimeEnvironment.getApplication());
        // Idling lets init finish before the device UUID is read and the screen is built.
        idle();
        String uuid = FirebaseManager.getDeviceUUID();
        ConnectPartnerActivity activity = Robolectric.buildActivity(ConnectPartnerActivity.class).setup().get();
        TextView start = activity.findViewById(R.id.activity_connect_partenr_start_textview);
        View cancel = activity.findViewById(R.id.activity_connect_partenr_cancel_textview);
        assertEquals(activity.getString(R.string.partner_connect_invite), start.getText().toString());
        assertEquals(View.GONE, cancel.getVisibility());

        start.performClick();
        AlertDialog sheet = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(sheet).clickOnItem(0);
        idle();
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        Uri link = Uri.parse(text.substring(text.indexOf("https://")));
        assertEquals(uuid, link.getQueryParameter("$uuid"));
        // read returns the stored userInfo record as a map, so partnerWait is checked in the
        // database, not on screen.
        assertEquals("Y", ((Map<?, ?>) read("userInfo/" + uuid)).get("partnerWait"));
        assertEquals(activity.getString(R.string.partner_msg_wait),
                ((TextView) activity.findViewById(R.id.activity_connect_partenr_title_textview)).getText().toString());
        assertEquals(View.VISIBLE, cancel.getVisibility());

        cancel.performClick();
        // Idling before the read lets the "N" write and the screen's reset land.
        idle();
        assertEquals("N", ((Map<?, ?>) read("userInfo/" + uuid)).get("partnerWait"));
        assertEquals(activity.getString(R.string.partner_connect_invite), start.getText().toString());
        assertEquals(View.GONE, cancel.getVisibility());
    }
}
