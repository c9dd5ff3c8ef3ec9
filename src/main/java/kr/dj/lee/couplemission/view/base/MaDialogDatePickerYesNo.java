/*
 * Shows a dialog with year, month and day wheels plus an optional checkbox row, and reports the
 * picked date to a MaDialogDatePickerYesNoCallback as a yyyyMMdd string. The full constructor only
 * stores the caller's title, date strings and flags. onCreate, which runs when the dialog is first
 * shown, builds the wheels from those values. Any wheel change rebuilds the day wheel so its range
 * matches the selected year and month. mIsStart0 is kept opposite to the checkbox and is passed
 * back with the date when the yes button's ripple completes; the no button only calls onSelectNo,
 * and both dismiss.
 */
package kr.dj.lee.couplemission.view.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.andexert.library.RippleView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import kr.dj.lee.couplemission.R;
import kr.dj.lee.couplemission.utils.CommonUtil;
import kr.dj.lee.couplemission.view.base.wheel.OnWheelChangedListener;
import kr.dj.lee.couplemission.view.base.wheel.WheelView;
import kr.dj.lee.couplemission.view.base.wheel.adapters.ArrayWheelAdapter;
import kr.dj.lee.couplemission.view.base.wheel.adapters.NumericWheelAdapter;

public class MaDialogDatePickerYesNo extends Dialog implements View.OnClickListener {
    /**
     * The year wheel covers 1900 to 2050 inclusive, so YEAR_SIZE is 151 and wheel index i means
     * year 1900 + i.
     */
    private static final int START_YEAR = 1900;
    private static final int END_YEAR = START_YEAR + 150;
    private static final int YEAR_SIZE = END_YEAR - START_YEAR + 1;

    private TextView mCheckBoxText;
    private ViewGroup mCheckStart1Layout;

    private CheckBox mCheckBox;

    // members for Start Date
    private WheelView mYearWheelView;
    private WheelView mMonthWheelView;
    private WheelView mDayWheelView;

    private String mYear;
    private String mMonth;
    private String mDay;

    /**
     * Holds the opposite of the checkbox's checked state, kept so by onCreate and the checkbox
     * listener; it is returned as the first argument of onSelectYes.
     */
    private  boolean    mIsStart0 = false;

    /**
     * Filled in onCreate with 1900..2050 so the yes handler can map a year wheel index back to a
     * year.
     */
    private int[]	mStartYears = new int[YEAR_SIZE];
    /**
     * The labels are one-based text, but the wheel index is zero-based and is used directly as
     * Calendar.MONTH.
     */
    private String[] mMonths = {"01","02","03","04","05","06","07","08","09","10","11","12"};
    private String  mTitle;
    private boolean mIsCommonMode = false;

    private RippleView mBtnNo;
    private RippleView mBtnYes;


    public MaDialogDatePickerYesNo(Context context) {
        super(context);
    }

    /**
     * listener must be non-null, because both button handlers call it without a check. year, month
     * and day are decimal strings, and if any is null or empty today's date is used; non-numeric
     * text makes Integer.valueOf throw in onCreate. month is read as a zero-based index, the same
     * as Calendar.MONTH.
     */
    public MaDialogDatePickerYesNo(Context context, String title, String year, String month, String day, boolean isStart0, boolean isCommonMode, MaDialogDatePickerYesNoCallback listener) {
        super(context);
        // This must come before setContentView, because Android rejects window features requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_date_picker);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        ViewGroup root = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
        CommonUtil.setGlobalFont(context, root);

        mTitle = title;
        mYear = year;
        mMonth = month;
        mDay = day;
        mIsStart0 = isStart0;
        mIsCommonMode = isCommonMode;
        // Field initializers such as mClickListener = null run before this constructor body, so
        // this assignment is not overwritten.
        mClickListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // The transparent background removes the default dialog frame, while FLAG_DIM_BEHIND with
        // 0.7 darkens the screen behind the dialog.
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams params = window.getAttributes();
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = 0.7f;
        window.setAttributes(params);
        TextView titleView = (TextView)findViewById(R.id.title_text_view);
        titleView.setText(mTitle);

        mCheckStart1Layout = (ViewGroup)findViewById(R.id.start1_check_layout);
        // In common mode the checkbox row is hidden and gets no click listener, but mIsStart0
        // keeps the constructor value and is still returned.
        if ( mIsCommonMode ){
            mCheckStart1Layout.setVisibility(View.GONE);
        }
        else{
            mCheckStart1Layout.setVisibility(View.VISIBLE);
            mCheckStart1Layout.setOnClickListener(this);
        }
        mCheckStart1Layout.setSelected(!mIsStart0);

        mCheckBox = (CheckBox)findViewById(R.id.start1_check_box);
        // The listener is attached before setChecked below, so it fires on the initial state, but
        // it only writes back the value mIsStart0 already holds.
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mIsStart0 = !isChecked;
            }
        });
        mCheckBox.setChecked(!mIsStart0);

        mCheckBoxText = (TextView)findViewById(R.id.start1_text_view);
        mCheckBoxText.setSelected(!mIsStart0);

        // Init Wheel View Start Date
        mYearWheelView = (WheelView)findViewById(R.id.year_wheel_view);
        mMonthWheelView = (WheelView)findViewById(R.id.month_wheel_view);
        mDayWheelView = (WheelView)findViewById(R.id.day_wheel_view);


        // Default Date Set [Start Date]
        Calendar now = Calendar.getInstance();
        int initYear = now.get(Calendar.YEAR);
        int initMonth = now.get(Calendar.MONTH);
        int initDay = now.get(Calendar.DAY_OF_MONTH);

        // The stored date is used only if all three parts are non-empty. For example, "2024", "1",
        // "29" selects year index 124, month index 1 (February) and day index 28.
        if ( !TextUtils.isEmpty(mYear) && !TextUtils.isEmpty(mMonth) && !TextUtils.isEmpty(mDay) ) {
            initYear = Integer.valueOf(mYear);
            initMonth = Integer.valueOf(mMonth);
            initDay = Integer.valueOf(mDay);
        }

        // set Years array (For Start Date)
        for( int i=0; i<YEAR_SIZE; i++ )
            mStartYears[i] = START_YEAR+i;

        mYearWheelView.setViewAdapter(new DateNumericAdapter(getContext(), START_YEAR, END_YEAR, 0));
        // The index is the year minus 1900, so 2024 gives 124; a year outside 1900..2050 falls
        // outside the adapter's 151 items.
        mYearWheelView.setCurrentItem( initYear - START_YEAR);
        mYearWheelView.addChangingListener( mStartListener );

        mMonthWheelView.setViewAdapter(new DateArrayAdapter(getContext(), mMonths, initMonth));
        mMonthWheelView.setCurrentItem( initMonth );
        mMonthWheelView.addChangingListener( mStartListener );

        // The day wheel is built from the year and month set above, so it must be filled before
        // its current item is chosen.
        updateStartDays(mYearWheelView, mMonthWheelView, mDayWheelView);
        mDayWheelView.setCurrentItem(initDay-1);
		// The day wheel listens too, so scrolling days also rebuilds the day adapter through
		// updateStartDays.
		mDayWheelView.addChangingListener( mStartListener );

        mBtnNo = (RippleView) findViewById(R.id.noButton_view);
        mBtnYes = (RippleView) findViewById(R.id.yesButton_view);

        mBtnNo.setOnRippleCompleteListener(mRippleClickListener);
        mBtnYes.setOnRippleCompleteListener(mRippleClickListener);
    }

    /**
     * This listener is shared by all three wheels; each change recomputes the valid day range from
     * the current year and month indexes.
     */
    private OnWheelChangedListener mStartListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int nowValue) {
            updateStartDays(mYearWheelView, mMonthWheelView, mDayWheelView);
        }
    };

    /**
     * Rebuilds the day wheel as 1..N for the selected month and clamps the current day into it.
     * For example, with day index 30 (the 31st), choosing February 2024 gives N = 29, so min(29,
     * 31) = 29 and the wheel moves to index 28.
     */
    private void updateStartDays(WheelView year, WheelView month, WheelView day) {
        Calendar calendar = Calendar.getInstance();
        // start from the first day so that setting the month does not roll over into the next one
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, START_YEAR + year.getCurrentItem());
        calendar.set(Calendar.MONTH, month.getCurrentItem());

        int maxnum = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // The highlight value here is always 0, because DAY_OF_MONTH was set to 1 above; days are
        // shown two digits wide.
        day.setViewAdapter(new DateNumericAdapter(getContext(), 1, maxnum, calendar.get(Calendar.DAY_OF_MONTH)-1, "%02d"));

        int currentDay = Math.min(maxnum, day.getCurrentItem()+1);
        day.setCurrentItem(currentDay-1, true);
    }

    @Override
    public void onClick(View view) {

        // setChecked below always flips the box, so the checkbox listener runs and rewrites
        // mIsStart0 to the opposite of the new state. The net effect is a toggle: a checked box
        // becomes unchecked with mIsStart0 true, and an unchecked box becomes checked with
        // mIsStart0 false.
        if ( view.getId() == R.id.start1_check_layout) {
            if ( mCheckBox.isChecked() ) {
                mIsStart0 = false;
            }
            else {
                mIsStart0 = true;
            }

            view.setSelected(mIsStart0);
            mCheckBox.setChecked(mIsStart0);
            mCheckBoxText.setSelected(mIsStart0);
        }

    }

    /**
     * A numeric wheel adapter that uses the dialog's own item layout and text id and applies the
     * app font to newly built items; it serves both the year and day wheels.
     */
    private class DateNumericAdapter extends NumericWheelAdapter {
        // Index of current item
        int currentItem;
        // Index of item to be highlighted
        int currentValue;

        /**
         * Constructor
         */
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
        public View getItem(int index, View cachedView, ViewGroup parent) {
            currentItem = index;
            View item = null;

            // The font is applied only when a new item view is built; a reused cachedView is just
            // refilled by the superclass.
            if (cachedView == null) {
                item = super.getItem(index, cachedView, parent);
                ViewGroup root = (ViewGroup) item;
                CommonUtil.setGlobalFont(MaDialogDatePickerYesNo.this.getContext(), root);

            } else {
                item = super.getItem(index, cachedView, parent);
            }

            return item;
        }

    }

    /**
     * Uses the same item layout and font handling as DateNumericAdapter but over fixed string
     * labels; it serves the month wheel.
     */
    private class DateArrayAdapter extends ArrayWheelAdapter<String> {
        // Index of current item
        int currentItem;
        // Index of item to be highlighted
        int currentValue;

        /**
         * Constructor
         */
        public DateArrayAdapter(Context context, String[] items, int current) {
            super(context, items);
            this.currentValue = current;
            setItemResource(R.layout.dialog_date_view_item);
            setItemTextResource(R.id.dialog_date_text_item);
        }


        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            currentItem = index;
            View item = null;
            if (cachedView == null) {
                item = super.getItem(index, cachedView, parent);
                ViewGroup root = (ViewGroup) item;
                CommonUtil.setGlobalFont(MaDialogDatePickerYesNo.this.getContext(), root);

            } else {
                item = super.getItem(index, cachedView, parent);
            }

            return item;
        }
    }


    private MaDialogDatePickerYesNoCallback mClickListener = null;
    /**
     * Runs after a button's ripple animation finishes; each path calls the callback first and then
     * dismisses.
     */
    private RippleView.OnRippleCompleteListener mRippleClickListener = new RippleView.OnRippleCompleteListener() {
        @Override
        public void onComplete(RippleView view) {
            if ( view == mBtnNo ) {
                mClickListener.onSelectNo();
                dismiss();
            }
            else if ( view == mBtnYes ) {
                // YYYYMMDD
                int itemY = mYearWheelView.getCurrentItem();
                int itemM = mMonthWheelView.getCurrentItem();
                int itemD = mDayWheelView.getCurrentItem();

                // Maps the wheel indexes back to a date: the year comes from mStartYears, the
                // month stays zero-based for Calendar, and the day is the index plus one. For
                // example, indexes 124, 1 and 28 give 2024-02-29, formatted as "20240229".
                int yy = mStartYears[itemY];
                int mm = itemM;
                int dd = itemD + 1;
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                Calendar selectCalendar = Calendar.getInstance();
                // The time is set to midnight; leftover milliseconds do not appear in the yyyyMMdd
                // output.
                selectCalendar.set(yy, mm, dd, 0, 0, 0);

                Date selectDate = new Date();
                selectDate.setTime(selectCalendar.getTimeInMillis());
                String dateString = sdf.format(selectDate);

                mClickListener.onSelectYes(mIsStart0, dateString);
                dismiss();
            }

        }
    };
}
