/*
 * Exercises MainActivity as a returning device whose user id and first-start flag are stored
 * before every test. Opened push notices must open the matching D-day detail exactly once, on a
 * cold start and on a later resume, and declining push consent turns push off. An invite link that
 * carries a waiting partner's UUID links both users in the database and sends the partner a
 * connect notice. The device's own link, a cancelled one or an already-used one links nothing.
 * Data is written and read straight through FirebaseDatabase under the chuday root, and idle
 * drains the main looper after each step so callbacks have run.
 */
package kr.dj.lee.couplemission.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.Before;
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
import kr.dj.lee.couplemission.firebase.Scheme.User;
import kr.dj.lee.couplemission.utils.DdayPreference;
import kr.dj.lee.couplemission.utils.PushManager;
import kr.dj.lee.couplemission.view.event.EventDetailActivity;
import kr.dj.lee.couplemission.view.partner.CoupleProfileActivity;
import kr.dj.lee.couplemission.view.partner.ProfileActivity;
import kr.dj.lee.couplemission.view.terms.AppTermsPushDialog;
import kr.dj.lee.couplemission.view.terms.AppTermsUtils;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    // FirebaseManager keeps its database references for the process: every test is the same device
    private static final String DEVICE = "0b6f1c1e-7d2a-4c55-9a43-3f0e2d6b8a11";
    /**
     * This is the inviting user in the link tests; writeWaitingPartner stores it as waiting for a
     * partner.
     */
    private static final String PARTNER = "5d1e9c20-3b7f-4e8a-8c61-2a9f4b7e0d35";

    private Application mApp;

    @Before
    public void returningDevice() {
        mApp = RuntimeEnvironment.getApplication();
        // Seeds the stored user id with DEVICE, so every test runs as the same returning device.
        DdayPreference.setPreferences(mApp, "KeyUserId", DEVICE);
        // Marks first start as done; declinedPushConsentTurnsPushOff sets it false to get the
        // consent dialog.
        DdayPreference.setPreferences(mApp, "APPLICATION_FIRST_START_INIT", true);
    }

    @Test
    public void openedPushOpensItsDdayOnceOnColdStartAndNextResume() throws Exception {
        Dday dday = new Dday();
        dday.setTitle("Pushed day");
        dday.setDateString("20200101");
        // The D-day is written directly under chuday/dday/DEVICE with a fixed key, so the notice
        // can name it.
        FirebaseDatabase.getInstance().getReference("chuday").child("dday").child(DEVICE).child("-pushed").setValue(dday);
        // The notice is opened before the activity exists, so the cold start must pick it up.
        OneSignal.openNotification(new JSONObject().put("type", PushManager.PUSH_MSG_NEW_ANNIVERSARY).put("contentId", "-pushed"));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        assertOpensDetailOnce(controller, "-pushed");

        // A second D-day, saved through FirebaseManager, gets a generated id for the resume case.
        String id = FirebaseManager.setDday(dday);
        idle();
        OneSignal.openNotification(new JSONObject().put("type", PushManager.PUSH_MSG_NEW_MEMO).put("contentId", id));
        // A notice opened while the activity runs is handled on the next resume.
        controller.pause().resume();
        assertOpensDetailOnce(controller, id);

        // An id with no D-day behind it must start nothing.
        OneSignal.openNotification(new JSONObject().put("type", PushManager.PUSH_MSG_NEW_MEMO).put("contentId", "-unknown"));
        controller.pause().resume();
        idle();
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    /**
     * Checks that the next started screen is the detail for id. It then checks that another pause
     * and resume starts nothing, which shows the notice was consumed.
     */
    private static void assertOpensDetailOnce(ActivityController<MainActivity> controller, String id) {
        Intent detail = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(EventDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(id, detail.getStringExtra("EVENT_ID"));
        controller.pause().resume();
        idle();
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void declinedPushConsentTurnsPushOff() {
        // Set to false so setup shows the push consent dialog.
        DdayPreference.setPreferences(mApp, "APPLICATION_FIRST_START_INIT", false);
        Robolectric.buildActivity(MainActivity.class).setup();
        AppTermsPushDialog dialog = (AppTermsPushDialog) ShadowDialog.getLatestDialog();
        // Declining clears both the push switch and the night-push consent.
        dialog.findViewById(R.id.negativeButton).performClick();
        assertFalse(PushManager.getEnablePush(mApp));
        assertFalse(AppTermsUtils.isAgreeTerms(mApp, AppTermsUtils.KEY_4_SUB_NIGHT_PUSH_RECEIVE));
    }

    @Test
    public void inviteLinkConnectsBothThenSettingsOpenCoupleProfile() throws Exception {
        // The partner must already be waiting when the link is opened.
        writeWaitingPartner();
        MainActivity activity = start(PARTNER);
        User me = read(DEVICE);
        User partner = read(PARTNER);
        assertEquals(PARTNER, me.getPartnerUUID());
        assertEquals(DEVICE, partner.getPartnerUUID());
        assertFalse(TextUtils.isEmpty(me.getCoupleUUID()));
        assertEquals(me.getCoupleUUID(), partner.getCoupleUUID());
        // Both sides stop waiting once linked.
        assertEquals("N", me.getPartnerWait());
        assertEquals("N", partner.getPartnerWait());
        // The connect notice goes to the push id that writeWaitingPartner stored for the partner.
        JSONObject notice = OneSignal.getLastPostedNotification();
        assertEquals(PushManager.PUSH_MSG_CONNECT, notice.getJSONObject("data").getString("type"));
        assertEquals("partner-player", notice.getJSONArray("include_player_ids").getString(0));
        assertEquals(ProfileActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A tapped browsable view intent for such a link resolves to MainActivity.
        Intent tapped = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.app.link/?$uuid=" + PARTNER)).addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(MainActivity.class.getName(), mApp.getPackageManager().resolveActivity(tapped, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);

        // Signs this device in, after which the partner entry under settings opens
        // CoupleProfileActivity.
        FirebaseManager.signInWithGoogle("token-" + DEVICE, task -> { });
        idle();
        activity.findViewById(R.id.main_tab_setting_textview).performClick();
        idle();
        activity.findViewById(R.id.partner_text_view).performClick();
        assertEquals(CoupleProfileActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void inviteLinkOpenedWhileRunningKeepsOwnProfile() {
        // The activity runs before the link, so this device's own user exists and can be edited
        // below.
        Robolectric.buildActivity(MainActivity.class).setup();
        writeWaitingPartner();
        User me = FirebaseManager.getUser();
        me.setName("Mina");
        me.setOnesignalPushId("my-player");
        FirebaseManager.setUser(me);
        idle();

        // A link arriving now must connect without overwriting the name and push id set above, and
        // it starts no screen.
        MainActivity linked = start(PARTNER);
        me = read(DEVICE);
        assertEquals(PARTNER, me.getPartnerUUID());
        assertEquals("Mina", me.getName());
        assertEquals("my-player", me.getOnesignalPushId());
        assertNull(shadowOf(linked).getNextStartedActivity());
    }

    @Test
    public void ownCancelledOrUsedInviteLinkConnectsNothing() {
        // With no record for this device, opening its own link must create none.
        userRef(DEVICE).removeValue();
        MainActivity activity = start(DEVICE);
        assertNull(read(DEVICE));
        assertNull(shadowOf(activity).getNextStartedActivity());

        writeWaitingPartner();
        User inviter = read(PARTNER);
        // The inviter is no longer waiting, so the link is refused and neither side changes.
        inviter.setPartnerWait("N");
        userRef(PARTNER).setValue(inviter);
        idle();
        start(PARTNER);
        assertNull(read(DEVICE));
        assertEquals("", read(PARTNER).getPartnerUUID());

        // The inviter is waiting again but already holds a third UUID, and the link must not
        // replace that partner.
        inviter.setPartnerWait("Y");
        inviter.setPartnerUUID("c4a7e3d2-0f9b-4d1e-8b6a-7e5c2d9f1a08");
        userRef(PARTNER).setValue(inviter);
        idle();
        activity = start(PARTNER);
        assertNull(read(DEVICE));
        assertEquals("c4a7e3d2-0f9b-4d1e-8b6a-7e5c2d9f1a08", read(PARTNER).getPartnerUUID());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Starts MainActivity from a view intent whose $uuid query names the inviter, then idles so
     * the database work completes.
     */
    private MainActivity start(String uuid) {
        Uri link = Uri.parse("https://example.app.link/").buildUpon().appendQueryParameter("$uuid", uuid).build();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup().get();
        idle();
        return activity;
    }

    /**
     * Writes a fresh User for PARTNER, marked waiting, with the push id the connect notice should
     * reach.
     */
    private static void writeWaitingPartner() {
        User partner = new User();
        partner.setCurrentUUID(PARTNER);
        partner.setPartnerWait("Y");
        partner.setOnesignalPushId("partner-player");
        userRef(PARTNER).setValue(partner);
        idle();
    }

    private static DatabaseReference userRef(String uuid) {
        return FirebaseDatabase.getInstance().getReference("chuday").child("userInfo").child(uuid);
    }

    /**
     * Reads a user once. Attaching a listener and idling delivers the current value, then the
     * listener is removed so later writes leave the result alone. The result is null when the node
     * is absent.
     */
    private static User read(String uuid) {
        // A one-element array lets the anonymous listener hand back its value.
        final User[] user = new User[1];
        ValueEventListener listener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                user[0] = dataSnapshot.getValue(User.class);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };
        userRef(uuid).addValueEventListener(listener);
        idle();
        userRef(uuid).removeEventListener(listener);
        return user[0];
    }

    /**
     * Runs every task queued on the main looper, so posted callbacks finish before the next
     * assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
