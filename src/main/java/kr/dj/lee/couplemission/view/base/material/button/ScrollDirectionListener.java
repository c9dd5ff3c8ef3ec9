package kr.dj.lee.couplemission.view.base.material.button;

/**
 * Told by FloatingActionButton which way its attached list scrolls.
 */
public interface ScrollDirectionListener {
    void onScrollDown();

    void onScrollUp();
}
