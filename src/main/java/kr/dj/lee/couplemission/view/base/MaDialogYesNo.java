/*
 * Builds a full-width yes/no dialog from the dialog_yesno layout. It fills in the title and either
 * a text message or an icon with a caption, then labels or hides the two buttons. Both buttons
 * share one ripple listener, which tells the callback which button was tapped and then dismisses
 * the dialog. When the dialog is first created, its window gets a transparent background and a 70%
 * dim behind it.
 */
package kr.dj.lee.couplemission.view.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.andexert.library.RippleView;

import kr.dj.lee.couplemission.R;
import kr.dj.lee.couplemission.utils.CommonUtil;

public class MaDialogYesNo extends Dialog {
    private RippleView mBtnYes;
    private RippleView mBtnNo;

    private MaDialogYesNoCallback mClickListener = null;
    /**
     * Receives the completion event from either RippleView and matches the view by identity
     * against the two stored buttons. A null callback is skipped, and the dialog is dismissed for
     * either button.
     */
    private RippleView.OnRippleCompleteListener mRippleClickListener = new RippleView.OnRippleCompleteListener() {
        @Override
        public void onComplete(RippleView rippleView) {
            if (rippleView == mBtnNo) {
                if (null != mClickListener) {
                    mClickListener.onSelectNo();
                }
            } else if (rippleView == mBtnYes) {
                if (null != mClickListener) {
                    mClickListener.onSelectYes();
                }
            }

            dismiss();
        }
    };

    /**
     * Text-message variant: shows the message and hides both image views. An empty or null yesWord
     * hides the yes label, and an empty or null noWord hides the whole no button.
     */
    public MaDialogYesNo(Context context, String title, String message, String yesWord, String noWord, MaDialogYesNoCallback callback) {
        super(context);
        // Must come before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_yesno);

        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Applies the app font to every view under the content root, so it has to run after
        // setContentView has inflated the layout.
        ViewGroup rootView = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
        CommonUtil.setGlobalFont(context, rootView);

        ((TextView) findViewById(R.id.titleTextView)).setText(title);
        ((TextView) findViewById(R.id.messageTextView)).setText(message);
        findViewById(R.id.contentImageView).setVisibility(View.GONE);
        findViewById(R.id.contentImageTextView).setVisibility(View.GONE);

        mBtnYes = (RippleView) findViewById(R.id.yesButton_view);
        mBtnYes.setOnRippleCompleteListener(mRippleClickListener);

        mBtnNo = (RippleView) findViewById(R.id.noButton_view);
        mBtnNo.setOnRippleCompleteListener(mRippleClickListener);

        TextView yesTextView = (TextView) findViewById(R.id.yesButton);
        TextView noTextView = (TextView) findViewById(R.id.noButton);

        // For yes, only the label's visibility changes. For no, the enclosing RippleView is shown
        // or hidden, which removes the whole tappable area.
        if (!TextUtils.isEmpty(yesWord)) {
            yesTextView.setText(yesWord);
            yesTextView.setVisibility(View.VISIBLE);
        } else {
            yesTextView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(noWord)) {
            noTextView.setText(noWord);
            ((RippleView) noTextView.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((RippleView) noTextView.getParent()).setVisibility(View.GONE);
        }

        // The callback may be null; the ripple listener then only dismisses.
        mClickListener = callback;
    }

    /**
     * Icon variant: hides the message text, sets iconId as the image background and puts textIcon
     * in the caption view. Button labels and visibility are handled the same way as in the text
     * variant.
     */
    public MaDialogYesNo(Context context, String title, int iconId, String textIcon, String yesWord, String noWord, MaDialogYesNoCallback callback) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_yesno);

        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        ViewGroup rootView = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
        CommonUtil.setGlobalFont(context, rootView);

        ((TextView) findViewById(R.id.titleTextView)).setText(title);
        findViewById(R.id.messageTextView).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.contentImageView)).setBackgroundResource(iconId);
        ((TextView) findViewById(R.id.contentImageTextView)).setText(textIcon);

        mBtnYes = (RippleView) findViewById(R.id.yesButton_view);
        mBtnYes.setOnRippleCompleteListener(mRippleClickListener);

        mBtnNo = (RippleView) findViewById(R.id.noButton_view);
        mBtnNo.setOnRippleCompleteListener(mRippleClickListener);

        TextView yesTextView = (TextView) findViewById(R.id.yesButton);
        TextView noTextView = (TextView) findViewById(R.id.noButton);

        if (!TextUtils.isEmpty(yesWord)) {
            yesTextView.setText(yesWord);
            yesTextView.setVisibility(View.VISIBLE);
        } else {
            yesTextView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(noWord)) {
            noTextView.setText(noWord);
            ((RippleView) noTextView.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((RippleView) noTextView.getParent()).setVisibility(View.GONE);
        }

        mClickListener = callback;
    }

    /**
     * Creates a bare dialog with no content view, buttons or callback, so mBtnYes and mBtnNo stay
     * null.
     */
    public MaDialogYesNo(Context context) {
        super(context);
    }

    /**
     * Runs when the dialog is first created, after a constructor has already set the content view.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        WindowManager.LayoutParams lp = window.getAttributes();
        // ORs the dim flag into the existing flags so that other flags on the window are kept; a
        // dimAmount of 0.7 darkens what lies behind by 70%.
        lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = 0.7f;
        window.setAttributes(lp);
    }
}
