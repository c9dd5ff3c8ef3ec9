package kr.dj.lee.couplemission.view.base.wheel.adapters;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter whose items show getItemText(index) in a text view. Items are inflated from the
 * item layout, with the text in its item text view (without a layout, a plain TextView is made;
 * without a text view id, the item itself must be the TextView).
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    private final Context context;
    private int itemResourceId;
    private int itemTextResourceId;
    private final DataSetObservable dataSetObservable = new DataSetObservable();

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    public void setItemResource(int itemResourceId) {
        this.itemResourceId = itemResourceId;
    }

    public void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }

    /**
     * The text of the item at index, or null when there is none.
     */
    protected abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        return bindText(convertView != null ? convertView : newItemView(parent), getItemText(index));
    }

    /**
     * An item with no text, as tall as the others.
     */
    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        return bindText(convertView != null ? convertView : newItemView(parent), "");
    }

    /**
     * Base styling of an item's text: centred on one line.
     */
    protected void configureTextView(TextView view) {
        view.setGravity(Gravity.CENTER);
        view.setLines(1);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        dataSetObservable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        dataSetObservable.unregisterObserver(observer);
    }

    private View newItemView(ViewGroup parent) {
        if (itemResourceId == 0) {
            return new TextView(context);
        }
        return LayoutInflater.from(context).inflate(itemResourceId, parent, false);
    }

    private View bindText(View item, CharSequence text) {
        TextView textView = (TextView) (itemTextResourceId == 0 ? item : item.findViewById(itemTextResourceId));
        textView.setText(text == null ? "" : text);
        configureTextView(textView);
        return item;
    }
}
