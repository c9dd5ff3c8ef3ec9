/*
 * Checks the notice that PushManager.sendMessage posts. A null or empty player id posts nothing.
 * Any other id gets a notice aimed at that single player, with the message type and content id in
 * its data and the message text under 32 language keys. Each posting call replaces what
 * OneSignal.getLastPostedNotification returns, so every check reads the notice of the call just
 * before it.
 */
package kr.dj.lee.couplemission.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kr.dj.lee.couplemission.R;
import kr.dj.lee.couplemission.utils.PushManager;

@RunWith(RobolectricTestRunner.class)
public class PushManagerTest {

    @Test
    public void aNoticeCarriesEachLanguagesTextAndGoesOnlyToAPlayer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PushManager.sendMessage(context, PushManager.PUSH_MSG_NEW_MEMO, "dday-1", null);
        PushManager.sendMessage(context, PushManager.PUSH_MSG_NEW_MEMO, "dday-1", "");
        // Neither refused call may leave a notice behind, or the checks below could read the wrong
        // one.
        assertNull(OneSignal.getLastPostedNotification());

        PushManager.sendMessage(context, PushManager.PUSH_MSG_NEW_MEMO, "dday-1", "player-1");
        JSONObject posted = OneSignal.getLastPostedNotification();
        assertEquals("player-1", posted.getJSONArray("include_player_ids").getString(0));
        assertEquals(PushManager.PUSH_MSG_NEW_MEMO, posted.getJSONObject("data").getString("type"));
        assertEquals("dday-1", posted.getJSONObject("data").getString("contentId"));
        JSONObject contents = posted.getJSONObject("contents");
        String text = context.getString(R.string.push_msg_new_memo);
        assertEquals(text, contents.getString("en"));
        assertEquals(text, contents.getString("ko"));
        assertEquals(text, contents.getString("zh-Hans"));
        // There are 32 keys in all. The three checked above share the same localized string; the
        // rest are only counted.
        assertEquals(32, contents.length());

        // With a null content id, the data carries no contentId key at all.
        PushManager.sendMessage(context, PushManager.PUSH_MSG_SIGNOUT, null, "player-2");
        assertFalse(OneSignal.getLastPostedNotification().getJSONObject("data").has("contentId"));
    }
}
