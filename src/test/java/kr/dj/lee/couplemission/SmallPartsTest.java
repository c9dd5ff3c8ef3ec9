/*
 * Checks three small utilities under Robolectric. The first is Mlog's level filter, read back
 * through ShadowLog. The second is UiThreadManager handing work from a worker thread to the main
 * looper, including how a failing task is logged. The third is AppTermsUtils keeping an agreement
 * flag per key.
 */
package kr.dj.lee.couplemission;

import static kr.dj.lee.couplemission.ScreensTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import kr.dj.lee.couplemission.utils.Mlog;
import kr.dj.lee.couplemission.utils.UiThreadManager;
import kr.dj.lee.couplemission.view.terms.AppTermsUtils;

/** Small parts that carry rules: Mlog's level gate, UiThreadManager, AppTermsUtils. */
@RunWith(RobolectricTestRunner.class)
public class SmallPartsTest {

    @Test
    public void mlogPassesOnlyCallsAtOrAboveItsLevel() {
        // At the level in force when the test starts, the debug call is dropped and the error call
        // passes, as the expected list shows.
        Mlog.d("gate", "debug");
        Mlog.e("gate", "error");
        // At WARN the info call is dropped and the warn call passes, so ShadowLog ends with
        // exactly the error entry and then the warn entry.
        Mlog.setLoggingLevel(Mlog.WARN);
        Mlog.i("gate", "info");
        Mlog.w("gate", "warn");
        // The level is set to ERROR before the rejected call, so the value asserted afterwards is
        // known.
        Mlog.setLoggingLevel(Mlog.ERROR);
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("gate")) {
            logged.add(item.type + ":" + item.msg);
        }
        assertEquals("[" + Log.ERROR + ":error, " + Log.WARN + ":warn]", logged.toString());
        try {
            // Log.ASSERT + 1 lies outside Android's log levels. The call must throw and leave the
            // level at ERROR.
            Mlog.setLoggingLevel(Log.ASSERT + 1);
            throw new AssertionError("level 8 accepted");
        } catch (IllegalArgumentException expected) {
            assertEquals(Mlog.ERROR, Mlog.getLoggingLevel());
        }
    }

    @Test
    public void uiThreadManagerRunsPostedWorkOnTheMainThreadAndKeepsItsFailures() throws Exception {
        List<Thread> ranOn = new ArrayList<>();
        // Both tasks are posted from a thread other than the main one, so neither may run in
        // place.
        Thread worker = new Thread(() -> {
            UiThreadManager.runOnUiThread(() -> ranOn.add(Thread.currentThread()));
            UiThreadManager.runOnUiThread(() -> {
                throw new IllegalStateException("broken");
            });
        });
        worker.start();
        worker.join();
        // Robolectric's main looper holds posted work until idle, so nothing has run even after
        // the worker has joined.
        assertTrue(ranOn.isEmpty());
        idle();
        assertEquals(Looper.getMainLooper().getThread(), ranOn.get(0));
        // The second task's exception does not escape idle. It is logged under the tag
        // "UiThreadManager" as the exception's toString.
        assertEquals("java.lang.IllegalStateException: broken", ShadowLog.getLogsForTag("UiThreadManager").get(0).msg);
    }

    @Test
    public void termsAgreementIsKeptPerKey() {
        Context context = RuntimeEnvironment.getApplication();
        // A fresh application has agreed to nothing. Agreeing to two keys leaves a third key
        // unset.
        assertFalse(AppTermsUtils.isAgreeTerms(context, AppTermsUtils.KEY_0_SUB_TERMS_OF_USE));
        AppTermsUtils.agreeTerms(context, AppTermsUtils.KEY_0_SUB_TERMS_OF_USE);
        AppTermsUtils.agreeTerms(context, AppTermsUtils.KEY_1_SUB_PRIVACY_AND_POLICY);
        assertTrue(AppTermsUtils.isAgreeTerms(context, AppTermsUtils.KEY_0_SUB_TERMS_OF_USE));
        assertTrue(AppTermsUtils.isAgreeTerms(context, AppTermsUtils.KEY_1_SUB_PRIVACY_AND_POLICY));
        assertFalse(AppTermsUtils.isAgreeTerms(context, AppTermsUtils.KEY_4_SUB_NIGHT_PUSH_RECEIVE));
    }
}
