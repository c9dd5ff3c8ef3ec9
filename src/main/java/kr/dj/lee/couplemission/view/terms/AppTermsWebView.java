/*
 * WebView that keeps its touches from its parents. Every touch event first asks the ancestors not
 * to intercept, so a drag inside the page scrolls the page instead of being taken by an enclosing
 * scroll container. The constructors only pass their arguments to WebView's.
 */
package kr.dj.lee.couplemission.view.terms;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class AppTermsWebView extends WebView {
    public AppTermsWebView(Context context) {
        super(context);
    }

    public AppTermsWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppTermsWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Deprecated
    public AppTermsWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
    }

    public AppTermsWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Called on every event, not only on touch down, so the request is made again throughout
        // each gesture.
        requestDisallowInterceptTouchEvent(true);
        return super.onTouchEvent(ev);
    }
}
