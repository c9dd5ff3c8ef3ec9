/*
 * Shows a D-day card (background image, date, title and count taken from the launching intent) and
 * turns the on-screen content layout into a JPEG that is either saved to the public Pictures
 * folder or handed to one social app. Each save or share starts in onClick, which renders
 * mContentLayout to a bitmap through getBitmapFromView and writes it with one of the two save
 * methods. Sharing goes through requestShareIntent, which reports back through a ShareResult so
 * the caller can show a progress dialog or a not-installed toast. Saving may first need the
 * storage permission, whose result reaches Nammu only because onRequestPermissionsResult forwards
 * it. Picking a gallery image replaces the background, so later captures include it.
 */
package kr.dj.lee.couplemission.view.event;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import kr.dj.lee.couplemission.R;
import kr.dj.lee.couplemission.define.DdayDefine;
import kr.dj.lee.couplemission.utils.CommonUtil;
import kr.dj.lee.couplemission.view.base.BaseActivity;
import kr.dj.lee.couplemission.view.base.MaDialogYesNo;
import kr.dj.lee.couplemission.view.base.MaDialogYesNoCallback;

import pl.tajchert.nammu.Nammu;
import pl.tajchert.nammu.PermissionCallback;

/**
 * Lives only while its launch intent carries extras; without them onCreate finishes it at once.
 */
public class EventDetailShareActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Root of the card that gets captured; its current width and height set the size of every
     * saved or shared bitmap.
     */
    private RelativeLayout mContentLayout;
    /**
     * Background image URL from the intent, loaded once in onCreate.
     */
    private String mImageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_detail_share);

        findViewById(R.id.close_imageview).setOnClickListener(this);

        findViewById(R.id.activity_event_detail_share_dday_share_facebook_button).setOnClickListener(this);
        findViewById(R.id.activity_event_detail_share_dday_share_instagram_button).setOnClickListener(this);
        findViewById(R.id.activity_event_detail_share_dday_share_twitter_button).setOnClickListener(this);
        findViewById(R.id.activity_event_detail_share_dday_save_album_button).setOnClickListener(this);

        mContentLayout = (RelativeLayout) findViewById(R.id.activity_event_detail_share_dday_content_layout);

        // Without extras there is nothing to show, so the else branch closes the activity.
        if(getIntent().getExtras() != null) {
            mImageUrl = getIntent().getStringExtra("imageUrl");
            String ddayDate = getIntent().getStringExtra("ddayDate");
            String ddayTitle = getIntent().getStringExtra("ddayTitle");
            // The count is read under the key "ddauCount", so a launcher must use that exact key
            // or getStringExtra returns null and the count view stays empty.
            String ddayCount = getIntent().getStringExtra("ddauCount");

            ImageView imageView = findViewById(R.id.activity_event_detail_share_dday_bg_imageview);
            TextView dateTextView = findViewById(R.id.activity_event_detail_share_dday_date_textview);
            TextView titleTextView = findViewById(R.id.activity_event_detail_share_dday_title_textview);
            TextView countTextView = findViewById(R.id.activity_event_detail_share_dday_count_textview);

            // The placeholder is the first PlaceHolderColor entry, and the failure image is one of
            // the first three OfflineImage entries, picked at random because nextInt(3) returns 0,
            // 1 or 2.
            DisplayImageOptions displayOptions = CommonUtil.getDisplayImageOptions(new ColorDrawable(DdayDefine.PlaceHolderColor[0]), DdayDefine.OfflineImage[new Random().nextInt(3)]);

            ImageLoader.getInstance().displayImage(mImageUrl, imageView, displayOptions);


            dateTextView.setText(ddayDate);
            titleTextView.setText(ddayTitle);
            countTextView.setText(ddayCount);

            // The change-image control gets its listener only when extras exist, since otherwise
            // the activity is already finishing.
            findViewById(R.id.change_image_layout).setOnClickListener(this);

        } else {
            finish();
        }
    }



    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismisses the progress dialog that a share's onStart shows, once the chooser or the
        // target app covers this activity.
        hideProgressDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_event_detail_share_dday_save_album_button: {
                // Below Android 6 the storage permission is granted at install, so the else branch
                // saves at once; from 6 on it saves directly only if the permission is already
                // held, otherwise a dialog explains the need first.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Nammu.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    new MaDialogYesNo(this, getString(R.string.share_save), getString(R.string.share_permission), getString(R.string.common_ok), null, new MaDialogYesNoCallback() {
                        @Override
                        public void onSelectYes() {
                            // When the system says a rationale should be shown, the user is sent
                            // to this app's settings page instead of being prompted again;
                            // otherwise the runtime prompt is shown.
                            if(Nammu.shouldShowRequestPermissionRationale(EventDetailShareActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                intent.setData(Uri.parse("package:" + getPackageName()));
                                startActivity(intent);
                            } else {
                                Nammu.askForPermission(EventDetailShareActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionCallback() {
                                    @Override
                                    public void permissionGranted() {
                                        // Same capture and save as the direct branch below, run
                                        // once the grant arrives through
                                        // onRequestPermissionsResult.
                                        Bitmap bitmap = getBitmapFromView(mContentLayout);
                                        // A random UUID file name keeps each save as a new file in
                                        // the album, so repeated saves don't overwrite one
                                        // another.
                                        String path = saveBitmaptoAlbumDir(bitmap, UUID.randomUUID().toString()+".jpg");
                                        if(path != null) {
                                            // The scan broadcast makes the new file visible to
                                            // gallery apps; it is sent only when the write
                                            // returned a path.
                                            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                            File file = new File(path);
                                            Uri contentUri = Uri.fromFile(file);
                                            mediaScanIntent.setData(contentUri);
                                            sendBroadcast(mediaScanIntent); //미디어 스캐닝 요청
                                            Toast.makeText(getBaseContext(), R.string.share_save_finish_msg, Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(getBaseContext(), R.string.share_cancel_msg, Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public void permissionRefused() {
                                        Toast.makeText(getBaseContext(), R.string.share_cancel_msg, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                        @Override
                        public void onSelectNo() {

                        }
                    }).show();
                } else {
                    // Permission already held or not needed: capture and save right away.
                    Bitmap bitmap = getBitmapFromView(mContentLayout);
                    String path = saveBitmaptoAlbumDir(bitmap, UUID.randomUUID().toString()+".jpg");
                    if(path != null) {
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        File file = new File(path);
                        Uri contentUri = Uri.fromFile(file);
                        mediaScanIntent.setData(contentUri);
                        sendBroadcast(mediaScanIntent); //미디어 스캐닝 요청
                        Toast.makeText(getBaseContext(), R.string.share_save_finish_msg, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getBaseContext(), R.string.share_cancel_msg, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }
            case R.id.activity_event_detail_share_dday_share_facebook_button: {
                // Every share overwrites the same cache file, share_content.jpg, so only the
                // latest capture is sent.
                Bitmap bitmap = getBitmapFromView(mContentLayout);
                String path = saveBitmaptoCacheDir(bitmap, "share_content.jpg");
                // The package string is matched with contains() against the installed ACTION_SEND
                // handlers inside requestShareIntent.
                requestShareIntent(path, "com.facebook.katana", new ShareResult() {
                    @Override
                    public void onStart() {
                        showProgressDialog();
                    }

                    @Override
                    public void onNotFound() {
                        Toast.makeText(getBaseContext(), R.string.share_error_msg_facebook, Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            }
            case R.id.activity_event_detail_share_dday_share_instagram_button: {
                Bitmap bitmap = getBitmapFromView(mContentLayout);
                String path = saveBitmaptoCacheDir(bitmap, "share_content.jpg");
                requestShareIntent(path, "com.instagram.android", new ShareResult() {
                    @Override
                    public void onStart() {
                        showProgressDialog();
                    }

                    @Override
                    public void onNotFound() {
                        Toast.makeText(getBaseContext(), R.string.share_error_msg_instagram, Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            }
            case R.id.activity_event_detail_share_dday_share_twitter_button: {
                Bitmap bitmap = getBitmapFromView(mContentLayout);
                String path = saveBitmaptoCacheDir(bitmap, "share_content.jpg");
                requestShareIntent(path, "com.twitter.android", new ShareResult() {
                    @Override
                    public void onStart() {
                        showProgressDialog();
                    }

                    @Override
                    public void onNotFound() {
                        Toast.makeText(getBaseContext(), R.string.share_error_msg_twitter, Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            }
            case R.id.change_image_layout: {
                // The chosen image comes back in onActivityResult under REQUEST_CODE_PICTURE.
                openGalleryPicker(DdayDefine.REQUEST_CODE_PICTURE);
                break;
            }

            case R.id.close_imageview: {
                finish();
                break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands the result to Nammu so the PermissionCallback given to askForPermission is called;
        // without this the save after a grant never runs.
        Nammu.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == DdayDefine.REQUEST_CODE_PICTURE) {
            // Any returned data is used regardless of resultCode; a null intent leaves the
            // background as it was.
            if(data != null) {
                Uri uri = data.getData();
                ImageView imageView = findViewById(R.id.activity_event_detail_share_dday_bg_imageview);
                DisplayImageOptions displayOptions = CommonUtil.getDisplayImageOptions(new ColorDrawable(DdayDefine.PlaceHolderColor[0]), DdayDefine.OfflineImage[new Random().nextInt(3)]);
                // Only the view changes and mImageUrl keeps the old URL; the next capture still
                // shows the picked image because it draws the views as they currently are.
                ImageLoader.getInstance().displayImage(uri.toString(), imageView, displayOptions);
            }
        }
    }

    private Bitmap getBitmapFromView(View v) {
        // The bitmap matches the view's laid-out size at 4 bytes per pixel in ARGB_8888, e.g. 1080
        // by 1350 gives 5,832,000 bytes; a view not yet laid out has width or height 0, which
        // createBitmap rejects with an exception.
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        // draw() renders the view and its children as currently shown, including the loaded
        // background and the three texts.
        v.draw(c);
        return bitmap;
    }

    private String saveBitmaptoCacheDir(Bitmap bitmap, String fileName) {
        // The app's private cache dir, which is why sharing hands out a FileProvider content URI
        // rather than a path.
        String temppath = getCacheDir().getAbsolutePath();
        try {
            File dir = new File(temppath);
            if (!dir.isDirectory()) {
                dir.mkdirs();
            }
            FileOutputStream out = new FileOutputStream(temppath + "/" + fileName);
            // Quality 100 is the highest JPEG setting; JPEG has no alpha channel, so transparency
            // is not kept.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (FileNotFoundException exception) {
            Log.e("FileNotFoundException", exception.getMessage());
        } catch (IOException exception) {
            Log.e("IOException", exception.getMessage());
        }
        return temppath + "/" + fileName;
    }

    private String saveBitmaptoAlbumDir(Bitmap bitmap, String fileName) {
        try {
            // A folder named after the app under the shared Pictures directory; mkdirs creates any
            // missing levels.
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getString(R.string.app_name));
            if (!file.exists()) {
                file.mkdirs();
            }
            FileOutputStream out = new FileOutputStream(file.getAbsolutePath() + "/" + fileName);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            // Success returns the full path; a FileNotFoundException or IOException is logged and
            // the method falls through to null, which both callers turn into the cancel toast.
            return file.getAbsolutePath() + "/" + fileName;
        } catch (FileNotFoundException exception) {
            Log.e("FileNotFoundException", exception.getMessage());
        } catch (IOException exception) {
            Log.e("IOException", exception.getMessage());
        }
        return null;
    }

    private void requestShareIntent(String filePath, String packageName, ShareResult result) {
        try {
            Intent waIntent = new Intent(Intent.ACTION_SEND);
            PackageManager pm = getPackageManager();
            waIntent.setType("image/*");
            // Flag 0 returns every matching activity, not only those in the default category.
            List<ResolveInfo> list = pm.queryIntentActivities(waIntent, 0);
            for (ResolveInfo resInfo : list) {
                String packageResource = resInfo.activityInfo.packageName;
                if (packageResource.contains(packageName)) {
                    if(result != null) result.onStart();
                    File file = new File(filePath);
                    // Makes the file readable by all (ownerOnly false) in addition to the URI
                    // grant below.
                    file.setReadable(true, false);
                    // A content URI with a read grant: a file URI may not leave the app from
                    // Android 7 on, and the cache dir is private to it.
                    waIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file));
                    waIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // Restricts the chooser to the matched app, using the same string that matched
                    // by contains() as the exact package name.
                    waIntent.setPackage(packageName);
                    startActivity(Intent.createChooser(waIntent, "Share to"));
                    // Returning here skips the onNotFound call after the loop.
                    return;
                }
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        if(result != null) result.onNotFound();
    }

    /**
     * Callbacks for requestShareIntent: onStart before the share opens, onNotFound when no target
     * app was found.
     */
    private interface ShareResult {
        void onStart();
        void onNotFound();
    }

}
