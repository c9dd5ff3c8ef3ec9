package kr.dj.lee.couplemission.view.base.material.button;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A floating button over a list: hidden (INVISIBLE) while the list scrolls down, shown again when
 * it scrolls up.
 */
public class FloatingActionButton extends ImageButton {

    private ScrollDirectionListener mDirectionListener;

    private final RecyclerView.OnScrollListener mRecyclerScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (dy != 0) {
                onListScrolled(dy > 0);
            }
        }
    };

    public FloatingActionButton(Context context) {
        super(context);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows the icon. animate is accepted for the callers; the icon changes at once.
     */
    public void setIcon(Drawable icon, boolean animate) {
        setImageDrawable(icon);
    }

    /**
     * The callers' setAlpha(1) and setAlpha(0) mean the whole button, shown or hidden, not
     * ImageView's image alpha.
     */
    @Override
    public void setAlpha(int alpha) {
        setAlpha((float) alpha);
    }

    /** Shows the button, also after setAlpha(0) hid it. */
    public void show() {
        setAlpha(1f);
        setVisibility(View.VISIBLE);
    }

    /**
     * Hides on scrolling down and shows on scrolling up, telling directionListener. Each scroll
     * is also handed on to onScrollListener, which replaces the list's own scroll listener.
     */
    public void attachToListView(AbsListView listView, ScrollDirectionListener directionListener,
                                 final AbsListView.OnScrollListener onScrollListener) {
        mDirectionListener = directionListener;
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int mLastFirstItem;
            private int mLastTop;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                onScrollListener.onScrollStateChanged(view, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int top = view.getChildCount() > 0 ? view.getChildAt(0).getTop() : 0;
                if (firstVisibleItem != mLastFirstItem || top != mLastTop) {
                    onListScrolled(firstVisibleItem > mLastFirstItem
                            || (firstVisibleItem == mLastFirstItem && top < mLastTop));
                    mLastFirstItem = firstVisibleItem;
                    mLastTop = top;
                }
                onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
    }

    /**
     * Hides on scrolling down and shows on scrolling up, telling directionListener. Attaching
     * again replaces the earlier listener.
     */
    public void attachToRecyclerView(RecyclerView recyclerView, ScrollDirectionListener directionListener) {
        mDirectionListener = directionListener;
        recyclerView.removeOnScrollListener(mRecyclerScrollListener);
        recyclerView.addOnScrollListener(mRecyclerScrollListener);
    }

    private void onListScrolled(boolean down) {
        if (down) {
            setVisibility(View.INVISIBLE);
            mDirectionListener.onScrollDown();
        } else {
            show();
            mDirectionListener.onScrollUp();
        }
    }
}
