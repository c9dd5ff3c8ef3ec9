/*
 * Settings screen for the account, couple link, terms and app lock. Each onResume, and each return
 * from the account or partner screens, calls updateViewInfomation, which syncs the lock switch
 * with the APPLICATION_LOCK preference and sets the login row text. The login row opens sign-in or
 * MyAccountActivity depending on the Firebase login. The partner row checks the network, then the
 * login, then whether a partner UUID exists. Turning the lock switch on starts PIN setup, and
 * turning it off writes "N" directly.
 */
package kr.dj.lee.couplemission.view.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import kr.dj.lee.couplemission.R;
import kr.dj.lee.couplemission.define.DdayDefine;
import kr.dj.lee.couplemission.firebase.FirebaseManager;
import kr.dj.lee.couplemission.utils.DdayPreference;
import kr.dj.lee.couplemission.utils.NetworkUtil;
import kr.dj.lee.couplemission.view.account.SignUpInActivity;
import kr.dj.lee.couplemission.view.base.BaseFragment;
import kr.dj.lee.couplemission.view.base.MaDialogYesNo;
import kr.dj.lee.couplemission.view.partner.ConnectPartnerActivity;
import kr.dj.lee.couplemission.view.partner.CoupleProfileActivity;
import kr.dj.lee.couplemission.view.terms.AppTermsListActivity;

/**
 * 어플리케이션 설정 화면
 */
public class SettingFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private TextView mLoginTextView;
    private TextView mPartnerTextView;
    private TextView mRecommandedTextView;
    private TextView mTermsPolicyTextView;
    private SwitchCompat mLockwitch;

    /**
     * Both parameters are ignored and a plain instance is returned.
     */
    public static SettingFragment newInstance(String param1, String param2) {
        return new SettingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mLoginTextView = (TextView)view.findViewById(R.id.login_text_view);
        mPartnerTextView = (TextView)view.findViewById(R.id.partner_text_view);
        mRecommandedTextView = (TextView)view.findViewById(R.id.recommanded_text_view);
        // 탭조이 오퍼월 요청하는 기능에 대해서 숨김 처리
        mRecommandedTextView.setVisibility(View.GONE);
        mTermsPolicyTextView = (TextView)view.findViewById(R.id.terms_policy_text_view);
        // The switch listener is attached only in updateViewInfomation, so it is not active until
        // the first onResume.
        mLockwitch = (SwitchCompat)view.findViewById(R.id.lock_switch);

        mLoginTextView.setOnClickListener(this);
        mPartnerTextView.setOnClickListener(this);
        mRecommandedTextView.setOnClickListener(this);
        mTermsPolicyTextView.setOnClickListener(this);

        // 화면이 만들어질 때 요청함
        requestTapjoyContents("Setting");
    }

    @Override
    public void onResume() {
        super.onResume();
        // ScreenLockActivity is started without a result, so this refresh is what corrects the
        // switch: cancelled PIN setup leaves the flag at "N" and the switch goes back off.
        updateViewInfomation();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // 로그인/로그아웃
            case R.id.login_text_view:
                if (!FirebaseManager.isFirebaseLogin()) {
                    // Both screens share one request code, so onActivityResult refreshes the row
                    // after either of them.
                    startActivityForResult(new Intent(getActivity(), SignUpInActivity.class), DdayDefine.REQUEST_CODE_SETTING_MY_ACCOUNT);
                } else {
                    startActivityForResult(new Intent(getActivity(), MyAccountActivity.class), DdayDefine.REQUEST_CODE_SETTING_MY_ACCOUNT);
                }
                break;

            // 커플 설정
            case R.id.partner_text_view:
                // Checks run in order: no network shows a toast, no login shows a one-button
                // dialog with no callback, and only then is the partner data read.
                if (!NetworkUtil.isOnline(getActivity())) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.common_msg_check_internet), Toast.LENGTH_SHORT).show();
                } else if (!FirebaseManager.isFirebaseLogin()) {
                    MaDialogYesNo dialogYesNo = new MaDialogYesNo(getActivity(), getString(R.string.setting_add_partner), getString(R.string.setting_request_login), getString(R.string.common_ok), null, null);
                    dialogYesNo.show();
                } else {
                    // 이 기기만 사용 중
                    if (TextUtils.isEmpty(FirebaseManager.getUser().getPartnerUUID())) {
                        // A null or empty partner UUID leads to the connect screen; otherwise the
                        // couple profile opens, with the same request code.
                        startActivityForResult(new Intent(getActivity(), ConnectPartnerActivity.class), DdayDefine.REQUEST_CODE_CONNECT_PARTNER);
                    } else {
                        startActivityForResult(new Intent(getActivity(), CoupleProfileActivity.class), DdayDefine.REQUEST_CODE_CONNECT_PARTNER);
                    }
                }
                break;

            // 오퍼월 누르기
            case R.id.recommanded_text_view:
                requestTapjoyContents("Offerwall");
                break;

            // 개인정보처리방침
            case R.id.terms_policy_text_view:
                startActivity(new Intent(getActivity(), AppTermsListActivity.class));
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (compoundButton.getId()) {
            // 잠금
            case R.id.lock_switch:
                if (isChecked) {
                    // Turning the switch on does not write the flag. ScreenLockActivity sets "Y"
                    // only after a confirmed PIN, and onResume resyncs the switch otherwise.
                    compoundButton.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ScreenLockManager.init(getActivity());
                        }
                    }, 300);
                } else {
                    // Only the flag changes; the stored PIN remains, but ScreenLockManager.show
                    // checks only the flag.
                    DdayPreference.setPreferences(getActivity(), "APPLICATION_LOCK", "N");
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The refresh runs for any result code, including a cancel.
        switch (requestCode) {
            case DdayDefine.REQUEST_CODE_SETTING_MY_ACCOUNT:
            case DdayDefine.REQUEST_CODE_CONNECT_PARTNER:
                updateViewInfomation();
                break;
        }
    }

    // 초기화
    private void updateViewInfomation() {
        String lock = DdayPreference.getPreferences(getActivity(), "APPLICATION_LOCK", "N");

        // The listener is detached so these programmatic setChecked calls do not reach
        // onCheckedChanged. Otherwise a stored "Y" would start PIN setup again on every resume.
        mLockwitch.setOnCheckedChangeListener(null);
        if (lock.equals("Y")) {
            mLockwitch.setChecked(true);
        } else {
            mLockwitch.setChecked(false);
        }
        mLockwitch.setOnCheckedChangeListener(this);

        if (!FirebaseManager.isFirebaseLogin()) {
            mLoginTextView.setText(getString(R.string.setting_login));
        } else {
            mLoginTextView.setText(getString(R.string.setting_account));
        }
    }
}
