/*
 * Shows the two required agreements in embedded web views, each with its own checkbox, plus an
 * "agree all" box, and returns the user's choice to the caller. Checkbox changes go through
 * onCheckedChanged. The all box pushes its state down to the other two, and each of those calls
 * updateCheckBox, which brings the all box back in line and enables confirm only when both
 * agreements are checked. Confirm puts both states in the result intent and finishes. The
 * underlined titles open the full text in AppTermsDetailActivity.
 */
package kr.dj.lee.couplemission.view.terms;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import kr.dj.lee.couplemission.R;

public class AppTermsActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    public static final String INTENT_STRING_CATEGORY = "INTENT_STRING_CATEGORY";

    private static final int INDEX_MAX = 3;
    private static final int INDEX_AGREE_ALL = 0;
    private static final int INDEX_TERMS_SERVICE = 1;
    private static final int INDEX_PRIVACY_AND_POLCY = 2;
    /**
     * Indexed by the INDEX_ constants: slot 0 is the all box, and slots 1 up to INDEX_MAX-1 are
     * the individual agreements that updateCheckBox scans.
     */
    private CheckBox[] mCheckBox = new CheckBox[INDEX_MAX];
    private AppTermsWebView mServiceWebView;
    private AppTermsWebView mPrivacyWebView;
    private TextView mConfirmTextView;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_terms);

        findViewById(R.id.arrowBackButton).setOnClickListener(this);
        findViewById(R.id.agreeAllTextView).setOnClickListener(this);
        TextView serviceTextView = (TextView)findViewById(R.id.serviceTextView);
        serviceTextView.setPaintFlags(serviceTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        serviceTextView.setOnClickListener(this);
        TextView privacyTextView = (TextView)findViewById(R.id.privacyTextView);
        privacyTextView.setPaintFlags(serviceTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        privacyTextView.setOnClickListener(this);

        mCheckBox[INDEX_AGREE_ALL] = (CheckBox)findViewById(R.id.agreeAllCheckBox);
        mCheckBox[INDEX_TERMS_SERVICE] = (CheckBox)findViewById(R.id.serviceCheckBox);
        mCheckBox[INDEX_PRIVACY_AND_POLCY] = (CheckBox)findViewById(R.id.privacyCheckBox);
        // Each box is cleared before its listener is attached, so this reset fires no callbacks
        // and confirm stays disabled.
        for(CheckBox checkBox : mCheckBox) {
            checkBox.setChecked(false);
            checkBox.setOnCheckedChangeListener(this);
        }

        mServiceWebView = (AppTermsWebView)findViewById(R.id.service_webview);
        // Page text is drawn at 65 percent of normal size, and the background is left transparent
        // so the layout's own background shows through.
        mServiceWebView.getSettings().setTextZoom(65);
        mServiceWebView.setBackgroundColor(Color.TRANSPARENT);
        mServiceWebView.loadUrl("https://docs.google.com/document/d/e/2PACX-1vTpzYCSJWBoqelBFxiIAdq5yFMpi3CjYsLJsIJ3Wr-z3H3sDn54oCTxt9qQYluxwgzCYBTwdbx1KE57/pub?embedded=true");

        mPrivacyWebView = (AppTermsWebView)findViewById(R.id.privacy_webview);
        mPrivacyWebView.getSettings().setTextZoom(65);
        mPrivacyWebView.setBackgroundColor(Color.TRANSPARENT);
        mPrivacyWebView.loadUrl("https://docs.google.com/document/d/e/2PACX-1vQZea8LjXIiUAt4BYXUve1g6gm6zPNWIlLRuqGivy9guGoRnnmOyYWSLLx1SiTu_D6En7-KEvqIuHP9/pub?embedded=true");

        mConfirmTextView = (TextView)findViewById(R.id.confirmTextView);
        // Starts disabled; only updateCheckBox enables it, once both agreements are checked.
        mConfirmTextView.setEnabled(false);
        mConfirmTextView.setOnClickListener(this);
    }


    @Override public void onClick(View v) {
        switch(v.getId()) {
        case R.id.arrowBackButton:
            onBackPressed();
            break;
        case R.id.agreeAllTextView:
            // The text can only check the all box, never uncheck it; checking it goes on to
            // onCheckedChanged, which checks both others.
            if(!mCheckBox[INDEX_AGREE_ALL].isChecked()) {
                mCheckBox[INDEX_AGREE_ALL].setChecked(true);
            }
            break;
        case R.id.serviceTextView: {
                Intent intent = new Intent(AppTermsActivity.this, AppTermsDetailActivity.class);
                // AppTermsDetailActivity takes both its title and the page it loads from this
                // string id.
                intent.putExtra("titleResId", R.string.app_terms_of_service);
                startActivity(intent);
            }
            break;
        case R.id.privacyTextView: {
                Intent intent = new Intent(AppTermsActivity.this, AppTermsDetailActivity.class);
                intent.putExtra("titleResId", R.string.app_privacy_policy);
                startActivity(intent);
            }
            break;
        case R.id.confirmTextView:
            onConfirmButton();
            break;
        }
    }


    @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch(buttonView.getId()) {
        // Tracing a check of the all box from empty: checking the service box runs updateCheckBox,
        // which sees privacy still unchecked and clears the all box while its listener is
        // detached. Checking privacy then runs updateCheckBox again, which finds both checked,
        // re-checks the all box and enables confirm.
        case R.id.agreeAllCheckBox:
            mCheckBox[INDEX_TERMS_SERVICE].setChecked(isChecked);
            mCheckBox[INDEX_PRIVACY_AND_POLCY].setChecked(isChecked);
            break;
        // The individual boxes never change each other; they only resync the all box and the
        // confirm state.
        case R.id.serviceCheckBox:
        case R.id.privacyCheckBox:
            updateCheckBox();
            break;
        }
    }


    @Override public void onBackPressed() {
        super.onBackPressed();
    }


    private void updateCheckBox() {
        // Detach the listener so syncing the "agree all" box does not cascade back to the others
        mCheckBox[INDEX_AGREE_ALL].setOnCheckedChangeListener(null);
        boolean checkedAll = true;
        // Starts at 1 to skip the all box at index 0. Example: service checked and privacy not, so
        // the loop breaks at i=2 with checkedAll false.
        for(int i = 1; i < INDEX_MAX; ++i) {
            if(!mCheckBox[i].isChecked()) {
                checkedAll = false;
                break;
            }
        }
        if(checkedAll) {
            mCheckBox[INDEX_AGREE_ALL].setChecked(true);
        } else {
            mCheckBox[INDEX_AGREE_ALL].setChecked(false);
        }

        if(mCheckBox[INDEX_TERMS_SERVICE].isChecked() && mCheckBox[INDEX_PRIVACY_AND_POLCY].isChecked()) {
            mConfirmTextView.setEnabled(true);
        } else {
            mConfirmTextView.setEnabled(false);
        }
        // The listener is reattached through post, so it comes back only after the current round
        // of change callbacks has finished, not in the middle of it.
        mCheckBox[INDEX_AGREE_ALL].post(new Runnable() {
            @Override public void run() {
                mCheckBox[INDEX_AGREE_ALL].setOnCheckedChangeListener(AppTermsActivity.this);
            }
        });
    }


    private void onConfirmButton() {
        // Guards against a click arriving while disabled; because enabling needs both boxes, both
        // extras below are true whenever this runs to the end.
        if(!mConfirmTextView.isEnabled()) {
            return;
        }

        Intent intent = new Intent();
        intent.putExtra(AppTermsUtils.KEY_0_SUB_TERMS_OF_USE, mCheckBox[INDEX_TERMS_SERVICE].isChecked());
        intent.putExtra(AppTermsUtils.KEY_1_SUB_PRIVACY_AND_POLICY, mCheckBox[INDEX_PRIVACY_AND_POLCY].isChecked());
        // Backing out instead never calls setResult, so the caller gets no RESULT_OK and no
        // agreement extras.
        setResult(RESULT_OK, intent);
        finish();
    }
}
