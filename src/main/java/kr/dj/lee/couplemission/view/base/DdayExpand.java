/*
 * Joins a D-day with the next milestone worked out for it, so one list row can show both; the
 * values are set from outside and only held here.
 */
package kr.dj.lee.couplemission.view.base;

import kr.dj.lee.couplemission.firebase.Scheme.Dday;

/**
 * A D-day list row: the D-day with its next milestone (label, days until it, its date).
 */
public class DdayExpand {

    private Dday dDay;
    private String upcomingText;
    private int upcomingCountDate;
    private String upcomingDateString;

    public Dday getDday() {
        return dDay;
    }

    /**
     * Pairs with getDday as the accessors of the D-day.
     */
    public void setdDay(Dday dDay) {
        this.dDay = dDay;
    }

    public String getUpcomingText() {
        return upcomingText;
    }

    public void setUpcomingText(String upcomingText) {
        this.upcomingText = upcomingText;
    }

    public int getUpcomingCountDate() {
        return upcomingCountDate;
    }

    /**
     * Days until the milestone, e.g. 5 when it falls five days ahead.
     */
    public void setUpcomingCountDate(int upcomingCountDate) {
        this.upcomingCountDate = upcomingCountDate;
    }

    public void setUpcomingDateString(String upcomingDateString) {
        this.upcomingDateString = upcomingDateString;
    }
}
