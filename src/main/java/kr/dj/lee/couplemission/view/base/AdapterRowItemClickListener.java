package kr.dj.lee.couplemission.view.base;

import android.view.View;

/**
 * Row tap of an adapter: the tapped view, the row position and an optional row value.
 */
public interface AdapterRowItemClickListener {
    void onClick(View v, int position, String text);
}
