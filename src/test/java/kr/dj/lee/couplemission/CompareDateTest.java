/*
 * Checks CompareDate's day arithmetic on yyyyMMdd strings: signed day differences, adding days,
 * and the dotted form. It also checks the "days" and "when" strings for both counting modes.
 */
package kr.dj.lee.couplemission;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.TimeZone;

import kr.dj.lee.couplemission.utils.CompareDate;

/** The date rules the D-day counts rest on (dates are yyyyMMdd). */
@RunWith(RobolectricTestRunner.class)
public class CompareDateTest {

    /**
     * Parses the date with DefaultdateFormat, shifts it by the given days, and returns it as
     * yyyyMMdd.
     */
    private static String add(String date, int days) {
        return CompareDate.addDate(CompareDate.DefaultdateFormat(date), days);
    }

    @Test
    public void calendarDaysAcrossMonthYearLeapAndDaylightSaving() {
        TimeZone zone = TimeZone.getDefault();
        // Berlin moves its clocks forward on 31 March 2024, so the 30 March to 1 April case spans
        // only 47 hours and must still count 2 days.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            assertEquals(1, CompareDate.getDiffDayCount("20240131", "20240201"));
            assertEquals(1, CompareDate.getDiffDayCount("20231231", "20240101"));
            assertEquals(2, CompareDate.getDiffDayCount("20240228", "20240301"));
            assertEquals(1, CompareDate.getDiffDayCount("20230228", "20230301"));
            // A target before the start counts negative; 2024 is a leap year, so the count is
            // -366.
            assertEquals(-366, CompareDate.getDiffDayCount("20250101", "20240101"));
            assertEquals(2, CompareDate.getDiffDayCount("20240330", "20240401"));
            assertEquals("20240229", add("20240228", 1));
            assertEquals("20230301", add("20230228", 1));
            assertEquals("20240101", add("20231231", 1));
            assertEquals("20240331", add("20240330", 1));
            assertEquals("20240229", add("20240301", -1));
            assertEquals("2019.03.07", CompareDate.addDot("20190307"));
        } finally {
            // Restores the default zone so that later tests keep theirs.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void dayStringsInBothCountingModes() {
        Context context = RuntimeEnvironment.getApplication();
        String today = CompareDate.nowDate();
        String[][] cases = {
                // from, to, counting from zero, days, when
                {today, today, "true", "D-day", "Days since"},
                {today, today, "false", "D+1", "Days since"},
                {"20240227", "20240301", "true", "D-3", "Days left"},
                {"20240227", "20240301", "false", "D-3", "Days left"},
                {"20240301", "20240220", "true", "D+10", "Days since"},
                {"20240301", "20240220", "false", "D+11", "Days since"},
        };
        for (String[] c : cases) {
            // Future dates read the same in both modes (27 February to 1 March 2024 is D-3). Past
            // dates add one when not counting from zero: 20 February to 1 March is D+10 or D+11.
            Map<String, String> result = CompareDate.getDiffDayString(context, c[0], c[1], Boolean.parseBoolean(c[2]));
            // The message joins the case's inputs to show which row failed.
            assertEquals(c[0] + c[1] + c[2], c[3], result.get("days"));
            assertEquals(c[4], result.get("when"));
        }
    }
}
