/*
 * Shows one agreement text full screen. The title string id from the launching intent sets both
 * the header text and the document the web view loads. Without the extra it falls back to
 * app_service_info, which shows that title but matches no case in loadUrl, so the web view stays
 * empty.
 */
package kr.dj.lee.couplemission.view.terms;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import kr.dj.lee.couplemission.R;

public class AppTermsDetailActivity extends AppCompatActivity {
    private int mTitleResId;
    private WebView mWebview;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_terms_detail);

        Intent intent = getIntent();
        mTitleResId = intent.getIntExtra("titleResId", R.string.app_service_info);
        findViewById(R.id.arrowBackButton).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                AppTermsDetailActivity.this.onBackPressed();
            }
        });
        TextView titleTextView = (TextView)findViewById(R.id.titleTextView);
        titleTextView.setText(mTitleResId);

        mWebview = (WebView)findViewById(R.id.detailWebView);
        loadUrl();
    }


    private void loadUrl() {
        // Only the terms-of-service and privacy-policy ids load a page; any other id leaves the
        // web view blank.
        switch(mTitleResId) {
        case R.string.app_terms_of_service:
            mWebview.loadUrl("https://docs.google.com/document/d/e/2PACX-1vTpzYCSJWBoqelBFxiIAdq5yFMpi3CjYsLJsIJ3Wr-z3H3sDn54oCTxt9qQYluxwgzCYBTwdbx1KE57/pub?embedded=true");
            break;
        case R.string.app_privacy_policy:
            mWebview.loadUrl("https://docs.google.com/document/d/e/2PACX-1vQZea8LjXIiUAt4BYXUve1g6gm6zPNWIlLRuqGivy9guGoRnnmOyYWSLLx1SiTu_D6En7-KEvqIuHP9/pub?embedded=true");
            break;
        }
    }
}
