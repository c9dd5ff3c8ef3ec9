/*
 * Menu screen listing the terms of service, the privacy policy and the open-source licences, where
 * each tap starts another activity. The two agreement rows reuse AppTermsDetailActivity, passing
 * the matching title string id as AppTermsActivity does. The licence row opens the oss-licenses
 * library's menu screen instead.
 */
package kr.dj.lee.couplemission.view.terms;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;

import kr.dj.lee.couplemission.R;

public class AppTermsListActivity extends AppCompatActivity implements View.OnClickListener {

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_terms_list);

        findViewById(R.id.arrowBackButton).setOnClickListener(this);
        findViewById(R.id.tosTextView).setOnClickListener(this);
        findViewById(R.id.privacyTextView).setOnClickListener(this);
        findViewById(R.id.oslTextView).setOnClickListener(this);
    }


    @Override public void onClick(View v) {
        switch(v.getId()) {
        case R.id.arrowBackButton:
            onBackPressed();
            break;
        case R.id.tosTextView: {
                Intent intent = new Intent(AppTermsListActivity.this, AppTermsDetailActivity.class);
                intent.putExtra("titleResId", R.string.app_terms_of_service);
                startActivity(intent);
            }
            break;
        case R.id.privacyTextView: {
                Intent intent = new Intent(AppTermsListActivity.this, AppTermsDetailActivity.class);
                intent.putExtra("titleResId", R.string.app_privacy_policy);
                startActivity(intent);
            }
            break;
        case R.id.oslTextView: {
                // The title goes through a static setter, called before startActivity so the
                // launched menu shows this string.
                OssLicensesMenuActivity.setActivityTitle(getString(R.string.app_open_source_lisence));
                Intent intent = new Intent(AppTermsListActivity.this, OssLicensesMenuActivity.class);
                startActivity(intent);
            }
            break;
        }
    }
}
