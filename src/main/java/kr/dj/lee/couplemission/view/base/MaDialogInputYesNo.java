/*
 * Shows a dialog with a title, one text field and yes/no buttons, and passes the typed text to a
 * MaDialogInputYesNoCallback. All views are wired in the full constructor; onCreate only dims the
 * screen and clears the window background. The keyboard's done action and the yes button both send
 * the current text to onSelectYes and dismiss. The no button calls onSelectNo, and both button
 * paths hide the soft keyboard first.
 */
package kr.dj.lee.couplemission.view.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.andexert.library.RippleView;

import kr.dj.lee.couplemission.R;
import kr.dj.lee.couplemission.utils.CommonUtil;
import kr.dj.lee.couplemission.view.base.material.EditText;

public class MaDialogInputYesNo extends Dialog {

    private  EditText   inputMessageEditView = null;
    private RippleView mBtnNo;
    private RippleView mBtnYes;

    /**
     * Fetched in the constructor and used only to hide the keyboard before a button result is
     * sent.
     */
    private InputMethodManager mInputMethodManager;

    public MaDialogInputYesNo(Context context) {
        super(context);
    }

    /**
     * listener is called without a null check, so it must be set. An empty yesName or noName
     * leaves the layout's default button label.
     */
    public MaDialogInputYesNo(Context context, String title, String hint, String text, String yesName, String noName, MaDialogInputYesNoCallback listener) {
        super(context);
        mInputMethodManager = (InputMethodManager)context.getSystemService( Context.INPUT_METHOD_SERVICE );
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_input_yesno);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        ViewGroup root = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
        CommonUtil.setGlobalFont(context, root);

        TextView titleView = (TextView)findViewById(R.id.title_text_view);
        titleView.setText(title);

        inputMessageEditView = (EditText) findViewById(R.id.messageEditText);

        inputMessageEditView.setHint(hint);
        // Moves the cursor after the last prefilled character so typing continues the given text.
        if ( !TextUtils.isEmpty(text) ) {
            inputMessageEditView.setText(text);
            inputMessageEditView.setSelection(text.length());
        }
        inputMessageEditView.setOnEditorActionListener( new TextView.OnEditorActionListener(){
            @Override
            public boolean onEditorAction( TextView v, int actionId, KeyEvent event ) {
                // Only IME_ACTION_DONE submits; returning true marks every editor action as
                // handled, so the other actions do nothing.
                switch(actionId) {
                    case EditorInfo.IME_ACTION_DONE:
                        mClickListener.onSelectYes(inputMessageEditView.getText().toString());
                        dismiss();
                        break;
                }
                return true;
            }
        });

        mBtnNo = (RippleView) findViewById(R.id.noButton_view);
        mBtnYes = (RippleView) findViewById(R.id.yesButton_view);

        // mRippleClickListener is already non-null here, because field initializers run before the
        // constructor body.
        mBtnNo.setOnRippleCompleteListener(mRippleClickListener);
        mBtnYes.setOnRippleCompleteListener(mRippleClickListener);

        TextView yesButtonText = (TextView)findViewById(R.id.yesButton);
        TextView noButtonText = (TextView)findViewById(R.id.noButton);

        if ( !TextUtils.isEmpty(yesName) ) {
            yesButtonText.setText(yesName);
        }
        if ( !TextUtils.isEmpty(noName) ) {
            noButtonText.setText(noName);
        }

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
            // Hides the keyboard through the field's window token before either button's result is
            // sent and the dialog closes.
            if ( mInputMethodManager != null )
                mInputMethodManager.hideSoftInputFromWindow(inputMessageEditView.getWindowToken(), 0);

            if ( view == mBtnNo ) {
                mClickListener.onSelectNo();
                dismiss();
            }
            else if ( view == mBtnYes ) {
                mClickListener.onSelectYes(inputMessageEditView.getText().toString());
                dismiss();
            }
        }
    };

    /**
     * Returns the field's current text, the same value the yes paths send.
     */
    public  String  getInputMessage() { return inputMessageEditView.getText().toString(); }
}
