package kr.dj.lee.couplemission.firebase.Scheme;

import com.google.firebase.database.IgnoreExtraProperties;

/**
 * Firebase Realtime Database model holding a first-meet day string and an updated time. Stored
 * properties without a matching field are ignored instead of causing an error.
 */
@IgnoreExtraProperties
public class CoupleInfo {

    private String firstMeetDayString;
    private long updated;

    public String getFirstMeetDayString() {
        return firstMeetDayString;
    }

    public void setFirstMeetDayString(String firstMeetDayString) {
        this.firstMeetDayString = firstMeetDayString;
    }

    public long getUpdated() {
        return updated;
    }

    public void setUpdated(long updated) {
        this.updated = updated;
    }
}
