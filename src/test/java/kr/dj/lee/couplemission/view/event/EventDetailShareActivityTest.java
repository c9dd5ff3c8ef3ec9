/*
 * Follows a D-day from its detail screen into EventDetailShareActivity, with native graphics so
 * real bitmaps are drawn. The share card must copy the detail header. Saving to the album must ask
 * for storage permission and write one non-empty image only when it is granted. The Facebook
 * button only shows its error toast and starts nothing. The other share button hands the image to
 * a registered app as a readable content URI. A picked picture must become the card's background.
 */
package kr.dj.lee.couplemission.view.event;

import static kr.dj.lee.couplemission.ScreensTestSupport.idle;
import static kr.dj.lee.couplemission.ScreensTestSupport.tap;
import static kr.dj.lee.couplemission.view.event.DetailTestHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import kr.dj.lee.couplemission.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EventDetailShareActivityTest {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps save, confirms the dialog and answers the storage permission request as the system does. */
    private static void save(EventDetailShareActivity s, int answer) {
        s.findViewById(R.id.activity_event_detail_share_dday_save_album_button).performClick();
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.yesButton_view));
        // The permission request arrives as a started activity whose names extra lists
        // WRITE_EXTERNAL_STORAGE first.
        Intent ask = shadowOf(s).getNextStartedActivityForResult().intent;
        String[] names = ask.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, names[0]);
        // The answer repeats the names with one result for the single permission, either
        // PERMISSION_GRANTED or PERMISSION_DENIED.
        shadowOf(s).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{answer}));
    }

    @Test
    public void shareCardSaveShareAndBackground() throws Exception {
        EventDetailActivity a = open(newDday("Share me", 20, true));
        a.findViewById(R.id.share_imageview).performClick();
        // The title travels in the ddayTitle extra.
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals("Share me", intent.getStringExtra("ddayTitle"));
        EventDetailShareActivity s = Robolectric.buildActivity(EventDetailShareActivity.class, intent).setup().get();
        idle();
        assertEquals(text(a, R.id.event_detail_title_textview), text(s, R.id.activity_event_detail_share_dday_title_textview));
        assertEquals(text(a, R.id.event_detail_date_textview), text(s, R.id.activity_event_detail_share_dday_date_textview));
        assertEquals(text(a, R.id.event_detail_count_textview), text(s, R.id.activity_event_detail_share_dday_count_textview));

        // The album is a folder named after the app under the public Pictures directory.
        File album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), s.getString(R.string.app_name));
        save(s, PackageManager.PERMISSION_DENIED);
        assertEquals(s.getString(R.string.share_cancel_msg), ShadowToast.getTextOfLatestToast());
        // A denied permission leaves no album folder.
        assertFalse(album.exists());
        save(s, PackageManager.PERMISSION_GRANTED);
        assertEquals(s.getString(R.string.share_save_finish_msg), ShadowToast.getTextOfLatestToast());
        // Exactly one image is saved, and it is not empty.
        assertEquals(1, album.listFiles().length);
        assertTrue(album.listFiles()[0].length() > 0);

        // Cleared so the null check sees only what the Facebook button starts.
        shadowOf(s).clearNextStartedActivities();
        s.findViewById(R.id.activity_event_detail_share_dday_share_facebook_button).performClick();
        assertEquals(s.getString(R.string.share_error_msg_facebook), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(s).getNextStartedActivity());
        ResolveInfo twitter = new ResolveInfo();
        twitter.activityInfo = new ActivityInfo();
        twitter.activityInfo.packageName = "com.twitter.android";
        twitter.activityInfo.name = "com.twitter.android.Composer";
        // Registers one app able to take an image send, so the share button has a target.
        shadowOf(s.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), twitter);
        s.findViewById(R.id.activity_event_detail_share_dday_share_twitter_button).performClick();
        // The started intent carries the real send intent in EXTRA_INTENT, aimed at the registered
        // package.
        Intent send = shadowOf(s).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.twitter.android", send.getPackage());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme()); // a file URI may not leave the app from Android 7 on
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The URI must open to readable, non-empty data.
        assertTrue(s.getContentResolver().openInputStream(stream).read() != -1);

        s.findViewById(R.id.change_image_layout).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(s).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // A 20 by 20 green PNG in the cache directory is returned as the picked picture.
        File png = new File(s.getCacheDir(), "picked.png");
        Bitmap picked = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        picked.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(png)) {
            picked.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(s).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        ImageView background = s.findViewById(R.id.activity_event_detail_share_dday_bg_imageview);
        // Loading is asynchronous, so this polls up to 200 times at 50 ms, about 10 seconds, until
        // the background holds a bitmap.
        for (int i = 0; i < 200 && !(background.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(50);
            idle();
        }
        Drawable shown = background.getDrawable();
        // A green top-left pixel shows that the picked picture is the one displayed.
        assertEquals(Color.GREEN, ((BitmapDrawable) shown).getBitmap().getPixel(0, 0));
    }
}
