package kr.dj.lee.couplemission;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import kr.dj.lee.couplemission.firebase.FirebaseManager;
import kr.dj.lee.couplemission.define.PreferenceDefine;
import kr.dj.lee.couplemission.firebase.Scheme.User;
import kr.dj.lee.couplemission.utils.DdayPreference;
import kr.dj.lee.couplemission.view.MainActivity;
import kr.dj.lee.couplemission.view.base.wheel.WheelView;

/** Shared by the screen, profile and lock tests: idling, RippleView taps, the texts a person sees. */
public final class ScreensTestSupport {
    private static String sDeviceUuid;

    /**
     * Starts the launcher activity (it calls FirebaseManager.init). Robolectric clears the
     * preferences between tests while FirebaseManager keeps its references: the device id it
     * syncs under is put back first, as a real restart would find it.
     */
    public static ActivityController<MainActivity> startMain() {
        if (sDeviceUuid != null) {
            DdayPreference.setPreferences(RuntimeEnvironment.getApplication(), PreferenceDefine.KEY_USER_ID, sDeviceUuid);
        }
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        sDeviceUuid = FirebaseManager.getDeviceUUID();
        return main;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps a view as a person does (touch down, touch up), then draws it into one reused Canvas, as
     * the renderer would, until a RippleView's ripple has run out and told its listener.
     */
    public static void tap(View view) {
        press(view, 0);
    }

    /** As tap, with the finger held down for holdMillis first (a long press from 400). */
    public static void press(View view, long holdMillis) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        if (holdMillis > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 + holdMillis, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
        Canvas canvas = new Canvas();
        for (int i = 0; i < 60; i++) {
            view.draw(canvas);
        }
        idle();
    }

    /** Puts a partner into the database stand-in and links this user and the partner to each other. */
    public static String connectPartner(String name) {
        String partnerId = UUID.randomUUID().toString();
        String coupleId = UUID.randomUUID().toString();
        User partner = new User();
        partner.setCurrentUUID(partnerId);
        partner.setName(name);
        partner.setPartnerUUID(FirebaseManager.getDeviceUUID());
        partner.setCoupleUUID(coupleId);
        partner.setOnesignalPushId("push-" + partnerId);
        FirebaseDatabase.getInstance().getReference(FirebaseManager.FIREBASE_ROOT)
                .child(FirebaseManager.FIREBASE_USER_INFO_URL_ARGS).child(partnerId).setValue(partner);
        User user = FirebaseManager.getUser();
        user.setPartnerUUID(partnerId);
        user.setCoupleUUID(coupleId);
        FirebaseManager.setUser(user);
        idle();
        return partnerId;
    }

    /** Sets the open date dialog's wheels (month 0-based, as Calendar) and confirms. */
    public static void pickDate(int year, int month, int day) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((WheelView) dialog.findViewById(R.id.year_wheel_view)).setCurrentItem(year - 1900);
        ((WheelView) dialog.findViewById(R.id.month_wheel_view)).setCurrentItem(month);
        ((WheelView) dialog.findViewById(R.id.day_wheel_view)).setCurrentItem(day - 1);
        tap(dialog.findViewById(R.id.yesButton_view));
    }

    /** Taps the view with this id in the latest dialog. */
    public static void tapInDialog(int id) {
        tap(ShadowDialog.getLatestDialog().findViewById(id));
    }

    /** What the database stand-in holds for this user. */
    public static User readUser(String uuid) {
        return snapshot(FirebaseManager.FIREBASE_USER_INFO_URL_ARGS + "/" + uuid).getValue(User.class);
    }

    /** What the database stand-in holds at chuday/<path>, as plain values (null: nothing). */
    public static Object read(String path) {
        return snapshot(path).getValue();
    }

    private static DataSnapshot snapshot(String path) {
        DataSnapshot[] read = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference(FirebaseManager.FIREBASE_ROOT).child(path).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                read[0] = dataSnapshot;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        idle();
        return read[0];
    }

    /** The non-empty texts of the visible TextViews under root. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        if (root.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (root instanceof TextView && ((TextView) root).getText().length() > 0) {
            texts.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return texts;
    }
}
