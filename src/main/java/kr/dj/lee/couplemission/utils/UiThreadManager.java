/*
 * Runs work on the Android main thread through one Handler bound to the main looper. Each task is
 * wrapped so that any thrown error is logged through Mlog instead of propagating.
 */
package kr.dj.lee.couplemission.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * UI 작업을 위한 Thread 관리자
 */
@SuppressWarnings({"unused", "CanBeFinal"})
public final class UiThreadManager {
    private static final String TAG = "UiThreadManager";

    private static final Handler handler;

    static {
        handler = new Handler(Looper.getMainLooper());
    }

    private UiThreadManager() {
        //no instance
    }

    public static void runOnUiThread(final Runnable runnable) {
        // post always queues the task, so even a call made from the main thread runs the task
        // later rather than inline.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } catch (OutOfMemoryError e) {
                    Mlog.e(TAG, OutOfMemoryError.class.getSimpleName(), e);
                } catch (Throwable t) {
                    Mlog.e(TAG, t.toString(), t);
                }
            }
        });
    }
}
