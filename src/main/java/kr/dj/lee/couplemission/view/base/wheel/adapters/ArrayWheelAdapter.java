/*
 * Supplies the text for each wheel row from a fixed array, one row per element. A caller can also
 * set a typeface, which is applied to each row's TextView after the base adapter has configured
 * it.
 */
package kr.dj.lee.couplemission.view.base.wheel.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * Array Wheel adapter.
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

	// items
	private T items[];
	private Context context;
	private Typeface typeface = null;
	/**
	 * Constructor
	 * @param items the items
	 */
	public ArrayWheelAdapter(Context context, T items[]) {
		super(context);
		
		this.items = items;
		this.context = context;
	}

	@Override
	public CharSequence getItemText(int index) {
		// An index outside 0 to length-1 gives null instead of throwing. CharSequence elements are
		// returned as they are; any other object is shown through toString().
		if (index >= 0 && index < items.length) {
            T item = items[index];
            if (item instanceof CharSequence) {
                return (CharSequence) item;
            }
            return item.toString();
        }
        return null;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	public void setTypeface(Typeface typeface) {
		this.typeface = typeface;
	}
	
	@Override
	protected void configureTextView(TextView view){
		super.configureTextView(view);
		// A null typeface, the default, leaves the base adapter's styling as it is.
		if(typeface != null){
			view.setTypeface(typeface);
		}
	}
}
