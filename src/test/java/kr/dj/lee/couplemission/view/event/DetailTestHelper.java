package kr.dj.lee.couplemission.view.event;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import kr.dj.lee.couplemission.firebase.FirebaseManager;
import kr.dj.lee.couplemission.firebase.Scheme.Dday;
import kr.dj.lee.couplemission.utils.CompareDate;

/** Shared steps of the D-day detail, memo and share tests. */
class DetailTestHelper {

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A RippleView fires only from draw(): touch it, then draw it into one reused Canvas. */
    static void tap(View ripple) {
        long t = SystemClock.uptimeMillis();
        ripple.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ripple.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 1, 1, 0));
        Canvas canvas = new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            ripple.draw(canvas);
        }
        idle();
    }

    /** Saves a D-day dated daysAgo days before today through FirebaseManager, returns its id. */
    static String newDday(String title, int daysAgo, boolean flags) {
        FirebaseManager.init(RuntimeEnvironment.getApplication());
        idle();
        Dday dday = new Dday();
        dday.setTitle(title);
        dday.setDateString(CompareDate.addDate(new java.util.Date(), -daysAgo));
        dday.setFlag100(flags);
        dday.setFlagYear(flags);
        String id = FirebaseManager.setDday(dday);
        idle();
        return id;
    }

    static EventDetailActivity open(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventDetailActivity.class).putExtra("EVENT_ID", id);
        EventDetailActivity activity = Robolectric.buildActivity(EventDetailActivity.class, intent).setup().get();
        idle();
        return activity;
    }
}
