/*
 * Drives both profile screens against the database that FirebaseManager syncs with, starting the
 * main activity before each test so the device's user exists. Each edit goes through the dialogs a
 * person would use, and is checked by reading the user or the D-day list back. A photo pick is
 * answered by writing a real JPEG into the cache directory and returning its file URI as the
 * activity result. `inMemoryCacheOnly` then leaves that image only in the image loader's memory
 * cache. With the image held that way, the second test expects the first upload to fail and the
 * retry after clearing the memory cache to succeed.
 */
package kr.dj.lee.couplemission;

import static kr.dj.lee.couplemission.ScreensTestSupport.idle;
import static kr.dj.lee.couplemission.ScreensTestSupport.pickDate;
import static kr.dj.lee.couplemission.ScreensTestSupport.readUser;
import static kr.dj.lee.couplemission.ScreensTestSupport.tapInDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import kr.dj.lee.couplemission.firebase.FirebaseManager;
import kr.dj.lee.couplemission.firebase.Scheme.Dday;
import kr.dj.lee.couplemission.firebase.Scheme.User;
import kr.dj.lee.couplemission.utils.CommonUtil;
import kr.dj.lee.couplemission.view.partner.CoupleProfileActivity;
import kr.dj.lee.couplemission.view.partner.ProfileActivity;
import kr.dj.lee.couplemission.view.base.MaDialogYesNo;

/** The couple profile and the own profile with its photo upload. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the picked photo is decoded and resized for real
public class ProfilesTest {

    @Before
    public void start() {
        // `startMain` restores the device id kept from the previous test, so each test runs as the
        // same user.
        ScreensTestSupport.startMain();
    }

    @Test
    public void coupleProfileEditsNameSetsFirstDayWithAnniversaryAndDisconnects() throws Exception {
        // The returned partner id lets the test read the partner back after disconnecting.
        String partnerId = ScreensTestSupport.connectPartner("Mina");
        ActivityController<CoupleProfileActivity> controller = Robolectric.buildActivity(CoupleProfileActivity.class).setup();
        CoupleProfileActivity couple = controller.get();
        assertEquals("Mina", text(couple, R.id.activity_couple_profile_partner_name_textview));

        // Tapping the name opens a text input dialog, and the entered name is saved to the user on
        // yes.
        couple.findViewById(R.id.activity_couple_profile_my_name_textview).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.messageEditText)).setText("Jun");
        tapInDialog(R.id.yesButton_view);
        idle();
        assertEquals("Jun", readUser(FirebaseManager.getDeviceUUID()).getName());

        couple.findViewById(R.id.activity_couple_profile_my_photo_imageview).performClick();
        tapInDialog(R.id.first_cell); // from the gallery
        Uri picked = photo(couple);
        inMemoryCacheOnly(picked);
        // Answers the picker with the written file. The progress dialog must afterwards be the
        // latest dialog and be closed.
        shadowOf(couple).receiveResult(shadowOf(couple).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(picked));
        assertProgressHidden();

        couple.findViewById(R.id.activity_couple_profile_first_date_textview).performClick();
        // Month index 4 is May, so the screen shows `2015. 05. 10` and stores 20150510.
        pickDate(2015, 4, 10);
        assertEquals("2015. 05. 10", text(couple, R.id.activity_couple_profile_first_date_textview));
        // Accepting the offer stores a D-day with the first-day template title and both the
        // 100-day and yearly flags.
        tapInDialog(R.id.yesButton_view); // the anniversary offer
        idle();
        assertEquals("20150510", FirebaseManager.getCoupleInfo().getFirstMeetDayString());
        Dday firstDay = find("20150510");
        assertEquals(couple.getString(R.string.template_firstday), firstDay.getTitle());
        assertTrue(firstDay.isFlag100() && firstDay.isFlagYear());

        // Disconnecting clears `partnerUUID` on both users and finishes the screen.
        couple.findViewById(R.id.activity_couple_profile_disconnect_textview).performClick();
        tapInDialog(R.id.yesButton_view);
        idle();
        assertTrue(couple.isFinishing());
        assertEquals("", readUser(FirebaseManager.getDeviceUUID()).getPartnerUUID());
        assertEquals("", readUser(partnerId).getPartnerUUID());
        controller.pause().stop().destroy(); // its listeners must not answer the next test's writes
    }

    @Test
    public void profileSavesNameGenderBirthdayAndUploadsThePhoto() throws Exception {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        ((EditText) profile.findViewById(R.id.profile_name_edittext)).setText("Sora");
        profile.findViewById(R.id.profile_gender_textview).performClick();
        // The gender dialog's second row is female, stored as FEMALE.
        tapInDialog(R.id.share_layout); // the second row: female
        tapInDialog(R.id.yesButton_view);
        profile.findViewById(R.id.profile_birth_textview).performClick();
        // Month index 2 is March, hence `1995. 03. 14` and 19950314.
        pickDate(1995, 2, 14);
        assertEquals("1995. 03. 14", text(profile, R.id.profile_birth_textview));

        profile.findViewById(R.id.profile_photo_button).performClick();
        tapInDialog(R.id.first_cell); // from the gallery
        ShadowActivity.IntentForResult picker = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(9, picker.requestCode);
        Uri picked = photo(profile);
        shadowOf(profile).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
        ImageView shown = profile.findViewById(R.id.profile_photo_imageview);
        // the picked photo is shown first; then the disk cache loses it and the upload fails
        for (int i = 0; i < 200 && ImageLoader.getInstance().getLoadingUriForView(shown) != null; i++) {
            Thread.sleep(50);
            idle();
        }
        // With the photo held only in memory, done fails: a failure toast appears and the progress
        // dialog is closed.
        inMemoryCacheOnly(picked);
        profile.findViewById(R.id.done_button).performClick();
        idle();
        assertEquals(profile.getString(R.string.set_profile_fail_save), ShadowToast.getTextOfLatestToast());
        assertProgressHidden();

        ImageLoader.getInstance().clearMemoryCache(); // the retry loads the picked file again
        profile.findViewById(R.id.done_button).performClick();
        // the image loader decodes on its own threads and answers on the main one
        for (int i = 0; i < 200 && !(ShadowDialog.getLatestDialog() instanceof MaDialogYesNo); i++) {
            Thread.sleep(50);
            idle();
        }
        User user = readUser(FirebaseManager.getDeviceUUID());
        assertEquals("Sora", user.getName());
        assertEquals("FEMALE", user.getGender());
        assertEquals("19950314", user.getBirthdayString());
        // The stored photo URL must be a file URI pointing at an existing file.
        Uri uploaded = Uri.parse(user.getProfilePhotoUrl());
        assertEquals("file", uploaded.getScheme());
        assertTrue(new File(uploaded.getPath()).isFile());

        // Accepting the offer finishes the screen with a toast and adds a yearly D-day with the
        // birthday template title.
        tapInDialog(R.id.yesButton_view); // the birthday anniversary offer
        assertTrue(profile.isFinishing());
        assertEquals(profile.getString(R.string.anniversary_add_finish), ShadowToast.getTextOfLatestToast());
        Dday birthday = find("19950314");
        assertEquals(profile.getString(R.string.template_birthday), birthday.getTitle());
        assertTrue(birthday.isFlagYear());
    }

    /**
     * Writes a 600x300 image to the same cache file on every call, so each pick overwrites the
     * last.
     */
    private static Uri photo(Activity activity) throws Exception {
        File photo = new File(activity.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(photo);
    }

    /** Loads the image as the screens do, then drops it from the disk cache alone. */
    private static void inMemoryCacheOnly(Uri image) {
        // Loading with the screens' display options first puts the image in the memory cache.
        // Removing the URI's disk entry afterwards leaves it in memory alone.
        ImageLoader.getInstance().loadImageSync(image.toString(), CommonUtil.getDisplayImageOptions(0, 0));
        ImageLoader.getInstance().getDiskCache().remove(image.toString());
    }

    /**
     * The latest dialog must still be the progress dialog, so no other dialog opened after it, and
     * it must be closed.
     */
    private static void assertProgressHidden() {
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Idles first so pending writes reach the list. Returns the first D-day with this date and
     * fails the test when none has it.
     */
    private static Dday find(String dateString) {
        idle();
        for (Dday dday : FirebaseManager.getDdayList()) {
            if (dateString.equals(dday.getDateString())) {
                return dday;
            }
        }
        throw new AssertionError("no D-day on " + dateString);
    }
}
