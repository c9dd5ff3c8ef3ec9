/*
 * Shared setup for the detail screen tests. newDday saves a D-day dated some days back and returns
 * its id. open starts EventDetailActivity on that id and idles so the screen has loaded.
 */
package kr.dj.lee.couplemission.view.event;

import static kr.dj.lee.couplemission.ScreensTestSupport.idle;

import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import kr.dj.lee.couplemission.firebase.FirebaseManager;
import kr.dj.lee.couplemission.firebase.Scheme.Dday;
import kr.dj.lee.couplemission.utils.CompareDate;

/** Shared steps of the D-day detail, memo and share tests. */
class DetailTestHelper {

    /** Saves a D-day dated daysAgo days before today through FirebaseManager, returns its id. */
    static String newDday(String title, int daysAgo, boolean flags) {
        // init runs before each save, and idle lets it finish.
        FirebaseManager.init(RuntimeEnvironment.getApplication());
        idle();
        Dday dday = new Dday();
        dday.setTitle(title);
        // The date is today minus daysAgo; for example, 50 shows as D+51 on the detail screen.
        dday.setDateString(CompareDate.addDate(new java.util.Date(), -daysAgo));
        // flags turns the 100-day and yearly milestones on or off together.
        dday.setFlag100(flags);
        dday.setFlagYear(flags);
        String id = FirebaseManager.setDday(dday);
        idle();
        return id;
    }

    /**
     * Starts the detail screen for id the same way the app does, through the EVENT_ID extra.
     */
    static EventDetailActivity open(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventDetailActivity.class).putExtra("EVENT_ID", id);
        EventDetailActivity activity = Robolectric.buildActivity(EventDetailActivity.class, intent).setup().get();
        idle();
        return activity;
    }
}
