/*
 * Checks that values written through FirebaseManager come back through its getters and listeners
 * once the main looper idles. It also checks that the seeded templates and albums are loaded. A
 * user and two D-days are written first. Then a memo on the first D-day is created, changed and
 * deleted, while an OnLogListener records the joined memo texts on each update.
 */
package kr.dj.lee.couplemission.account;

import static kr.dj.lee.couplemission.ScreensTestSupport.idle;
import static org.junit.Assert.assertEquals;

import com.google.firebase.database.DatabaseReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import kr.dj.lee.couplemission.firebase.FirebaseManager;
import kr.dj.lee.couplemission.firebase.Scheme.Dday;
import kr.dj.lee.couplemission.firebase.Scheme.DdayLog;
import kr.dj.lee.couplemission.firebase.Scheme.User;

@RunWith(RobolectricTestRunner.class)
public class FirebaseManagerSyncTest {

    @Test
    public void writesComeBackThroughTheListenersAndTheSeedIsRead() {
        FirebaseManager.init(RuntimeEnvironment.getApplication());
        User user = new User();
        user.setName("Mina");
        FirebaseManager.setUser(user);
        // setDday returns the new record's id, used below to look the D-day up again.
        String first = FirebaseManager.setDday(dday("First meet"));
        FirebaseManager.setDday(dday("Trip"));
        // A single idle delivers all three writes before any getter is checked.
        idle();

        assertEquals("Mina", FirebaseManager.getUser().getName());
        assertEquals(FirebaseManager.getDeviceUUID(), FirebaseManager.getUser().getCurrentUUID());
        // A TreeSet sorts the titles, so the check does not depend on the order getDdayList
        // returns.
        Set<String> titles = new TreeSet<>();
        for (Dday d : FirebaseManager.getDdayList()) {
            titles.add(d.getTitle());
        }
        assertEquals("[First meet, Trip]", titles.toString());
        assertEquals(first, FirebaseManager.getDday(first).getId());
        // the seed: three templates for the default country, two albums of each kind
        assertEquals(3, FirebaseManager.getDdayTemplateList().size());
        assertEquals(2, FirebaseManager.getAlbumPreloadedList().size());
        assertEquals(2, FirebaseManager.getAlbumDownloadList().size());

        // a memo written, changed and removed: the listener sees each state
        final List<String> seen = new ArrayList<>();
        final List<DdayLog> logs = new ArrayList<>();
        // getDdayLog registers the listener and returns the reference that memos are written to
        // and deleted from.
        DatabaseReference logRef = FirebaseManager.getDdayLog(FirebaseManager.getDday(first), new FirebaseManager.OnLogListener() {
            @Override
            public void onUpdated(List<DdayLog> ddayLogList) {
                // Each update replaces the captured list, so logs always holds the latest
                // delivered state.
                logs.clear();
                logs.addAll(ddayLogList);
                StringBuilder texts = new StringBuilder();
                for (DdayLog log : ddayLogList) {
                    texts.append(log.getText());
                }
                seen.add(texts.toString());
            }

            @Override
            public void onFailure() {
            }
        });
        DdayLog log = new DdayLog();
        log.setText("hello");
        FirebaseManager.setDdayLog(logRef, log);
        idle();
        // The memo edited next is the object the listener delivered, not the one written first.
        DdayLog mine = logs.get(0);
        mine.setText("changed");
        FirebaseManager.setDdayLog(logRef, mine);
        idle();
        FirebaseManager.deleteDdayLog(logRef, mine);
        idle();
        // There are three updates: "hello" after the write, "changed" after the edit, and an empty
        // list after the delete, which joins to "".
        assertEquals("[hello, changed, ]", seen.toString());
    }

    /**
     * Both D-days share one date and differ only in title.
     */
    private static Dday dday(String title) {
        Dday dday = new Dday();
        dday.setTitle(title);
        dday.setDateString("20200101");
        return dday;
    }
}
