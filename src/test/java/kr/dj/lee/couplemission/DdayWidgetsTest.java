/*
 * Drives single widgets outside their screens: the memo date popup's wheels and day count, the
 * list dialog's callback, the profile photo chooser, image resizing and measuring, and the global
 * font walk. Each test builds a bare activity or view and acts on it as a user would. It then
 * checks what the callbacks stored in `mPicked` or what the views report.
 */
package kr.dj.lee.couplemission;

import static kr.dj.lee.couplemission.ScreensTestSupport.idle;
import static kr.dj.lee.couplemission.ScreensTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import kr.dj.lee.couplemission.firebase.FirebaseManager;
import kr.dj.lee.couplemission.utils.CommonUtil;
import kr.dj.lee.couplemission.utils.ImageResize;
import kr.dj.lee.couplemission.view.base.MaDialogDatePickerYesNoCallback;
import kr.dj.lee.couplemission.view.base.MaDialogInputYesNoCallback;
import kr.dj.lee.couplemission.view.base.MaListDialog;
import kr.dj.lee.couplemission.view.base.MaPopupWindowLogDatePickerYesNo;
import kr.dj.lee.couplemission.view.base.ResizableImageView;
import kr.dj.lee.couplemission.view.base.wheel.WheelView;
import kr.dj.lee.couplemission.view.partner.ProfileActivity;

/** The memo date popup, the list dialog, the profile photo button and the image helpers. */
@RunWith(RobolectricTestRunner.class)
public class DdayWidgetsTest {

    /**
     * Slot 0 takes the first callback value (`isStart0` or the picked text) and slot 1 the picked
     * date; both callback tests share it.
     */
    private final String[] mPicked = new String[2];

    /**
     * Drags the wheel up by a fifth of its height, taken as one row, which moves it to the next
     * item. `Math.max` keeps the drag at least 1 px while the wheel has no height yet.
     */
    private static void dragOneRowUp(WheelView wheel) {
        long t = SystemClock.uptimeMillis();
        float row = Math.max(1, wheel.getHeight() / 5);
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 100, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 5, 100 - row, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 5, 100 - row, 0));
    }

    @Test
    public void memoDatePopup() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The wheels open on 20240131, and the count runs from 20240110.
        MaPopupWindowLogDatePickerYesNo popup = MaPopupWindowLogDatePickerYesNo.init(activity, 300, 400, true,
                "20240110", "20240131", false, new MaDialogDatePickerYesNoCallback() {
                    @Override
                    public void onSelectYes(boolean isStart0, String date) {
                        mPicked[0] = String.valueOf(isStart0);
                        mPicked[1] = date;
                    }

                    @Override
                    public void onSelectNo() {
                    }
                });
        View view = popup.getContentView();
        WheelView month = view.findViewById(R.id.month_wheel_view);
        WheelView day = view.findViewById(R.id.day_wheel_view);
        // Year items start at 1900, so 124 is 2024. Month 0 is January and day index 30 is the
        // 31st.
        assertEquals(124, ((WheelView) view.findViewById(R.id.year_wheel_view)).getCurrentItem());
        assertEquals(0, month.getCurrentItem());
        assertEquals(30, day.getCurrentItem());
        TextView count = view.findViewById(R.id.date_count_text_view);
        // The event lies 21 days before the memo; counted from day 1 that is D+22.
        assertEquals("D+22", count.getText().toString());

        // Moving to February clamps the day to index 28, the 29th, because 2024 is a leap year.
        // Jan 10 to Feb 29 is 50 days, which reads as D+51 counted from day one.
        dragOneRowUp(month);
        assertEquals(1, month.getCurrentItem());
        assertEquals(28, day.getCurrentItem());
        assertEquals("D+51", count.getText().toString());
        // An index past the month's last day is clamped back to 28.
        day.setCurrentItem(40);
        assertEquals(28, day.getCurrentItem());
        tap(view.findViewById(R.id.yesButton_view));
        // Yes reports `isStart0` as false and the wheels' date in the same yyyyMMdd form as the
        // inputs.
        assertEquals("false", mPicked[0]);
        assertEquals("20240229", mPicked[1]);
    }

    @Test
    public void listDialogGivesThePickedText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Rows take the given string resources in order, so row 1 shows `common_delete`.
        MaListDialog dialog = new MaListDialog(activity, "memo", new int[]{R.string.common_ok, R.string.common_delete},
                new MaDialogInputYesNoCallback() {
                    @Override
                    public void onSelectYes(String text) {
                        mPicked[0] = text;
                    }

                    @Override
                    public void onSelectNo() {
                    }
                });
        dialog.show();
        idle();
        ListView list = dialog.findViewById(R.id.listview);
        // Tapping the second row's layout passes its text to `onSelectYes` and dismisses the
        // dialog.
        tap(list.getChildAt(1).findViewById(R.id.layout));
        assertEquals(activity.getString(R.string.common_delete), mPicked[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void profilePhotoButtonOpensTheImagePicker() {
        // `ProfileActivity` starts here without `MainActivity`, so FirebaseManager is initialised
        // first.
        FirebaseManager.init(RuntimeEnvironment.getApplication());
        idle();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        profile.findViewById(R.id.profile_photo_button).performClick();
        // The chooser's first cell is the gallery. It starts a GET_CONTENT for images with request
        // code 9.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.first_cell));
        ShadowActivity.IntentForResult picker = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(9, picker.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals("image/*", picker.intent.getType());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imagesKeepTheirRatio() throws Exception {
        File file = File.createTempFile("t3-image", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(1000, 500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A 1000x500 image fitted into 256x256 keeps its 2:1 ratio, giving width 256 and height
        // 128.
        Bitmap resized = ImageResize.resize(file, 256, 256, ImageResize.ResizeMode.AUTOMATIC);
        assertEquals(256, resized.getWidth());
        assertEquals(128, resized.getHeight());

        ResizableImageView image = new ResizableImageView(RuntimeEnvironment.getApplication());
        image.setImageDrawable(new BitmapDrawable(null, Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888)));
        // With an exact 50 px width and 300 px height, the 400x200 drawable's 2:1 ratio sets the
        // width to 600 from the height, overriding the width spec.
        image.measure(View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        assertEquals(600, image.getMeasuredWidth());
        assertEquals(300, image.getMeasuredHeight());
    }

    @Test
    public void globalFontReachesNestedTextKeepingBold() {
        LinearLayout root = new LinearLayout(RuntimeEnvironment.getApplication());
        TextView bold = new TextView(root.getContext());
        bold.setTypeface(Typeface.DEFAULT_BOLD);
        FrameLayout inner = new FrameLayout(root.getContext());
        TextView nested = new TextView(root.getContext());
        inner.addView(nested);
        root.addView(bold);
        root.addView(inner);
        CommonUtil.setGlobalFont(root.getContext(), root);
        // The bold view gets a new typeface that is still bold. It equals the bold form of the
        // nested view's typeface, so both share one font and the walk reached the view inside the
        // FrameLayout.
        assertNotEquals(Typeface.DEFAULT_BOLD, bold.getTypeface());
        assertEquals(Typeface.BOLD, bold.getTypeface().getStyle());
        assertEquals(bold.getTypeface(), Typeface.create(nested.getTypeface(), Typeface.BOLD));
    }
}
