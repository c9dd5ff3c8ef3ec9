package kr.dj.lee.couplemission.view.base.wheel.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * Numeric Wheel adapter.
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {
	
	/** The default max value */
	public static final int DEFAULT_MAX_VALUE = 9;

	/** The default min value */
	private static final int DEFAULT_MIN_VALUE = 0;

	// Values
	private int minValue;	
	private int maxValue;
	
	// format
    private String format;
	
    public NumericWheelAdapter(Context context) {
    	this(context, DEFAULT_MIN_VALUE, DEFAULT_MAX_VALUE);
    }
	/**
	 * Constructor
	 * @param minValue the wheel min value
	 * @param maxValue the wheel max value
	 */
	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		this(context, minValue, maxValue, null);
	}
	
	/**
	 * Constructor
	 * @param minValue the wheel min value
	 * @param maxValue the wheel max value
	 * @param format the format string
	 */
	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
		super(context);
		
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

		
	private Typeface typeface = null;
	@Override
	public CharSequence getItemText(int index) {
	    if (index >= 0 && index < getItemsCount()) {
	        // Index 0 maps to minValue, e.g. min 1 and index 4 give 5.
	        int value = minValue + index;
	        // With a format such as "%02d", 5 becomes "05"; String.format uses the default locale.
	        return format != null ? String.format(format, value) : Integer.toString(value);
	    }
	    return null;
	}
	
	@Override
	public int getItemsCount() {
		// Inclusive range: 0..9 gives 10 items. If maxValue is below minValue, the count is zero
		// or negative and every index is out of range.
		return maxValue - minValue + 1;
	}

	public void setTypeface(Typeface typeface) {
		this.typeface = typeface;
	}
	
	@Override
	protected void configureTextView(TextView view){
		super.configureTextView(view);
		// Applied after super so it overrides the base styling.
		if(typeface != null){
			view.setTypeface(typeface);
		}
	}
}
