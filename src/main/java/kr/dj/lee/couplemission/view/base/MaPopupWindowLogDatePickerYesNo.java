/*
 * Shows a popup with year, month and day wheels for picking a start date, and keeps a label
 * updated with the day count and relative wording between that date and a fixed event date. Wheel
 * indexes map to calendar fields: year index i is START_YEAR + i, the month index is Calendar's
 * zero-based month, and the day index is the day of month minus one. Any wheel change recomputes
 * the difference and rebuilds the day wheel for the chosen month's length. Confirm passes the
 * start-from-zero flag and the selected date as yyyyMMdd to the callback, cancel calls onSelectNo,
 * and both dismiss the popup.
 */
package kr.dj.lee.couplemission.view.base;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.andexert.library.RippleView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import kr.dj.lee.couplemission.R;
import kr.dj.lee.couplemission.utils.CommonUtil;
import kr.dj.lee.couplemission.utils.CompareDate;
import kr.dj.lee.couplemission.view.base.wheel.OnWheelChangedListener;
import kr.dj.lee.couplemission.view.base.wheel.WheelView;
import kr.dj.lee.couplemission.view.base.wheel.adapters.ArrayWheelAdapter;
import kr.dj.lee.couplemission.view.base.wheel.adapters.NumericWheelAdapter;

public class MaPopupWindowLogDatePickerYesNo extends PopupWindow {
    private TextView mSinceTextView;
    private TextView mDateCountTextView;
    private TextView mDateTextView;
    private WheelView mYearWheelView;
    private WheelView mMonthWheelView;
    private WheelView mDayWheelView;

    private Context mContext;
    private String mEventDateString;

    private RippleView mBtnYes;
    private RippleView mBtnNo;

    private MaDialogDatePickerYesNoCallback mClickListener = null;


    /**
     * The year wheel covers 1900 to 2050 inclusive, so YEAR_SIZE is 151 (2050 - 1900 + 1).
     */
    private static final int START_YEAR = 1900;
    private static final int END_YEAR = 2050;
    private static final int YEAR_SIZE = END_YEAR - START_YEAR + 1;

    /**
     * Passed to CompareDate and back to the callback; it is set from the constructor argument
     * before the first difference is computed.
     */
    private boolean isStart0 = true; // 0일 기준인가?

    /**
     * Two-digit labels whose index equals Calendar's zero-based month.
     */
    private String[] mMonths = new String[]{"01", "02", "03", "04", "05", "06",
            "07", "08", "09", "10", "11", "12"};

    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
    /**
     * Filled in the constructor with START_YEAR + index, so it turns a year wheel index into a
     * year.
     */
    private int[] mStartYears = new int[YEAR_SIZE];

    private RippleView.OnRippleCompleteListener mRippleClickListener = new RippleView.OnRippleCompleteListener() {
        @Override
        public void onComplete(RippleView rippleView) {
            if (rippleView == mBtnNo) {
                if (null != mClickListener) {
                    mClickListener.onSelectNo();
                }
            } else if (rippleView == mBtnYes) {
                // Example: year index 120, month index 2 and day index 14 give yearValue 2020 and
                // calendar.set(2020, 2, 15), which formats as "20200315". The day needs +1 because
                // its index is zero-based.
                int year = mYearWheelView.getCurrentItem();
                int month = mMonthWheelView.getCurrentItem();
                int day = mDayWheelView.getCurrentItem();
                int yearValue = mStartYears[year];

                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
                Calendar calendar = Calendar.getInstance();
                calendar.set(yearValue, month, day + 1, 0, 0, 0);

                Date date = new Date();
                date.setTime(calendar.getTimeInMillis());

                mClickListener.onSelectYes(MaPopupWindowLogDatePickerYesNo.this.isStart0, simpleDateFormat.format(date));
            }

            // Runs for both buttons.
            dismiss();
        }
    };

    /**
     * Registered on all three wheels.
     */
    OnWheelChangedListener mStartListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            Log.d("Time", "10");
            int year = mYearWheelView.getCurrentItem();
            int month = mMonthWheelView.getCurrentItem();
            int day = mDayWheelView.getCurrentItem();

            int yearValue = mStartYears[year];
            Calendar calendar = Calendar.getInstance();
            calendar.set(yearValue, month, day + 1, 0, 0, 0);

            Date date = new Date();
            date.setTime(calendar.getTimeInMillis());

            // Uses the wheel state as it stood when the change fired, before the day wheel is
            // rebuilt for the new month.
            compareDate(simpleDateFormat.format(date), mEventDateString);
            updateStartDays(mYearWheelView, mMonthWheelView, mDayWheelView);
        }
    };

    /**
     * Inflates dialog_log_date_picker and hands the view to the constructor; width, height and
     * isFocus go straight to PopupWindow.
     */
    public static MaPopupWindowLogDatePickerYesNo init(Context context, int width, int height, boolean isFocus, String eventDateString, String startDate, boolean isStartDay0, MaDialogDatePickerYesNoCallback callback) {
        View popupWindowView = View.inflate(context, R.layout.dialog_log_date_picker, null);
        return new MaPopupWindowLogDatePickerYesNo(context, popupWindowView, width, height, isFocus, eventDateString, startDate, isStartDay0, callback);
    }

    public MaPopupWindowLogDatePickerYesNo(Context context, View popupWindowView, int width, int height, boolean isFocus, String eventDateString, String startDate, boolean isStartDay0, MaDialogDatePickerYesNoCallback callback) {
        super(popupWindowView, width, height, isFocus);

        CommonUtil.setGlobalFont(context, (ViewGroup) getContentView());

        mContext = context;
        mEventDateString = eventDateString;

        mSinceTextView = (TextView) popupWindowView.findViewById(R.id.when_text_view);
        mDateTextView = (TextView) popupWindowView.findViewById(R.id.date_text_view);
        mDateTextView.setText(CompareDate.addDot(eventDateString));

        mDateCountTextView = (TextView) popupWindowView.findViewById(R.id.date_count_text_view);

        mYearWheelView = (WheelView) popupWindowView.findViewById(R.id.year_wheel_view);
        mMonthWheelView = (WheelView) popupWindowView.findViewById(R.id.month_wheel_view);
        mDayWheelView = (WheelView) popupWindowView.findViewById(R.id.day_wheel_view);

        // The calendar starts at the current time and moves to startDate only when that string is
        // non-empty and parses as yyyyMMdd. An empty startDate is replaced with today's yyyyMMdd
        // string for the later difference. If parsing fails, the stack trace is printed and the
        // wheels open on today, while the unparsed string still goes to compareDate.
        Calendar calendar = Calendar.getInstance();
        try {
            if (!TextUtils.isEmpty(startDate))
                calendar.setTime(new SimpleDateFormat("yyyyMMdd").parse(startDate));
            else
                startDate = simpleDateFormat.format(new Date());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        int currentYear = calendar.get(Calendar.YEAR);
        int currentMonth = calendar.get(Calendar.MONTH);
        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);

        for (int i = 0; i < YEAR_SIZE; i++) {
            mStartYears[i] = START_YEAR + i;
        }

        mYearWheelView.setViewAdapter(new DateNumericAdapter(mContext, START_YEAR, END_YEAR, 0));
        // Example: a start year of 2024 puts the year wheel at index 124.
        mYearWheelView.setCurrentItem(currentYear - START_YEAR);
        mYearWheelView.addChangingListener(mStartListener);

        mMonthWheelView.setViewAdapter(new DateArrayAdapter(mContext, mMonths, currentMonth));
        mMonthWheelView.setCurrentItem(currentMonth);
        mMonthWheelView.addChangingListener(mStartListener);
        // Builds the day adapter for the opening month before the day index is set, so the index
        // lands on a wheel sized to that month.
        updateStartDays(mYearWheelView, mMonthWheelView, mDayWheelView);

        // The day wheel index is zero-based, so the 15th is index 14.
        mDayWheelView.setCurrentItem(currentDay - 1);
        mDayWheelView.addChangingListener(mStartListener);

        //////////// 이벤트 리스너
        mBtnYes = (RippleView) popupWindowView.findViewById(R.id.yesButton_view);
        mBtnYes.setOnRippleCompleteListener(mRippleClickListener);

        mBtnNo = (RippleView) popupWindowView.findViewById(R.id.noButton_view);
        mBtnNo.setOnRippleCompleteListener(mRippleClickListener);

        // Must come before compareDate, which reads isStart0.
        isStart0 = isStartDay0;
        compareDate(startDate, mEventDateString);

        mClickListener = callback;
    }

    /**
     * Expects CompareDate to return a map with "days" and "when" entries, which go into the count
     * and wording labels. Both dates are yyyyMMdd strings.
     */
    private void compareDate(String startDate, String endDate) {
        Map<String, String> map = CompareDate.getDiffDayString(mContext, startDate, endDate, isStart0);
        mDateCountTextView.setText(map.get("days"));
        mSinceTextView.setText(map.get("when"));
    }

    /**
     * Rebuilds the day wheel for the selected year and month and keeps the selected day within
     * that month.
     */
    private void updateStartDays(WheelView year, WheelView month, WheelView day) {
        Calendar calendar = Calendar.getInstance();
        // start from the first day so that setting the month does not roll over into the next one
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // the year wheel index is an offset from START_YEAR
        calendar.set(Calendar.YEAR, START_YEAR + year.getCurrentItem());
        calendar.set(Calendar.MONTH, month.getCurrentItem());

        // Example: February 2021 gives 28 and February 2024 gives 29.
        int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Because the calendar was set to day 1, the current argument is always 0; days are shown
        // as two digits.
        DateNumericAdapter adapter = new DateNumericAdapter(mContext, 1, maxDays, calendar.get(Calendar.DAY_OF_MONTH) - 1, "%02d");

        day.setViewAdapter(adapter);
        // Clamps the old day to the new month's length: day index 30 (the 31st) moved to February
        // 2021 becomes min(28, 31) = 28, which is index 27.
        int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
        day.setCurrentItem(curDay - 1, true);
    }


    /**
     * Numeric wheel adapter that uses the app's date item layout and font; the year wheel uses it
     * unformatted and the day wheel with "%02d".
     */
    private class DateNumericAdapter extends NumericWheelAdapter {
        int currentItem;
        int currentValue;

        public DateNumericAdapter(Context context, int minValue, int maxValue, int current) {
            super(context, minValue, maxValue);
            this.currentValue = current;
            setItemResource(R.layout.dialog_date_view_item);
            setItemTextResource(R.id.dialog_date_text_item);
        }

        public DateNumericAdapter(Context context, int minValue, int maxValue, int current, String format) {
            super(context, minValue, maxValue, format);
            this.currentValue = current;
            setItemResource(R.layout.dialog_date_view_item);
            setItemTextResource(R.id.dialog_date_text_item);
        }

        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            // Records the last index requested; currentValue keeps the constructor's current
            // argument.
            this.currentItem = index;

            // Applies the font only when a new item view is created; recycled views already have
            // it.
            if (null == convertView) {
                convertView = super.getItem(index, convertView, parent);
                ViewGroup rootView = (ViewGroup) convertView;
                CommonUtil.setGlobalFont(mContext, rootView);
            } else {
                convertView = super.getItem(index, convertView, parent);
            }

            return convertView;
        }
    }

    /**
     * String-array counterpart for the month wheel, with the same layout and font handling as
     * DateNumericAdapter.
     */
    private class DateArrayAdapter extends ArrayWheelAdapter<String> {
        int currentItem;
        int currentValue;

        public DateArrayAdapter(Context context, String[] items, int current) {
            super(context, items);
            this.currentValue = current;
            setItemResource(R.layout.dialog_date_view_item);
            setItemTextResource(R.id.dialog_date_text_item);
        }

        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            this.currentItem = index;

            if (null == convertView) {
                convertView = super.getItem(index, convertView, parent);
                ViewGroup rootView = (ViewGroup) convertView;
                CommonUtil.setGlobalFont(mContext, rootView);

            } else {
                convertView = super.getItem(index, convertView, parent);
            }

            return convertView;
        }
    }
}
