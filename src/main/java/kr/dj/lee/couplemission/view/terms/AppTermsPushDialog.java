/*
 * Dialog asking for push-notification consent, with an optional night-push checkbox, that reports
 * the outcome through OnDialogClickListener. The constructor stores the starting night-push state
 * and the callback. onCreate, run when the dialog is first shown, builds the views from them, and
 * either button then reports and dismisses.
 */
package kr.dj.lee.couplemission.view.terms;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatDialog;

import kr.dj.lee.couplemission.R;

public class AppTermsPushDialog extends AppCompatDialog implements View.OnClickListener {
    /**
     * Starting night-push state from the constructor; it is read only in onCreate, and after that
     * the checkbox holds the live value.
     */
    private boolean isChecked;
    private CheckBox nighPushCheckBox;
    private OnDialogClickListener onDialogClickListener;

    public AppTermsPushDialog(Context context, boolean isNightPush, OnDialogClickListener onDialogClickListener) {
        super(context);
        this.isChecked = isNightPush;
        this.onDialogClickListener = onDialogClickListener;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_app_terms_push);

        nighPushCheckBox = (CheckBox)findViewById(R.id.nighPushCheckBox);
        nighPushCheckBox.setChecked(isChecked);
        // When night push is already on, the box is hidden but stays checked, so both buttons
        // still report true for it.
        nighPushCheckBox.setVisibility(isChecked ? View.GONE : View.VISIBLE);
        findViewById(R.id.negativeButton).setOnClickListener(this);
        findViewById(R.id.positiveButton).setOnClickListener(this);
    }


    @Override public void onClick(View v) {
        switch(v.getId()) {
        // Both buttons pass the checkbox state and differ only in isAgree, false here and true for
        // the positive button. The callback is optional, and the dialog dismisses either way.
        case R.id.negativeButton:
            if(null != onDialogClickListener) {
                onDialogClickListener.onClick(this, nighPushCheckBox.isChecked(), false);
            }
            dismiss();
            break;
        case R.id.positiveButton:
            if(null != onDialogClickListener) {
                onDialogClickListener.onClick(this, nighPushCheckBox.isChecked(), true);
            }
            dismiss();
            break;
        }
    }


    public interface OnDialogClickListener {
        public void onClick(AppTermsPushDialog dialog, boolean isNightPush, boolean isAgree);
    }
}
