/*
 * Gates Android logging behind a single process-wide threshold: each v/d/i/w/e call forwards to
 * the matching android.util.Log method only when its level is at or above loggingLevel. The
 * threshold starts at ERROR, so only e calls reach the log until setLoggingLevel lowers it.
 */
package kr.dj.lee.couplemission.utils;

import android.util.Log;

@SuppressWarnings({"unused", "WeakerAccess", "CanBeFinal"})
public final class Mlog {

    // These values equal the android.util.Log priority constants of the same names, so
    // setLoggingLevel accepts exactly the range Log uses.
    public static final int VERBOSE = 2;
    public static final int DEBUG = 3;
    public static final int INFO = 4;
    public static final int WARN = 5;
    public static final int ERROR = 6;
    public static final int ASSERT = 7;

    private static int loggingLevel = ERROR;

    private Mlog() {

    }

    public static int getLoggingLevel() {
        return loggingLevel;
    }

    // Anything outside 2..7 throws, for example 1 or 8. Setting ASSERT suppresses all output,
    // because no method here logs at level 7.
    public static void setLoggingLevel(int level) {
        if (level < VERBOSE || level > ASSERT) {
            throw new IllegalArgumentException("Level: " + level);
        }

        loggingLevel = level;
    }

    // Example: with the threshold at WARN (5), d (3) is dropped while w (5) and e (6) pass.
    private static boolean isLoggable(int level) {
        return level >= loggingLevel;
    }

    public static void v(String tag, String msg) {
        if (isLoggable(VERBOSE)) {
            Log.v(tag, msg);
        }
    }

    public static void v(String tag, String msg, Throwable tr) {
        if (isLoggable(VERBOSE)) {
            Log.v(tag, msg, tr);
        }
    }

    public static void d(String tag, String msg) {
        if (isLoggable(DEBUG)) {
            Log.d(tag, msg);
        }
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (isLoggable(DEBUG)) {
            Log.d(tag, msg, tr);
        }
    }

    public static void i(String tag, String msg) {
        if (isLoggable(INFO)) {
            Log.i(tag, msg);
        }
    }

    public static void i(String tag, String msg, Throwable tr) {
        if (isLoggable(INFO)) {
            Log.i(tag, msg, tr);
        }
    }

    public static void w(String tag, String msg) {
        if (isLoggable(WARN)) {
            Log.w(tag, msg);
        }
    }

    public static void w(String tag, String msg,  Throwable tr) {
        if (isLoggable(WARN)) {
            Log.w(tag, msg, tr);
        }
    }

    public static void e(String tag, String msg) {
        if (isLoggable(ERROR)) {
            Log.e(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (isLoggable(ERROR)) {
            Log.e(tag, msg, tr);
        }
    }
}
