/*
 * Edits the current user's profile (name, birthday, gender and photo) by changing the shared mUser
 * object in place, then saving it with FirebaseManager.setUser when done is pressed. What happens
 * next is driven by mUserListener, which is registered only between onResume and onPause. When a
 * user update is reported and a picked photo is still pending, the listener resizes the photo to
 * 256x256, writes it as a JPEG to the cache directory and uploads it. Otherwise it calls
 * updateProfileComplete, which may offer to create a yearly birthday anniversary before closing.
 * mImageUri and mDateString carry the picked photo and the chosen birthday from the dialogs to
 * these later steps.
 */
package kr.dj.lee.couplemission.view.partner;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import kr.dj.lee.couplemission.R;
import kr.dj.lee.couplemission.define.DdayDefine;
import kr.dj.lee.couplemission.firebase.FirebaseManager;
import kr.dj.lee.couplemission.firebase.Scheme.Dday;
import kr.dj.lee.couplemission.firebase.Scheme.DdayAlbum;
import kr.dj.lee.couplemission.firebase.Scheme.User;
import kr.dj.lee.couplemission.utils.CommonUtil;
import kr.dj.lee.couplemission.utils.ImageResize;
import kr.dj.lee.couplemission.utils.NetworkUtil;
import kr.dj.lee.couplemission.utils.PushManager;
import kr.dj.lee.couplemission.utils.UiThreadManager;
import kr.dj.lee.couplemission.view.base.BaseActivity;
import kr.dj.lee.couplemission.view.base.MaDialogDatePickerYesNo;
import kr.dj.lee.couplemission.view.base.MaDialogDatePickerYesNoCallback;
import kr.dj.lee.couplemission.view.base.MaDialogInputYesNoCallback;
import kr.dj.lee.couplemission.view.base.MaDialogMedia;
import kr.dj.lee.couplemission.view.base.MaDialogPrivate;
import kr.dj.lee.couplemission.view.base.MaDialogYesNo;
import kr.dj.lee.couplemission.view.base.MaDialogYesNoCallback;

public class ProfileActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {
    private ImageView mPhotoImageView;
    private TextView mBirthDayTextView;
    private EditText mNameEditText;
    private TextView mGenderTextView;

    /**
     * Starts at the current date and seeds the birthday picker; after a birthday is picked it
     * holds the parsed date, so reopening the picker starts from it.
     */
    private Calendar mCurrentCalendar;

    /**
     * Taken once in onCreate; every dialog mutates this same instance, and requestUpdateProfile
     * saves it as a whole.
     */
    private User mUser = null;
    /**
     * Kept in a field so updateProfileComplete builds and shows the anniversary prompt only once
     * per activity, even if it runs again.
     */
    private MaDialogYesNo mAniverMaDialogYesNo;

    /**
     * Non-null means a photo was picked but not yet uploaded; onUpdated uses it to choose between
     * uploading and completing.
     */
    private Uri mImageUri = null;
    /**
     * Birthday chosen in this session, in the yyyyMMdd form returned by the picker; it stays null
     * when no birthday was picked, and updateProfileComplete then finishes without prompting.
     */
    private String mDateString = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile);

        findViewById(R.id.close_imageview).setOnClickListener(this);
        findViewById(R.id.profile_photo_button).setOnClickListener(this);
        findViewById(R.id.done_button).setOnClickListener(this);

        mPhotoImageView = findViewById(R.id.profile_photo_imageview);
        mPhotoImageView.setOnClickListener(this);

        mNameEditText = findViewById(R.id.profile_name_edittext);
        mNameEditText.setOnFocusChangeListener(this);

        mBirthDayTextView = findViewById(R.id.profile_birth_textview);
        mBirthDayTextView.setOnClickListener(this);

        mGenderTextView = findViewById(R.id.profile_gender_textview);
        mGenderTextView.setOnClickListener(this);

        mCurrentCalendar = Calendar.getInstance();

        mUser = FirebaseManager.getUser();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Paired with removal in onPause, so update callbacks reach this activity only while it is
        // in the foreground.
        FirebaseManager.addUserListener(mUserListener);
    }

    @Override
    protected void onPause() {
        super.onPause();

        FirebaseManager.removeUserListener(mUserListener);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_imageview:
                finish();
                break;
            case R.id.profile_photo_button:
            case R.id.profile_photo_imageview:
                new MaDialogMedia(this, new MaDialogInputYesNoCallback() {
                    @Override
                    public void onSelectYes(String input) {
                        // Input "0" opens the gallery; any other input drops the pending photo and
                        // blanks the preview, so onUpdated will skip the upload branch.
                        if (input.equals("0")) {
                            // The request code must match the check in onActivityResult.
                            openGalleryPicker(DdayDefine.REQUEST_CODE_PICTURE);
                        } else {
                            mImageUri = null;
                            mPhotoImageView.setImageDrawable(null);
                        }
                    }

                    @Override
                    public void onSelectNo() {
                    }
                }).show();
                break;
            case R.id.done_button:
                requestUpdateProfile();
                break;
            case R.id.profile_birth_textview:
                // The picker is seeded with the calendar's year, month and day as strings; the
                // month passed is Calendar's zero-based value.
                new MaDialogDatePickerYesNo(this, getString(R.string.set_profile_birth),
                        String.valueOf(mCurrentCalendar.get(Calendar.YEAR)),
                        String.valueOf(mCurrentCalendar.get(Calendar.MONTH)),
                        String.valueOf(mCurrentCalendar.get(Calendar.DATE)), false, true, new MaDialogDatePickerYesNoCallback() {
                    @Override
                    public void onSelectYes(boolean isStart0, String date) {
                        try {
                            // Assigned before parsing, so mDateString keeps the new value even if
                            // the parse below throws.
                            mDateString = date;

                            // For example, "19950307" parses to 7 March 1995, and the display adds
                            // 1 to the zero-based month, giving "1995. 03. 07".
                            mCurrentCalendar.setTime(new SimpleDateFormat("yyyyMMdd").parse(mDateString));
                            mBirthDayTextView.setText(String.format("%d. %02d. %02d", mCurrentCalendar.get(Calendar.YEAR),
                                    mCurrentCalendar.get(Calendar.MONTH) + 1, mCurrentCalendar.get(Calendar.DATE)));

                            // Only the local object changes; nothing is saved until the done
                            // button runs requestUpdateProfile.
                            mUser.setBirthdayString(date);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onSelectNo() {
                    }
                }).show();
                break;
            case R.id.profile_gender_textview:
                final int selectedGender;
                final String gender = mUser.getGender();

                // Maps the stored gender string to the dialog's index: "MALE" gives 0, "FEMALE"
                // gives 1, and null or any other value gives -1.
                if (gender != null && gender.equals("MALE")) {
                    selectedGender = 0;
                } else if (gender != null && gender.equals("FEMALE")) {
                    selectedGender = 1;
                } else {
                    selectedGender = -1;
                }

                new MaDialogPrivate(this, getString(R.string.set_profile_gender), getString(R.string.common_ok), getString(R.string.common_cancel), selectedGender, new MaDialogInputYesNoCallback() {
                    @Override
                    public void onSelectYes(String input) {
                        // The dialog answers with the same indexes; any input other than "0" or
                        // "1" leaves the gender unchanged.
                        if (input.equals("0")) {
                            mGenderTextView.setText(getString(R.string.set_profile_gender_male));
                            mUser.setGender("MALE");

                        } else if (input.equals("1")) {
                            mGenderTextView.setText(getString(R.string.set_profile_gender_female));
                            mUser.setGender("FEMALE");
                        }
                    }

                    @Override
                    public void onSelectNo() {
                    }
                }).show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        switch (view.getId()) {
            case R.id.profile_name_edittext:
                // Hides the keyboard when the name field loses focus.
                if (!hasFocus) {
                    hideInputMethod(view.getWindowToken());
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A null intent, as when the picker returns nothing, leaves the earlier selection in
        // place; the result code is not examined.
        if (requestCode == DdayDefine.REQUEST_CODE_PICTURE && data != null) {
            mImageUri = data.getData();

            // Only a preview is shown here; the upload waits until the next user update reaches
            // onUpdated.
            ImageLoader.getInstance().displayImage(mImageUri.toString(), mPhotoImageView, CommonUtil.getDisplayImageOptions(R.drawable.profile_default_female, R.drawable.profile_default_female));
        }
    }

    /**
     * Saving needs a connection and a non-empty name; on either failure it shows a toast and
     * returns with mUser unchanged. The name is not trimmed, so a name of only spaces passes.
     */
    private void requestUpdateProfile() {
        if (!NetworkUtil.isOnline(this)) {
            Toast.makeText(this, getString(R.string.common_msg_check_internet), Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(mNameEditText.getText().toString())) {
            Toast.makeText(this, getString(R.string.set_profile_name_error_msg), Toast.LENGTH_SHORT).show();
            return;
        }

        mUser.setName(mNameEditText.getText().toString());

        // Nothing follows the save here; the remaining steps run from mUserListener.onUpdated when
        // FirebaseManager reports a user update.
        FirebaseManager.setUser(mUser);
    }

    /**
     * Finishes at once when no birthday was picked, or when an existing D-day already uses exactly
     * that date string. Otherwise it asks, on the UI thread, whether to add a birthday
     * anniversary, and finishes after either answer.
     */
    private void updateProfileComplete() {
        if (TextUtils.isEmpty(mDateString)) {
            finish();
            return;
        }

        List<Dday> ddayList = FirebaseManager.getDdayList();
        // The duplicate check is an exact string match: an existing D-day dated "19950307" blocks
        // the prompt for the birthday "19950307".
        for (Dday dday : ddayList) {
            if (dday.getDateString() != null && dday.getDateString().equals(mDateString)) {
                finish();
                return;
            }
        }

        UiThreadManager.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAniverMaDialogYesNo == null) {
                    mAniverMaDialogYesNo = new MaDialogYesNo(ProfileActivity.this, getString(R.string.anniversary_make), getString(R.string.set_profile_ask_add_birth), getString(R.string.common_add), getString(R.string.common_cancel), new MaDialogYesNoCallback() {
                        @Override
                        public void onSelectYes() {
                            List<DdayAlbum> albumList = FirebaseManager.getAlbumPreloadedList();

                            String imagePath;
                            try {
                                // Picks a random preloaded album image. An empty list makes
                                // nextInt(0) throw, and a null list throws as well; both cases
                                // fall back to the fixed image path below.
                                imagePath = albumList.get(new Random().nextInt(albumList.size())).getImagePath();
                            } catch (Exception e) {
                                e.printStackTrace();
                                imagePath = "https://images.example/photo_01.png";
                            }

                            // The anniversary repeats yearly, has no 100-day flag and does not
                            // count from zero.
                            Dday dday = new Dday();
                            dday.setTitle(getString(R.string.template_birthday));
                            dday.setDateString(mDateString);
                            dday.setImagePath(imagePath);
                            dday.setIsStartFromZero(false);
                            dday.setFlag100(false);
                            dday.setFlagYear(true);

                            // The id returned by setDday is passed on so the partner's push
                            // message can refer to the new D-day.
                            String ddayId = FirebaseManager.setDday(dday);

                            PushManager.sendMessage(getBaseContext(), "push_msg_new_anniversary", ddayId, FirebaseManager.getPartnerUser().getOnesignalPushId());

                            Toast.makeText(getBaseContext(), R.string.anniversary_add_finish, Toast.LENGTH_SHORT).show();
                            finish();
                        }

                        @Override
                        public void onSelectNo() {
                            finish();
                        }
                    });
                    mAniverMaDialogYesNo.show();
                }
            }
        });
    }

    /**
     * Shared by onResume and onPause; each user update either uploads the pending photo or, when
     * none is pending, runs the completion step.
     */
    private FirebaseManager.OnUpdateListener mUserListener = new FirebaseManager.OnUpdateListener() {
        @Override
        public void onUpdated() {
            // The upload branch does not call updateProfileComplete; the completion step only runs
            // on a user update that arrives after mImageUri has been cleared.
            if (mImageUri != null) {
                ImageLoader.getInstance().loadImage(mImageUri.toString(), CommonUtil.getDisplayImageOptions(R.drawable.profile_default_female, R.drawable.profile_default_female), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        showProgressDialog();
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        hideProgressDialog();
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        try {
                            // Works from ImageLoader's disk-cache file rather than the decoded
                            // bitmap. Any exception while resizing, saving or copying lands in the
                            // catch below, which hides the progress dialog and shows a toast.
                            File imageFile = ImageLoader.getInstance().getDiskCache().get(imageUri);

                            // Resizes to fit 256 by 256 in ImageResize's automatic mode.
                            Bitmap requestImage = ImageResize.resize(imageFile, 256, 256, ImageResize.ResizeMode.AUTOMATIC);

                            // A fixed file name means each upload overwrites the same cache file.
                            // A null return reaches the catch below, at the latest when new
                            // File(imagePath) throws.
                            String imagePath = saveBitmaptoCacheDir(requestImage, "chu_day_profile_256_256.jpg");
                            ImageResize.copyExif(imageFile.getPath(), imagePath);

                            FirebaseManager.uploadProfilePhoto(new File(imagePath), new FirebaseManager.OnResultCallback() {
                                @Override
                                public void onSuccess() {
                                    hideProgressDialog();
                                    // Clearing the uri makes the next user update take the
                                    // updateProfileComplete branch instead of uploading again.
                                    mImageUri = null;
                                }

                                @Override
                                public void onFailure() {
                                    hideProgressDialog();
                                    // On failure mImageUri stays set, so the next user update
                                    // tries the upload again.
                                    Toast.makeText(ProfileActivity.this, getString(R.string.set_profile_fail_save), Toast.LENGTH_SHORT).show();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            hideProgressDialog();
                            Toast.makeText(ProfileActivity.this, getString(R.string.set_profile_fail_save), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        hideProgressDialog();
                    }
                });
            } else {
                updateProfileComplete();
            }
        }
    };

    /**
     * Writes the bitmap as a JPEG at quality 100 into the app cache directory and returns the
     * target path, or null when the write failed.
     */
    private String saveBitmaptoCacheDir(Bitmap bitmap, String fileName) {
        FileOutputStream fOut = null;
        // The cache directory is resolved on each call and created below if it is missing.
        String toSaveString = getCacheDir().getAbsolutePath();

        try {
            File folder = new File(toSaveString);
            if (!folder.isDirectory()) { // 이 경로에 폴더가 존재하지 않을 경우
                folder.mkdirs(); // 폴더생성
            }

            fOut = new FileOutputStream(toSaveString + "/" + fileName);
            try {
                // The boolean returned by compress is ignored; the stream is closed in finally
                // even when compress throws.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            } finally {
                fOut.close();
            }

        } catch (FileNotFoundException exception) {
            Log.e("FileNotFoundException", exception.getMessage());
            return null;
        } catch (IOException exception) {
            Log.e("IOException", exception.getMessage());
            return null;
        }

        // Rebuilds the same path used to open the stream, so the caller gets the exact file that
        // was written.
        return toSaveString + "/" + fileName;
    }
}
