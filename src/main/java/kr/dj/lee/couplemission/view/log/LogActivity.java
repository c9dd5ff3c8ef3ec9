/*
 * Creates a new memo for a D-day or edits an existing one. onCreate needs intent extras with
 * EVENT_ID and finishes at once without them. An optional serialized DdayLog under MENO_CONTENT
 * switches to edit mode, filling in its text and date. A popup date picker keeps
 * mSelectedDateString, the title, the "since" label and the day count in step. Saving reads the
 * date back from the title text, writes the entry through FirebaseManager, pushes a notice to the
 * partner, returns RESULT_OK and finishes without waiting for the write.
 */
package kr.dj.lee.couplemission.view.log;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DatabaseReference;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;

import kr.dj.lee.couplemission.R;
import kr.dj.lee.couplemission.define.DdayDefine;
import kr.dj.lee.couplemission.firebase.FirebaseManager;
import kr.dj.lee.couplemission.firebase.Scheme.Dday;
import kr.dj.lee.couplemission.firebase.Scheme.DdayLog;
import kr.dj.lee.couplemission.utils.CommonUtil;
import kr.dj.lee.couplemission.utils.CompareDate;
import kr.dj.lee.couplemission.utils.PushManager;
import kr.dj.lee.couplemission.view.base.BaseActivity;
import kr.dj.lee.couplemission.view.base.MaDialogDatePickerYesNoCallback;
import kr.dj.lee.couplemission.view.base.MaPopupWindowLogDatePickerYesNo;

public class LogActivity extends BaseActivity implements View.OnFocusChangeListener, View.OnClickListener {

    private ImageView mBackgroundImageView;
    private TextView mTitleTextView;
    private ImageView mTitlePopupNavImageview;
    private TextView mSinceTextView;
    private TextView mDateCountTextView;
    private EditText mLogContentEditText;
    private TextView mDateTextView;
    /**
     * Kept in the undotted form that CompareDate.addDot formats for display. It starts as today,
     * or as the edited entry's date.
     */
    private String mSelectedDateString = null;
    /**
     * Non-null only while the popup exists. The dismiss listener clears it, so the next open
     * builds a new picker seeded with the current mSelectedDateString.
     */
    private MaPopupWindowLogDatePickerYesNo mMaPopupWindowLogDatePickerYesNo;
    private Dday mEventContent;
    private DdayLog mMemoContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log);

        if (getIntent().getExtras() != null) {
            mEventContent = FirebaseManager.getDday(getIntent().getStringExtra("EVENT_ID"));
        } else {
            finish();
            return;
        }
        //로그 상세 정보 가져오기, 수정시 사용
        mMemoContent = (DdayLog) getIntent().getSerializableExtra("MENO_CONTENT");

        mTitleTextView = (TextView) findViewById(R.id.title_text_view);
        mTitlePopupNavImageview = (ImageView) findViewById(R.id.title_popup_nav_imageview);
        mTitlePopupNavImageview.setBackgroundResource(R.drawable.icon_act_title_open);

        mBackgroundImageView = (ImageView) findViewById(R.id.background_image_view);
        // The placeholder is the first configured color. nextInt(3) picks one of the first three
        // offline images at random.
        ImageLoader.getInstance().displayImage(mEventContent.getImagePath()
                , mBackgroundImageView, CommonUtil.getDisplayImageOptions(
                        new ColorDrawable(DdayDefine.PlaceHolderColor[0])
                        , DdayDefine.OfflineImage[new Random().nextInt(3)]));
        mDateTextView = (TextView) findViewById(R.id.date_text_view);
        mDateTextView.setText(CompareDate.addDot(mEventContent.getDateString()));
        mSinceTextView = (TextView) findViewById(R.id.since_text_view);
        mDateCountTextView = (TextView) findViewById(R.id.date_count_text_view);

        mLogContentEditText = (EditText) findViewById(R.id.log_content_edit_text);
        mLogContentEditText.setOnFocusChangeListener(this);

        findViewById(R.id.date_layout).setOnClickListener(this);
        findViewById(R.id.close_imageview).setOnClickListener(this);
        findViewById(R.id.menu_button_text_view).setOnClickListener(this);

        //디폴트 날짜 선택
        mSelectedDateString = CompareDate.DefaultdateFormatString(new Date());
        if (mMemoContent != null) {
            mSelectedDateString = mMemoContent.getDateString();
            mTitleTextView.setText(CompareDate.addDot(mSelectedDateString));
            mLogContentEditText.setText(mMemoContent.getText());
            mLogContentEditText.setSelection(mLogContentEditText.length());
        } else {
            mTitleTextView.setText(CompareDate.addDot(CompareDate.DefaultdateFormatString(new Date())));
        }

        // "when" fills the since label and "days" the counter, the same keys the date picker
        // callback updates.
        Map<String, String> strMap = CompareDate.getDiffDayString(getBaseContext(), mSelectedDateString
                , mEventContent.getDateString(), mEventContent.isStartFromZero());
        mSinceTextView.setText(strMap.get("when"));
        mDateCountTextView.setText(strMap.get("days"));
    }

    @Override
    public void onFocusChange(View view, boolean isFocused) {
        switch (view.getId()) {
            case R.id.log_content_edit_text: {
                // The keyboard is hidden only when the editor loses focus.
                if (!isFocused) {
                    hideInputMethod(view.getWindowToken());
                }
                break;
            }
            default: {
            }
        }
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.date_layout: {
                // The keyboard is hidden first, and the popup is posted 100 ms later so it opens
                // after the keyboard starts closing.
                hideInputMethod(view.getWindowToken());
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showDatePopupWindow(view);
                    }
                }, 100);
                break;
            }
            case R.id.close_imageview: {
                finish();
                break;
            }
            case R.id.menu_button_text_view: {
                checkLog();
                break;
            }
            default: {
                break;
            }
        }
    }

    private void checkLog() {
        if (TextUtils.isEmpty(mLogContentEditText.getText().toString().trim())) {
            Toast.makeText(LogActivity.this, getResources().getString(R.string.add_memo_empty), Toast.LENGTH_SHORT).show();
        } else {
            sendLog();
        }
    }

    private void sendLog() {
        // The date saved comes from the title text with every dot removed, not from
        // mSelectedDateString. Both are updated together when a date is picked.
        String dateString = mTitleTextView.getText().toString().replace(".", "");
        // In edit mode the deserialized intent object is changed and written. Otherwise a new
        // DdayLog is created.
        DdayLog log = mMemoContent;
        if (log == null) {
            log = new DdayLog();
        }
        log.setText(mLogContentEditText.getText().toString());
        log.setDateString(dateString);
        // The author is set to this device's UUID on every save, edits included.
        log.setAuthor(FirebaseManager.getDeviceUUID());
        // Both callbacks are empty: the listener only yields the reference and is removed after
        // the write call. The result is set and the screen finished without waiting for the write.
        FirebaseManager.OnLogListener logListener = new FirebaseManager.OnLogListener() {
            @Override
            public void onUpdated(List<DdayLog> list) {

            }

            @Override
            public void onFailure() {

            }
        };
        // The listener is registered only to get the reference. The entry is written, and the
        // listener is removed right after.
        DatabaseReference ddayLogFirebaseRef = FirebaseManager.getDdayLog(mEventContent, logListener);
        FirebaseManager.setDdayLog(ddayLogFirebaseRef, log);
        FirebaseManager.removeDdayLogListener(ddayLogFirebaseRef, logListener);
        // Called on every save, so it relies on FirebaseManager.getPartnerUser() returning a user.
        // The push carries a message key and the event id.
        PushManager.sendMessage(getBaseContext(), "push_msg_new_memo", mEventContent.getId(), FirebaseManager.getPartnerUser().getOnesignalPushId());
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without inflating anything leaves the options menu empty. The home button
        // is handled in onOptionsItemSelected.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void showDatePopupWindow(View v) {
        int width = getResources().getDimensionPixelSize(R.dimen.popupwindow_width_296dp);
        int height = getResources().getDimensionPixelSize(R.dimen.popupwindow_height_368dp);
        // The picker is built only when none is open, using the event date and the current
        // selection.
        if (mMaPopupWindowLogDatePickerYesNo == null) {
            mMaPopupWindowLogDatePickerYesNo = MaPopupWindowLogDatePickerYesNo.init(this, width, height, true
                    , mEventContent.getDateString(), mSelectedDateString, mEventContent.isStartFromZero(), new MaDialogDatePickerYesNoCallback() {
                        @Override
                        public void onSelectYes(boolean isStart0, String selectedDate) {

                            // A confirmed date updates the stored selection, the dotted title and
                            // both labels, the same way onCreate fills them.
                            Map<String, String> strMap = CompareDate.getDiffDayString(getBaseContext(), selectedDate
                                    , mEventContent.getDateString(), mEventContent.isStartFromZero());
                            mSelectedDateString = selectedDate;
                            mTitleTextView.setText(CompareDate.addDot(selectedDate));
                            mDateCountTextView.setText(strMap.get("days"));
                            mSinceTextView.setText(strMap.get("when"));
                        }

                        @Override
                        public void onSelectNo() {
                        }
                    });
            mMaPopupWindowLogDatePickerYesNo.setOutsideTouchable(true);
            // Set with outside-touchable so a tap outside the window dismisses it.
            mMaPopupWindowLogDatePickerYesNo.setBackgroundDrawable(new BitmapDrawable());
            mMaPopupWindowLogDatePickerYesNo.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Dropping the reference lets the next date_layout tap build a fresh picker,
                    // and the title arrow goes back to its open icon.
                    mMaPopupWindowLogDatePickerYesNo = null;
                    if (mTitlePopupNavImageview != null) {
                        mTitlePopupNavImageview.setBackgroundResource(R.drawable.icon_act_title_open);
                    }
                }
            });
        }
        FrameLayout container = (FrameLayout) findViewById(R.id.titleContainer);
        int containerWidth = container.getWidth();
        // Centers the popup under the title container. With a 1080 px container and an 888 px
        // popup, the x offset is (1080 - 888) / 2 = 96.
        mMaPopupWindowLogDatePickerYesNo.showAsDropDown(container, (containerWidth - width) / 2, 0);
        if (mTitlePopupNavImageview != null) {
            // The arrow shows the close icon while the popup is open. onDismiss switches it back.
            mTitlePopupNavImageview.setBackgroundResource(R.drawable.icon_act_title_close);
        }
    }
}
