/*
 * Shows a dialog with two selectable rows and yes/no buttons, and reports the chosen row through
 * MaDialogInputYesNoCallback. Each row takes its text and icon from genderTextArr and
 * genderImageArr at position 0 or 1. Tapping a row only calls updateSelectedView, which marks that
 * row selected, shows its check image and records its position in checkIdx. Nothing is sent until
 * yes, which passes checkIdx as a string, or no, which calls onSelectNo; both buttons dismiss.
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

public class MaDialogPrivate extends Dialog{

    private  RippleView    mViewLayout;
    private TextView mContentTextView;
    private ImageView mImageView;
    private ImageView mCheckImageView;

    private RippleView    mViewLayout2;
    private TextView mContentTextView2;
    private ImageView mImageView2;
    private ImageView mCheckImageView2;

    private RippleView mBtnYes;
    private RippleView mBtnNo;

    /**
     * Position 0 labels and decorates the first row and position 1 the second; this order must
     * match the indexes that updateSelectedView and the yes result use.
     */
    private int[] genderTextArr = new int[]{R.string.set_profile_gender_male, R.string.set_profile_gender_female};
    private int[] genderImageArr = new int[]{R.drawable.icon_popup_male_selector, R.drawable.icon_popup_female_selector};

    public MaDialogPrivate(Context context) {
        super(context);
    }

    /**
     * Index of the selected row: 0 or 1, or -1 when none is selected. Only the initializer and
     * updateSelectedView write it.
     */
    int checkIdx = 0;
    /**
     * check chooses the initially selected row, and any value other than 0 or 1 starts with none
     * selected. listener is called without a null check, so it must be set.
     */
    public MaDialogPrivate(Context context, String title, String yesName, String noName, int check, MaDialogInputYesNoCallback listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_private);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        ViewGroup root = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
        CommonUtil.setGlobalFont(context, root);

        TextView titleView = (TextView)findViewById(R.id.title_text_view);
        titleView.setText(title);

        mViewLayout = (RippleView) findViewById(R.id.private_layout);
        mViewLayout.setOnRippleCompleteListener(mRippleClickListener);

        mContentTextView = (TextView)findViewById(R.id.content_text_view);
        mContentTextView.setText(getContext().getResources().getString(genderTextArr[0]));
        mImageView = (ImageView)findViewById(R.id.image_view);
        mImageView.setBackgroundResource(genderImageArr[0]);
        mCheckImageView = (ImageView)findViewById(R.id.check_image_view);

        mViewLayout2 = (RippleView) findViewById(R.id.share_layout);
        mViewLayout2.setOnRippleCompleteListener(mRippleClickListener);

        mContentTextView2 = (TextView)findViewById(R.id.content_text_view2);
        mContentTextView2.setText(getContext().getResources().getString(genderTextArr[1]));
        mImageView2 = (ImageView)findViewById(R.id.image_view2);
        mImageView2.setBackgroundResource(genderImageArr[1]);
        mCheckImageView2 = (ImageView)findViewById(R.id.check_image_view2);

        // Both rows' views must be looked up before this call, because it updates all of them.
        updateSelectedView(check);

        mBtnYes = (RippleView) findViewById(R.id.yesButton_view);
        mBtnYes.setOnRippleCompleteListener(mRippleClickListener);
        mBtnNo = (RippleView) findViewById(R.id.noButton_view);
        mBtnNo.setOnRippleCompleteListener(mRippleClickListener);

        TextView yesButtonText = (TextView)findViewById(R.id.yesButton);
        TextView noButtonText = (TextView)findViewById(R.id.noButton);

        if ( !TextUtils.isEmpty(yesName) ) {
            yesButtonText.setText(yesName);
        }
        if ( !TextUtils.isEmpty(noName) ) {
            noButtonText.setText(noName);
        }

        // The mClickListener = null initializer runs before this constructor body, so the listener
        // stored here stays.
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
            // Tapping a row changes the selection but keeps the dialog open.
            if ( view == mViewLayout ) {
                updateSelectedView(0);
            }
            else if ( view == mViewLayout2 ) {
                updateSelectedView(1);
            }
            else if ( view == mBtnNo ) {
                mClickListener.onSelectNo();
                dismiss();
            }
            else if ( view == mBtnYes ) {
                // Sends "0", "1" or "-1". For example, a dialog built with check 2 where yes is
                // tapped before choosing a row sends "-1".
                mClickListener.onSelectYes(String.valueOf(checkIdx));
                dismiss();
            }
        }
    };

    /**
     * Sets the selected state of the text and image in both rows together, so exactly one row or
     * none looks chosen; the selector drawables and check images follow this state.
     */
    private void updateSelectedView( int index){
        if ( index == 0 ) {
            mContentTextView.setSelected(true);
            mContentTextView2.setSelected(false);
            mImageView.setSelected(true);
            mImageView2.setSelected(false);
            mCheckImageView.setVisibility(View.VISIBLE);
            mCheckImageView2.setVisibility(View.GONE);
            checkIdx = 0;
        }else if ( index == 1 ){
            mContentTextView.setSelected(false);
            mContentTextView2.setSelected(true);
            mImageView.setSelected(false);
            mImageView2.setSelected(true);
            mCheckImageView.setVisibility(View.GONE);
            mCheckImageView2.setVisibility(View.VISIBLE);
            checkIdx = 1;
        }else{
            mContentTextView.setSelected(false);
            mContentTextView2.setSelected(false);
            mImageView.setSelected(false);
            mImageView2.setSelected(false);
            mCheckImageView.setVisibility(View.GONE);
            mCheckImageView2.setVisibility(View.GONE);
            checkIdx = -1;
        }
    }
}
