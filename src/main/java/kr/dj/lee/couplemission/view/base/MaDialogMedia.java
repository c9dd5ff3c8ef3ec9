/*
 * Shows a three-cell choice dialog and reports the tapped cell through MaDialogInputYesNoCallback:
 * the first cell sends "0", the second sends "1", and the no cell calls onSelectNo. Views and
 * listeners are wired in the constructor, while onCreate only dims the screen and clears the
 * window background. A ripple completing on any of the three cells dismisses the dialog.
 */
package kr.dj.lee.couplemission.view.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.andexert.library.RippleView;

import kr.dj.lee.couplemission.R;
import kr.dj.lee.couplemission.utils.CommonUtil;

public class MaDialogMedia extends Dialog {

    private RippleView mBtnFirst;
    private RippleView mBtnSecond;
    private RippleView mBtnNo;

    public MaDialogMedia(Context context) {
        super(context);
    }

    /**
     * listener may be null; the result is then dropped, but the dialog still closes.
     */
    public MaDialogMedia(Context context, MaDialogInputYesNoCallback listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_media);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        ViewGroup root = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
        CommonUtil.setGlobalFont(context, root);

        mBtnFirst = (RippleView)findViewById(R.id.first_cell);
        mBtnFirst.setOnRippleCompleteListener(mRippleClickListener);
        mBtnSecond = (RippleView)findViewById(R.id.second_cell);
        mBtnSecond.setOnRippleCompleteListener(mRippleClickListener);
        mBtnNo = (RippleView)findViewById(R.id.noButton_view);
        mBtnNo.setOnRippleCompleteListener(mRippleClickListener);

        mClickListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams params = window.getAttributes();
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = 0.7f;
        window.setAttributes(params);
    }

    private MaDialogInputYesNoCallback mClickListener = null;
    private RippleView.OnRippleCompleteListener mRippleClickListener = new RippleView.OnRippleCompleteListener() {
        @Override
        public void onComplete(RippleView view) {
            // Results are cell positions as strings, not the cell labels.
            if ( view == mBtnFirst ) {
                if ( mClickListener != null )
                    mClickListener.onSelectYes("0");
            }
            else if ( view == mBtnSecond ) {
                if ( mClickListener != null )
                    mClickListener.onSelectYes("1");
            }
            else if ( view == mBtnNo ) {
                if ( mClickListener != null )
                    mClickListener.onSelectNo();
            }

            // This runs after every branch, so any completed ripple closes the dialog, with or
            // without a listener.
            dismiss();
        }
    };

}
