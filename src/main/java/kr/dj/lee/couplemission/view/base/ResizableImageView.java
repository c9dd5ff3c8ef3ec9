/*
 * Measures an image view so that its height follows the parent's height spec and its width keeps
 * the drawable's aspect ratio.
 */
package kr.dj.lee.couplemission.view.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class ResizableImageView extends ImageView {

    public ResizableImageView(Context context) {
        super(context);
    }

    public ResizableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();

        if (null != d) {
            int height = View.MeasureSpec.getSize(heightMeasureSpec);
            // The width is rounded up: a height of 100 with a 40x30 drawable gives ceil(133.33) =
            // 134.
            int width = (int) Math.ceil((float) height * d.getIntrinsicWidth() / d.getIntrinsicHeight());
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

}
