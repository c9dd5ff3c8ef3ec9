package kr.dj.lee.couplemission.utils;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import kr.dj.lee.couplemission.R;

/**
 * Date helpers. Dates are "yyyyMMdd" strings, e.g. "20190307".
 */
public class CompareDate {

    private static final String DATE_FORMAT = "yyyyMMdd";
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * Midnight of the given day in the default time zone, or null when it does not parse.
     */
    public static Date DefaultdateFormat(String dateString) {
        try {
            return new SimpleDateFormat(DATE_FORMAT).parse(dateString);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String DefaultdateFormatString(Date date) {
        return new SimpleDateFormat(DATE_FORMAT).format(date);
    }

    public static String nowDate() {
        return DefaultdateFormatString(new Date());
    }

    /**
     * The day that lies the given number of calendar days after date (before it when negative).
     */
    public static String addDate(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return DefaultdateFormatString(calendar.getTime());
    }

    /**
     * "20190307" gives "2019.03.07".
     */
    public static String addDot(String dateString) {
        return dateString.substring(0, 4) + "." + dateString.substring(4, 6) + "." + dateString.substring(6);
    }

    /**
     * Calendar days from from to to, negative when to is earlier. Both days are read in UTC, so a
     * daylight saving change between them does not matter. 0 when either does not parse.
     */
    public static int getDiffDayCount(String from, String to) {
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return (int) ((format.parse(to).getTime() - format.parse(from).getTime()) / DAY_MILLIS);
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * "days": "D-N" when to lies N days after from; otherwise "D+N" for N days before it, one
     * more when not counting from zero (to itself is day 1), and "D-day" for 0 when counting from
     * zero. "when": the word for the side to lies on, left (ahead) or since.
     */
    public static Map<String, String> getDiffDayString(Context context, String from, String to, boolean isStart0) {
        int diff = getDiffDayCount(from, to);
        Map<String, String> result = new HashMap<>();
        if (diff > 0) {
            result.put("days", "D-" + diff);
            result.put("when", context.getString(R.string.common_left));
        } else {
            if (!isStart0) {
                diff--;
            }
            result.put("days", diff == 0 ? "D-day" : "D+" + -diff);
            result.put("when", context.getString(R.string.common_since));
        }
        return result;
    }
}
