package kr.dj.lee.couplemission;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/**
 * Taps a view as a person does (touch down, touch up), then draws it into one reused Canvas, as
 * the renderer would, until a RippleView's ripple has run out and told its listener.
 */
final class DdayTaps {

    static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
        Canvas canvas = new Canvas();
        for (int i = 0; i < 60; i++) {
            view.draw(canvas);
        }
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
