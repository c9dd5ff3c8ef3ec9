/*
 * Base class the screens extend. onCreate creates and connects the Google client for subclasses,
 * and the helpers show or hide one reused progress dialog, open an image picker, close the
 * keyboard and fill a ViewPager with fixed fragments.
 */
package kr.dj.lee.couplemission.view.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * What every screen shares: the Google sign-in client, a progress dialog, the gallery picker,
 * hiding the keyboard and fragment pages.
 */
public class BaseActivity extends AppCompatActivity {

    protected GoogleApiClient mGoogleApiClient;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses call super.onCreate first, so the client exists before their own setup runs.
        mGoogleApiClient = new GoogleApiClient();
        mGoogleApiClient.connect();
    }

    public void showProgressDialog() {
        // Created on first use and kept, so repeated calls show the same dialog.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
        }
        mProgressDialog.show();
    }

    public void hideProgressDialog() {
        // Does nothing when the dialog was never created or is already hidden.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Lets the user pick an image; the picked image's Uri comes back in onActivityResult's data.
     */
    public void openGalleryPicker(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, requestCode);
    }

    public void hideInputMethod(IBinder windowToken) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(windowToken, 0);
    }

    protected void setPages(ViewPager viewPager, final Fragment... pages) {
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Returns the same fragment object every time; the order of the arguments to
                // setPages is the page order.
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }
        });
    }
}
