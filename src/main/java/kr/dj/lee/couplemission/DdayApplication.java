/*
 * Application subclass that sets up process-wide services once at startup and watches every
 * activity to show a lock screen after the app has been away. attachBaseContext installs MultiDex
 * before onCreate runs. onCreate then starts crash reporting, registers the lifecycle callback,
 * and initializes the deep-link, Facebook, theme, permission, image-loader and OneSignal push
 * libraries in that order. The field mLastTimeStamp is shared by the pause and resume callbacks:
 * pauses record the time, and a resume more than 15 seconds later calls ScreenLockManager.show,
 * unless the resumed activity is ScreenLockActivity itself. Taps on push notifications are routed
 * through an inner handler to PushManager.
 */
package kr.dj.lee.couplemission;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.multidex.MultiDex;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;
import com.rey.material.app.ThemeManager;

import io.branch.referral.Branch;
import io.fabric.sdk.android.Fabric;

import kr.dj.lee.couplemission.firebase.FirebaseManager;
import kr.dj.lee.couplemission.utils.PushManager;
import kr.dj.lee.couplemission.view.MainActivity;
import kr.dj.lee.couplemission.view.setting.ScreenLockActivity;
import kr.dj.lee.couplemission.view.setting.ScreenLockManager;

import org.json.JSONObject;

import pl.tajchert.nammu.Nammu;

public class DdayApplication extends Application {

    /**
     * Wall-clock millis of the latest activity pause or lock-screen resume. It starts at 0, so the
     * first resume after launch is far more than 15 seconds past it and goes through the lock
     * check.
     */
    private long mLastTimeStamp = 0;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // Installed here, before onCreate, so that classes in secondary dex files can load when
        // the initializers below run.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Started before the other initializers, so crashes inside them can be reported.
        Fabric.with(this, new Crashlytics());

        // Registered before any activity resumes, so the first screen also passes through the lock
        // check.
        initRegisterActivityLifecycleCallbacks();
        initBranch();
        initFacebook();
        initThemeManager();
        initNammuLib();

        initImageLoader(this);
        initOneSignal();
    }

    private void initBranch() {
        Branch.getAutoInstance(this);
    }

    private void initFacebook() {
        FacebookSdk.sdkInitialize(this);
    }

    private void initThemeManager() {
        ThemeManager.init(this, 0, 0, null);
    }

    private void initNammuLib() {
        Nammu.init(this);
    }

    private void initRegisterActivityLifecycleCallbacks() {
        //Lifecycle 감지해서 잠금화면 띄우기 / 잠금화면 사용중일때는 처리하지 않음
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                // All resume handling sits in one try block, so an exception from push or lock
                // handling is only printed and does not propagate out of the callback.
                try {
                    long currTimestamp = System.currentTimeMillis();
                    if (activity instanceof MainActivity) {
                        // Each resume of MainActivity reads the pending push action and hands it
                        // to the activity, before the lock check runs.
                        String pushMessage = PushManager.actionMessage(activity);
                        ((MainActivity) activity).openPushMessage(pushMessage);
                    }
                    // Example: a pause at 1,000,000 ms and a resume at 1,016,000 ms give 16,000 >
                    // 15000, so the lock is considered. A gap of exactly 15,000 ms is not.
                    if (currTimestamp - mLastTimeStamp > 15000) {
                        // Resuming the lock screen itself only refreshes the timestamp, so the
                        // lock screen does not relaunch itself. Any other activity is passed to
                        // ScreenLockManager.show.
                        if (activity instanceof ScreenLockActivity) {
                            mLastTimeStamp = System.currentTimeMillis();
                        } else {
                            ScreenLockManager.show(activity);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Each pause records the time. Moving between activities pauses one and resumes
                // the next within milliseconds, so it stays under the 15-second limit.
                mLastTimeStamp = System.currentTimeMillis();
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }
        });
    }

    private void initImageLoader(final Context context) {
        // Threads run below normal priority, and each image is kept in memory at one size only.
        // The disk cache uses MD5 file names and holds 25 MB (25 * 1024 * 1024 bytes), and the
        // newest requests are served first (LIFO).
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory().diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(25 * 1024 * 1024).tasksProcessingOrder(QueueProcessingType.LIFO).build();
        // Initialize ImageLoader with created configuration. Do it once.
        ImageLoader.getInstance().init(config);
    }

    private void initOneSignal() {
        try {
            // The tap handler is attached on the builder before init() completes the setup.
            OneSignal.startInit(this).setNotificationOpenedHandler(new OneSignalNotificationOpenedHandler()).init();
            // Notifications that arrive while the app is in the foreground are shown as system
            // notifications. SDK logging is turned off and location is not shared.
            OneSignal.setInFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification);
            OneSignal.setLogLevel(OneSignal.LOG_LEVEL.NONE, OneSignal.LOG_LEVEL.NONE);
            OneSignal.setLocationShared(false);
            OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
                @Override
                public void idsAvailable(String userId, String registrationId) {
                    // Each tag is deleted and then sent again, so the userId tag follows the
                    // current OneSignal id. testUser is set to "N", and the same id is also stored
                    // through FirebaseManager.
                    OneSignal.deleteTag("userId");
                    OneSignal.sendTag("userId", userId);
                    OneSignal.deleteTag("testUser");
                    OneSignal.sendTag("testUser", "N");
                    FirebaseManager.setOneSignalUserId(userId);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles taps on OneSignal notifications. Only the payload's additionalData is forwarded, and
     * nothing is done when it is null.
     */
    private class OneSignalNotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {
        @Override
        public void notificationOpened(OSNotificationOpenResult result) {
            try {
                JSONObject data = result.notification.payload.additionalData;
                OSNotificationAction.ActionType type = result.action.type;
                if (data != null) {
                    // Passes the application's base context, a null second argument and false.
                    PushManager.receivedMessage(getBaseContext(), null, data, false);
                }
            } catch (Throwable e) {
                // Catches any Throwable, including one caused by a null field in the result, and
                // only prints it.
                e.printStackTrace();
            }
        }
    }
}
