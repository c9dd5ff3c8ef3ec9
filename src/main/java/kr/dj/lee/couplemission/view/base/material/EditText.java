/*
 * Adds no behaviour to AppCompatEditText; the three constructors pass straight through, so the
 * view works from code and from layout XML, which uses the two-argument form.
 */
package kr.dj.lee.couplemission.view.base.material;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The app's text field in layouts.
 */
public class EditText extends AppCompatEditText {

    public EditText(Context context) {
        super(context);
    }

    public EditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
