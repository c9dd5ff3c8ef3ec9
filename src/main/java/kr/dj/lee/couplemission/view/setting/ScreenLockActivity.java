/*
 * A four-position PIN pad with two modes chosen by the "MODE" extra. In MODE_INIT the PIN is
 * entered into mPasswordArray, then after a 200 ms delay mPasswordConfirmArray is created and the
 * PIN is entered again; a match stores the PIN and sets the APPLICATION_LOCK flag to "Y" through
 * DdayPreference. In MODE_SHOW one entry is compared with the stored PIN, and both back and cancel
 * send the user to the home screen instead of closing the lock. Each key's tag is either a string
 * appended to the PIN, "cancel" or "backspace", and updatePasswordCountView lights one indicator
 * per entered key.
 */
package kr.dj.lee.couplemission.view.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import kr.dj.lee.couplemission.R;
import kr.dj.lee.couplemission.utils.DdayPreference;
import kr.dj.lee.couplemission.view.base.BaseActivity;
import kr.dj.lee.couplemission.view.base.MaDialogYesNoCallback;

/**
 * 어플리케이션 화면 잠금 패드
 * 비밀번호 신청 / 비밀번화 확인 / 확인 후 종료
 */
public class ScreenLockActivity extends BaseActivity implements View.OnClickListener {

    public static final String MODE_INIT = "MODE_INIT";     // 비밀번호 초기화
    public static final String MODE_SHOW = "MODE_SHOW";     // 비밀번호 확인하기
    private static final String TAG = "ScreenLockManager";
    /**
     * Used when the intent carries extras but no "MODE" value.
     */
    private String mManagerMode = MODE_SHOW;

    private TextView mTitleTextView;
    /**
     * One indicator per PIN position; because entry is capped at four, updatePasswordCountView
     * never indexes past the last one.
     */
    private ImageView[] mInputCountImageView = new ImageView[4];
    private TextView[] mInputTextView = new TextView[12];
    private MaDialogYesNoCallback mMaDialogYesNoCallback;

    /**
     * The first entry in MODE_INIT and the only entry in MODE_SHOW.
     */
    private ArrayList<String> mPasswordArray = new ArrayList<>();
    /**
     * Null means the confirm step has not started; only the delayed runnable after the fourth
     * digit in MODE_INIT creates it.
     */
    private ArrayList<String> mPasswordConfirmArray = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getExtras() is null for an intent without extras, so the screen must be started with at
        // least one extra, as ScreenLockManager does.
        mManagerMode = getIntent().getExtras().getString("MODE", MODE_SHOW);
        setContentView(R.layout.activity_screen_lock);

        mTitleTextView = (TextView) findViewById(R.id.screen_lock_password_title_textview);

        for (int i = 0; i < mInputCountImageView.length; i++) {
            // Indicator ids are resolved by name with suffixes 0 to 3, so the layout ids must keep
            // exactly these names.
            mInputCountImageView[i] = (ImageView) findViewById(getResources().getIdentifier("screen_lock_password_count_imageview_" + i, "id", getPackageName()));
        }

        for (int i = 0; i < mInputTextView.length; i++) {
            // Keys are resolved the same way with suffixes 0 to 11, and each one routes to
            // onClick.
            mInputTextView[i] = (TextView) findViewById(getResources().getIdentifier("screen_lock_password_input_textview_" + i, "id", getPackageName()));
            mInputTextView[i].setOnClickListener(this);
        }

        // In MODE_SHOW key 9 is hidden and its listener cleared, so it cannot fire in this mode.
        if (mManagerMode.equals(MODE_SHOW)) {
            findViewById(R.id.screen_lock_password_input_textview_9).setVisibility(View.INVISIBLE);
            findViewById(R.id.screen_lock_password_input_textview_9).setOnClickListener(null);
        }
        mPasswordArray.clear();
        mPasswordConfirmArray = null;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.screen_lock_password_input_textview_0:
            case R.id.screen_lock_password_input_textview_1:
            case R.id.screen_lock_password_input_textview_2:
            case R.id.screen_lock_password_input_textview_3:
            case R.id.screen_lock_password_input_textview_4:
            case R.id.screen_lock_password_input_textview_5:
            case R.id.screen_lock_password_input_textview_6:
            case R.id.screen_lock_password_input_textview_7:
            case R.id.screen_lock_password_input_textview_8:
            case R.id.screen_lock_password_input_textview_9:
            case R.id.screen_lock_password_input_textview_10:
            case R.id.screen_lock_password_input_textview_11:
                // Every key must carry a String tag, since the comparisons below call equals on
                // it.
                final String tag = (String) view.getTag();
                if (mManagerMode.equals(MODE_INIT)) {
                    if (tag.equals("cancel")) {
                        finish();
                    } else if (tag.equals("backspace")) {
                        // Once the first entry is full, backspace only edits the confirm entry and
                        // does nothing when that entry is empty, so the first PIN cannot be
                        // reopened. During the 200 ms gap the confirm list is still null and
                        // backspace is ignored.
                        if (mPasswordArray.size() == 4) {
                            if (mPasswordConfirmArray != null && mPasswordConfirmArray.size() != 0) {
                                if (mPasswordConfirmArray.size() == 1) {
                                    mPasswordConfirmArray.clear();
                                } else {
                                    mPasswordConfirmArray.remove(mPasswordConfirmArray.size() - 1);
                                }
                                updatePasswordCountView(mPasswordConfirmArray);
                            }
                        } else if (mPasswordArray.size() != 0) {
                            if (mPasswordArray.size() == 1) {
                                mPasswordArray.clear();
                            } else {
                                mPasswordArray.remove(mPasswordArray.size() - 1);
                            }
                            updatePasswordCountView(mPasswordArray);
                        }
                    } else if (mPasswordArray.size() < 4) {
                        mPasswordArray.add(tag);
                        updatePasswordCountView(mPasswordArray);
                        if (mPasswordArray.size() == 4) {
                            if (mPasswordConfirmArray == null) {
                                // The delay lets the fourth indicator show as filled before the
                                // title changes and all indicators clear for the confirm entry.
                                // Keys pressed during the gap match no branch, because the first
                                // entry is full and the confirm list is still null, so they are
                                // dropped.
                                mTitleTextView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mTitleTextView.setText(getString(R.string.lock_check));
                                        mPasswordConfirmArray = new ArrayList<>();
                                        updatePasswordCountView(mPasswordConfirmArray);
                                    }
                                }, 200);
                            }
                        }
                    } else if (mPasswordConfirmArray != null && mPasswordConfirmArray.size() < 4) {
                        mPasswordConfirmArray.add(tag);
                        updatePasswordCountView(mPasswordConfirmArray);
                        if (mPasswordConfirmArray.size() == 4) {
                            // Both lists are joined into strings after 200 ms. For example, "1234"
                            // and "1243" do not match, so a toast is shown and only the confirm
                            // entry is cleared for another try.
                            mTitleTextView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    String password = "";
                                    String confirmPassword = "";

                                    for (String digit : mPasswordArray) {
                                        password += digit;
                                    }

                                    for (String digit : mPasswordConfirmArray) {
                                        confirmPassword += digit;
                                    }

                                    if (password.equals(confirmPassword)) {
                                        // Writes the keys that ScreenLockManager.show and
                                        // SettingFragment read, then closes the screen.
                                        DdayPreference.setPreferences(ScreenLockActivity.this, "APPLICATION_LOCK_PASSWORD", password);
                                        DdayPreference.setPreferences(ScreenLockActivity.this, "APPLICATION_LOCK", "Y");
                                        finish();
                                    } else {
                                        passwordCheckFailPopup();
                                    }
                                }
                            }, 200);
                        }
                    }
                } else {
                    // Acts like the home button, so this screen stays on the stack and the lock is
                    // still shown on return.
                    if (tag.equals("cancel")) {
                        // 홈버튼을 누른것처럼 앱 종료시키지 않고 동작
                        Intent i = new Intent();
                        i.setAction(Intent.ACTION_MAIN);
                        i.addCategory(Intent.CATEGORY_HOME);
                        startActivity(i);
                    } else if (tag.equals("backspace")) {
                        // In MODE_SHOW backspace has only one entry to edit.
                        if (mPasswordArray.size() != 0) {
                            if (mPasswordArray.size() == 1) {
                                mPasswordArray.clear();
                            } else {
                                mPasswordArray.remove(mPasswordArray.size() - 1);
                            }
                            updatePasswordCountView(mPasswordArray);
                        }
                    } else if (mPasswordArray.size() < 4) {
                        mPasswordArray.add(tag);
                        updatePasswordCountView(mPasswordArray);
                        if (mPasswordArray.size() == 4) {
                            mTitleTextView.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    // 저장된 비밀번호가 없다면 잠금을 해제
                                    String storedPassword = DdayPreference.getPreferences(ScreenLockActivity.this, "APPLICATION_LOCK_PASSWORD", null);
                                    if (storedPassword == null) {
                                        DdayPreference.setPreferences(ScreenLockActivity.this, "APPLICATION_LOCK_PASSWORD", null);
                                        DdayPreference.setPreferences(ScreenLockActivity.this, "APPLICATION_LOCK", "N");
                                        finish();
                                    } else {
                                        String password = "";
                                        for (String digit : mPasswordArray) {
                                            password += digit;
                                        }

                                        // On a mismatch the entry is cleared and the user stays on
                                        // the lock screen.
                                        if (storedPassword.equals(password)) {
                                            finish();
                                        } else {
                                            passwordCheckFailPopup();
                                        }
                                    }
                                }
                            }, 200);
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {

        // 확인 화면에서는 Back 대신 홈 화면으로 이동
        if (mManagerMode.equals(MODE_SHOW)) {
            Intent i = new Intent();
            i.setAction(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_HOME);
            startActivity(i);
        } else {
            finish();
        }
    }

    // 비밀번호 입력 시
    private void updatePasswordCountView(ArrayList<String> array) {
        // All four indicators are cleared, then the first size() are lit; for example, two entered
        // keys light indicators 0 and 1.
        mInputCountImageView[0].setSelected(false);
        mInputCountImageView[1].setSelected(false);
        mInputCountImageView[2].setSelected(false);
        mInputCountImageView[3].setSelected(false);

        for (int idx = 0; idx < array.size(); idx++) {
            mInputCountImageView[idx].setSelected(true);
        }
    }

    // 비밀번호 틀리면
    private void passwordCheckFailPopup() {
        Toast.makeText(this, getString(R.string.lock_not_same), Toast.LENGTH_SHORT).show();

        // In MODE_INIT this is reached only from the confirm check, so the confirm list exists;
        // clearing only it keeps the first PIN for another attempt. In MODE_SHOW the single entry
        // is cleared.
        if (mManagerMode.equals(MODE_INIT)) {
            mPasswordConfirmArray.clear();
            updatePasswordCountView(mPasswordConfirmArray);
        } else {
            mPasswordArray.clear();
            updatePasswordCountView(mPasswordArray);
        }
    }
}
