package kr.dj.lee.couplemission.view.base;

import android.view.View;

/**
 * Row long press of an adapter: the pressed view, the row position and an optional row value.
 */
public interface AdapterRowItemLongClickListener {
    void onLongClick(View v, int position, String text);
}
