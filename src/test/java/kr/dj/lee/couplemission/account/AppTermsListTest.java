/*
 * Checks the terms list screen's three rows. Terms of service and privacy policy each open the
 * detail activity, which must show the matching title and load the matching URL into its WebView.
 * The licences row opens the Play services open-source licences menu, titled with the app's
 * string.
 */
package kr.dj.lee.couplemission.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kr.dj.lee.couplemission.R;
import kr.dj.lee.couplemission.view.terms.AppTermsDetailActivity;
import kr.dj.lee.couplemission.view.terms.AppTermsListActivity;
import kr.dj.lee.couplemission.view.terms.AppTermsUtils;

@RunWith(RobolectricTestRunner.class)
public class AppTermsListTest {

    @Test
    public void rowsOpenTheirDocumentsAndTheLicences() {
        AppTermsListActivity list = Robolectric.buildActivity(AppTermsListActivity.class).setup().get();
        // The three arrays are read by index: row i must produce title i and URL i.
        int[] rows = {R.id.tosTextView, R.id.privacyTextView};
        int[] titles = {R.string.app_terms_of_service, R.string.app_privacy_policy};
        String[] urls = {AppTermsUtils.TERMS_OF_USE_URL_KO, AppTermsUtils.PRIVACY_POLICY_URL_KO};
        for (int i = 0; i < rows.length; i++) {
            list.findViewById(rows[i]).performClick();
            // getNextStartedActivity removes the intent from the shadow's queue, so each loop pass
            // sees only its own row's intent.
            Intent intent = shadowOf(list).getNextStartedActivity();
            assertEquals(AppTermsDetailActivity.class.getName(), intent.getComponent().getClassName());
            Activity detail = Robolectric.buildActivity(AppTermsDetailActivity.class, intent).setup().get();
            assertEquals(list.getString(titles[i]), ((TextView) detail.findViewById(R.id.titleTextView)).getText().toString());
            // ShadowWebView records the last URL passed to the WebView, so the check needs no
            // network.
            assertEquals(urls[i], shadowOf((WebView) detail.findViewById(R.id.detailWebView)).getLastLoadedUrl());
        }

        list.findViewById(R.id.oslTextView).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(OssLicensesMenuActivity.class.getName(), intent.getComponent().getClassName());
        // The licences activity is built from the list's own intent to confirm the intent starts
        // it with the expected title.
        Activity licences = Robolectric.buildActivity(OssLicensesMenuActivity.class, intent).setup().get();
        assertEquals(list.getString(R.string.app_open_source_lisence), licences.getTitle().toString());
    }
}
