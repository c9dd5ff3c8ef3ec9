/*
 * Shows and edits the signed-in user's profile next to the partner's, along with the couple's
 * first-meeting date, and can unlink the couple. onCreate binds the views, then
 * setUserInformation, setPartnerUserInformation and setCoupleInformation fill them from
 * FirebaseManager. The three update listeners call those methods again whenever FirebaseManager
 * reports a change while the screen is resumed. Each tap opens a dialog whose yes-callback updates
 * the label at once and then writes the changed User or CoupleInfo back through FirebaseManager.
 * Setting a birthday or first-meeting date for the first time offers to create a matching
 * anniversary, and an image picked from the gallery is resized, cached and uploaded as the profile
 * photo.
 */
package kr.dj.lee.couplemission.view.partner;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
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
import java.util.Date;
import java.util.List;
import java.util.Random;

import kr.dj.lee.couplemission.R;
import kr.dj.lee.couplemission.define.DdayDefine;
import kr.dj.lee.couplemission.firebase.FirebaseManager;
import kr.dj.lee.couplemission.firebase.Scheme.CoupleInfo;
import kr.dj.lee.couplemission.firebase.Scheme.Dday;
import kr.dj.lee.couplemission.firebase.Scheme.DdayAlbum;
import kr.dj.lee.couplemission.firebase.Scheme.User;
import kr.dj.lee.couplemission.utils.CommonUtil;
import kr.dj.lee.couplemission.utils.ImageResize;
import kr.dj.lee.couplemission.utils.PushManager;
import kr.dj.lee.couplemission.view.base.BaseActivity;
import kr.dj.lee.couplemission.view.base.MaDialogDatePickerYesNo;
import kr.dj.lee.couplemission.view.base.MaDialogDatePickerYesNoCallback;
import kr.dj.lee.couplemission.view.base.MaDialogInputYesNo;
import kr.dj.lee.couplemission.view.base.MaDialogInputYesNoCallback;
import kr.dj.lee.couplemission.view.base.MaDialogMedia;
import kr.dj.lee.couplemission.view.base.MaDialogPrivate;
import kr.dj.lee.couplemission.view.base.MaDialogYesNo;
import kr.dj.lee.couplemission.view.base.MaDialogYesNoCallback;

/**
 * Acts as its own click listener: onClick routes by view id, and only the views registered in
 * onCreate ever reach it.
 */
public class CoupleProfileActivity extends BaseActivity implements View.OnClickListener {
    private FrameLayout mMyBirthdayParent;
    private FrameLayout mMyGenderParent;

    private TextView mMyBirthdayTextView;
    private TextView mPartnerBirthdayTextView;
    private TextView mMyGenderTextView;
    private TextView mPartnerGenderTextView;
    private TextView mFirtstDateTextView;
    private TextView mDevorceTextView;
    private ImageView mMyProfilePhoto;
    private ImageView mPartnerProfilePhoto;
    private TextView mMyNameTextView;
    private TextView mPartnerNameTextView;

    /**
     * Holds the user's birthday as last loaded or picked and seeds the birthday picker; it keeps
     * the creation-time instant until a stored birthday parses.
     */
    private Calendar mCurrentCalendar;
    /**
     * Same role for the couple's first-meeting date, written by setCoupleInformation and by the
     * first-date picker.
     */
    private Calendar mFirstMeetCalendar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_couple_profile);

        // Only the close button, my photo, my name, my gender and birthday rows, the first-date
        // label and the disconnect label get this listener; the partner's views stay read-only.
        findViewById(R.id.close_imageview).setOnClickListener(this);

        mMyProfilePhoto = (ImageView) findViewById(R.id.activity_couple_profile_my_photo_imageview);
        mMyProfilePhoto.setOnClickListener(this);
        mPartnerProfilePhoto = (ImageView) findViewById(R.id.activity_couple_profile_partner_photo_imageview);
        mMyNameTextView = (TextView) findViewById(R.id.activity_couple_profile_my_name_textview);
        mMyNameTextView.setOnClickListener(this);
        mPartnerNameTextView = (TextView) findViewById(R.id.activity_couple_profile_partner_name_textview);

        mMyGenderParent = (FrameLayout) findViewById(R.id.activity_couple_profile_my_gender_parent);
        mMyGenderParent.setOnClickListener(this);
        mMyGenderTextView = (TextView) findViewById(R.id.activity_couple_profile_my_gender_textview);
        mPartnerGenderTextView = (TextView) findViewById(R.id.activity_couple_profile_partner_gender_textview);
        mMyBirthdayParent = (FrameLayout) findViewById(R.id.activity_couple_profile_my_birthday_parent);
        mMyBirthdayParent.setOnClickListener(this);
        mMyBirthdayTextView = (TextView) findViewById(R.id.activity_couple_profile_my_birthday_textview);
        mPartnerBirthdayTextView = (TextView) findViewById(R.id.activity_couple_profile_partner_birthday_textview);
        mFirtstDateTextView = (TextView) findViewById(R.id.activity_couple_profile_first_date_textview);
        mFirtstDateTextView.setOnClickListener(this);
        mDevorceTextView = (TextView) findViewById(R.id.activity_couple_profile_disconnect_textview);
        mDevorceTextView.setOnClickListener(this);

        // Both calendars must exist before the set* calls below, which write parsed dates into
        // them.
        mCurrentCalendar = Calendar.getInstance();
        mFirstMeetCalendar = Calendar.getInstance();

        // Fills the views once now; later changes arrive through the listeners added in onResume.
        // If setUserInformation calls finish because there is no partner, onCreate still runs the
        // other two calls.
        setUserInformation();
        setPartnerUserInformation();
        setCoupleInformation();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_imageview: {
                finish();
                break;
            }

            case R.id.activity_couple_profile_my_birthday_parent: {
                // Opens on mCurrentCalendar's year, month and day as strings, with the month being
                // Calendar's 0-based value passed unchanged.
                MaDialogDatePickerYesNo dialog = new MaDialogDatePickerYesNo(
                        this,
                        getString(R.string.set_profile_birth),
                        String.valueOf(mCurrentCalendar.get(Calendar.YEAR)),
                        String.valueOf(mCurrentCalendar.get(Calendar.MONTH)),
                        String.valueOf(mCurrentCalendar.get(Calendar.DAY_OF_MONTH)),
                        false,
                        true, new MaDialogDatePickerYesNoCallback() {
                    @Override
                    public void onSelectYes(boolean isStart0, String date) {
                        try {
                            // The picker hands back a yyyyMMdd string; a parse failure jumps to
                            // the catch below and leaves both the label and the stored user
                            // untouched.
                            Date readDate = new SimpleDateFormat("yyyyMMdd").parse(date);
                            mCurrentCalendar.setTime(readDate);
                            // Calendar months are 0-based, hence the +1: month index 0 is shown as
                            // 01 through %02d.
                            mMyBirthdayTextView.setText(String.format("%d. %02d. %02d",
                                        mCurrentCalendar.get(Calendar.YEAR),
                                        mCurrentCalendar.get(Calendar.MONTH) + 1,
                                        mCurrentCalendar.get(Calendar.DAY_OF_MONTH)));

                            User user = FirebaseManager.getUser();
                            // Read before the overwrite so the anniversary offer only appears when
                            // no birthday was stored yet; changing an existing birthday just saves
                            // it.
                            boolean birthDayEmpty = TextUtils.isEmpty(user.getBirthdayString());
                            user.setBirthdayString(date);
                            FirebaseManager.setUser(user);

                            if (birthDayEmpty) {
                                CoupleProfileActivity.this.createBirthdayEvent(date);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onSelectNo() {}
                });
                dialog.show();
                break;
            }

            case R.id.activity_couple_profile_my_gender_parent: {
                User user = FirebaseManager.getUser();
                // -1 means unset or unrecognised; 0 and 1 match the "0" and "1" strings the dialog
                // returns.
                int orgGender = -1;
                if (!TextUtils.isEmpty(user.getGender())) {
                    if (user.getGender().equals("MALE")) {
                        orgGender = 0;
                    }
                    else if (user.getGender().equals("FEMALE")) {
                        orgGender = 1;
                    }
                }

                MaDialogPrivate dialog = new MaDialogPrivate(this,
                        getString(R.string.set_profile_gender),
                        getString(R.string.common_ok),
                        getString(R.string.common_cancel),
                        orgGender, new MaDialogInputYesNoCallback() {
                    @Override
                    public void onSelectYes(String message) {
                        // Any answer other than "0" or "1" changes neither the label nor the
                        // stored user.
                        if (message.equals("0")) {
                            mMyGenderTextView.setText(getString(R.string.set_profile_gender_male));

                            User user = FirebaseManager.getUser();
                            // Gender is stored as the strings MALE or FEMALE, the same values the
                            // set*Information methods compare against.
                            user.setGender("MALE");
                            FirebaseManager.setUser(user);
                        } else if (message.equals("1")) {
                            mMyGenderTextView.setText(getString(R.string.set_profile_gender_female));

                            User user = FirebaseManager.getUser();
                            user.setGender("FEMALE");
                            FirebaseManager.setUser(user);
                        }
                    }

                    @Override
                    public void onSelectNo() {
                    }
                });
                dialog.show();
                break;
            }

            case R.id.activity_couple_profile_first_date_textview: {
                // Opens on mFirstMeetCalendar, which still holds the creation-time date until a
                // stored first-meeting date has loaded.
                MaDialogDatePickerYesNo dialog = new MaDialogDatePickerYesNo(
                        this,
                        getString(R.string.template_firstday),
                        String.valueOf(mFirstMeetCalendar.get(Calendar.YEAR)),
                        String.valueOf(mFirstMeetCalendar.get(Calendar.MONTH)),
                        String.valueOf(mFirstMeetCalendar.get(Calendar.DAY_OF_MONTH)),
                        false,
                        true, new MaDialogDatePickerYesNoCallback() {
                    @Override
                    public void onSelectYes(boolean isStart0, String date) {
                        try {
                            Date readDate = new SimpleDateFormat("yyyyMMdd").parse(date);
                            mFirstMeetCalendar.setTime(readDate);
                            mFirtstDateTextView.setText(String.format("%d. %02d. %02d",
                                    mFirstMeetCalendar.get(Calendar.YEAR),
                                    mFirstMeetCalendar.get(Calendar.MONTH) + 1,
                                    mFirstMeetCalendar.get(Calendar.DAY_OF_MONTH)));

                            // save first meet day; offer an anniversary only when it was not set before
                            CoupleInfo coupleInfo = FirebaseManager.getCoupleInfo();
                            boolean firstMeetDayEmpty = TextUtils.isEmpty(coupleInfo.getFirstMeetDayString());
                            coupleInfo.setFirstMeetDayString(date);
                            FirebaseManager.setCoupleInfo(coupleInfo);

                            if (firstMeetDayEmpty) {
                                CoupleProfileActivity.this.createFirstDateEvent(date);
                            }

                            // The partner is notified on every save, whether or not the date was
                            // new; the key argument is null because no anniversary is referenced.
                            PushManager.sendMessage(getBaseContext(),
                                    "push_msg_edit_firstday",
                                    null,
                                    FirebaseManager.getPartnerUser().getOnesignalPushId());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onSelectNo() {}
                });
                dialog.show();
                break;
            }

            case R.id.activity_couple_profile_my_name_textview: {
                String title = getResources().getString(R.string.set_profile_name);
                String errMsg = getResources().getString(R.string.set_profile_name_error_msg);
                // Prefills the dialog with the name currently shown, or with an empty string when
                // the label is blank.
                String orgMessage = "";
                if (mMyNameTextView.getText().toString().length() > 0) {
                    orgMessage = mMyNameTextView.getText().toString();
                }

                String yes = getResources().getString(R.string.common_ok);
                String no = getResources().getString(R.string.common_cancel);

                MaDialogInputYesNo dialog = new MaDialogInputYesNo(this,
                        title,
                        errMsg,
                        orgMessage,
                        yes,
                        no,
                        new MaDialogInputYesNoCallback() {
                            @Override
                            public void onSelectYes(String message) {
                                mMyNameTextView.setText(message);

                                User user = FirebaseManager.getUser();
                                user.setName(message);
                                FirebaseManager.setUser(user);
                            }

                            @Override
                            public void onSelectNo() {}
                        });
                dialog.show();
                break;
            }

            case R.id.activity_couple_profile_my_photo_imageview: {
                MaDialogMedia dialog = new MaDialogMedia(this, new MaDialogInputYesNoCallback() {
                    @Override
                    public void onSelectYes(String message) {
                        // Answer "0" opens the gallery; every other answer removes the photo.
                        if (message.equals("0")) {
                            // the result is handled in onActivityResult
                            openGalleryPicker(DdayDefine.REQUEST_CODE_PICTURE);
                        }
                        else {
                            // Blanks the view at once instead of waiting for the store to report
                            // the cleared URL.
                            mMyProfilePhoto.setImageDrawable(null);

                            User user = FirebaseManager.getUser();
                            user.setProfilePhotoUrl(null);
                            FirebaseManager.setUser(user);
                        }
                    }

                    @Override
                    public void onSelectNo() {

                    }
                });
                dialog.show();
                break;
            }

            case R.id.activity_couple_profile_disconnect_textview: {
                // Unlinking only proceeds after the user confirms in this dialog.
                new MaDialogYesNo(this,
                        getString(R.string.partner_disconnect),
                        getString(R.string.partner_ask_disconnect),
                        getString(R.string.partner_disconnect),
                        getString(R.string.common_cancel),
                        new MaDialogYesNoCallback() {
                            @Override
                            public void onSelectYes() {
                                CoupleProfileActivity.this.requestDevorce();
                            }

                            @Override
                            public void onSelectNo() {

                            }
                        }).show();
                break;
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Mirrors the three add calls in onResume, so updates stop reaching the views while paused
        // and listeners are not added twice across resumes; the partner listener is removed
        // without passing the instance.
        FirebaseManager.removeUserListener(mUserListener);
        FirebaseManager.removePartnerUserListener();
        FirebaseManager.removeCoupleInfoListener(mCoupleInfoListener);
    }

    @Override
    protected void onResume() {
        super.onResume();

        FirebaseManager.addUserListener(mUserListener);
        FirebaseManager.addPartnerUserListener(mPartnerUserListener);
        FirebaseManager.addCoupleInfoListener(mCoupleInfoListener);

        // Closes the screen when the partner link is gone on return; the shown data itself is
        // refreshed only by the listeners.
        if (TextUtils.isEmpty(FirebaseManager.getUser().getPartnerUUID())) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // The request code matches the one passed to openGalleryPicker. The intent is null when the
        // picker returns no data, and then nothing is loaded.
        if (requestCode == DdayDefine.REQUEST_CODE_PICTURE && intent != null) {
            // Get the Uri of the selected file
            Uri uri = intent.getData();
            // The load runs asynchronously; the progress dialog shown in onLoadingStarted is
            // hidden on every end path: failure, cancellation, an exception, or either upload
            // result.
            ImageLoader.getInstance().loadImage(uri.toString(), CommonUtil.getDisplayImageOptions(R.drawable.profile_default_female, R.drawable.profile_default_female), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    showProgressDialog();
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    hideProgressDialog();
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                    try {
                        // Resizing reads the copy the loader stored in its disk cache for this
                        // uri, not the decoded bitmap passed in.
                        File original = ImageLoader.getInstance().getDiskCache().get(imageUri);

                        // Scales to fit 256 by 256 and saves under one fixed file name, so each
                        // new photo replaces the previous cache file.
                        Bitmap resize = ImageResize.resize(original, 256, 256, ImageResize.ResizeMode.AUTOMATIC);
                        String filePath = saveBitmaptoCacheDir(resize, "chu_day_profile_256_256.jpg");
                        // Carries the EXIF data of the source over to the resized file.
                        ImageResize.copyExif(original.getPath(), filePath);

                        // A null path from saveBitmaptoCacheDir makes this constructor throw
                        // NullPointerException, which the catch handles by hiding the dialog.
                        File file = new File(filePath);

                        // The progress dialog stays up until the upload calls back, on success or
                        // failure alike.
                        FirebaseManager.uploadProfilePhoto(file, new FirebaseManager.OnResultCallback() {
                            @Override
                            public void onSuccess() {
                                hideProgressDialog();

                            }

                            @Override
                            public void onFailure() {
                                hideProgressDialog();

                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        hideProgressDialog();
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    hideProgressDialog();
                }
            });
        }
    }

    /**
     * Created as field initialisers with the activity, so the same instances are added in onResume
     * and removed in onPause.
     */
    private FirebaseManager.OnUpdateListener mUserListener = new FirebaseManager.OnUpdateListener() {
        @Override
        public void onUpdated() {
            setUserInformation();
        }
    };

    private FirebaseManager.OnUpdateListener mPartnerUserListener = new FirebaseManager.OnUpdateListener() {
        @Override
        public void onUpdated() {
            setPartnerUserInformation();
        }
    };

    private FirebaseManager.OnUpdateListener mCoupleInfoListener = new FirebaseManager.OnUpdateListener() {
        @Override
        public void onUpdated() {
            setCoupleInformation();
        }
    };

    /**
     * Refreshes my half of the screen from FirebaseManager's user; with no partner id it shows a
     * toast and finishes without touching any view.
     */
    private void setUserInformation() {
        User user = FirebaseManager.getUser();
        if (TextUtils.isEmpty(user.getPartnerUUID())) {
            Toast.makeText(CoupleProfileActivity.this, getString(R.string.partner_finish_connect_msg), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // My default picture is female unless the gender is MALE; the partner side defaults the
        // other way round.
        int defaultResId = R.drawable.profile_default_female;
        if ("MALE".equals(user.getGender())) {
            defaultResId = R.drawable.profile_default_male;
        }
        ImageLoader.getInstance().displayImage(user.getProfilePhotoUrl(),
                mMyProfilePhoto, CommonUtil.getDisplayImageOptions(defaultResId, defaultResId));

        // The hint shows the error text when no name is stored, otherwise the name itself, so an
        // emptied label still shows the stored name.
        if (TextUtils.isEmpty(user.getName())) {
            mMyNameTextView.setHint(R.string.set_profile_name_error_msg);
        } else {
            mMyNameTextView.setHint(user.getName());
        }

        mMyNameTextView.setText(user.getName());

        if (TextUtils.isEmpty(user.getGender())) {
            mMyGenderTextView.setText("");
        } else if (user.getGender().equals("MALE")) {
            mMyGenderTextView.setText(getString(R.string.set_profile_gender_male));
        } else if (user.getGender().equals("FEMALE")) {
            mMyGenderTextView.setText(getString(R.string.set_profile_gender_female));
        }
        else {
            mMyGenderTextView.setText("");
        }
        try {
            // A null birthday concatenates to "null" and an empty one stays "", and both fail to
            // parse; the empty catch then leaves the label and mCurrentCalendar as they were.
            Date date = new SimpleDateFormat("yyyyMMdd").parse("" + user.getBirthdayString());
            mCurrentCalendar.setTime(date);

            mMyBirthdayTextView.setText(String.format("%d. %02d. %02d",
                    mCurrentCalendar.get(Calendar.YEAR),
                    mCurrentCalendar.get(Calendar.MONTH) + 1,
                    mCurrentCalendar.get(Calendar.DAY_OF_MONTH)));
        } catch (Exception e) {

        }
    }

    /**
     * Fills the read-only partner half; it has no partner-id check, since setUserInformation and
     * onResume handle a missing partner.
     */
    private void setPartnerUserInformation() {
        User user = FirebaseManager.getPartnerUser();

        int defaultResId = R.drawable.profile_default_male;
        if ("FEMALE".equals(user.getGender())) {
            defaultResId = R.drawable.profile_default_female;
        }
        ImageLoader.getInstance().displayImage(user.getProfilePhotoUrl(),
                mPartnerProfilePhoto, CommonUtil.getDisplayImageOptions(defaultResId, defaultResId));

        mPartnerNameTextView.setText(user.getName());

        if (TextUtils.isEmpty(user.getGender())) {
            mPartnerGenderTextView.setText("");
        } else if (user.getGender().equals("MALE")) {
            mPartnerGenderTextView.setText(getString(R.string.set_profile_gender_male));
        } else if (user.getGender().equals("FEMALE")) {
            mPartnerGenderTextView.setText(getString(R.string.set_profile_gender_female));
        }
        else {
            mPartnerGenderTextView.setText("");
        }

        // A local calendar keeps the partner's birthday from moving mCurrentCalendar, which seeds
        // my birthday picker.
        Calendar calendar = Calendar.getInstance();
        try {
            Date date = new SimpleDateFormat("yyyyMMdd").parse("" + user.getBirthdayString());
            calendar.setTime(date);

            mPartnerBirthdayTextView.setText(String.format("%d. %02d. %02d",
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.DAY_OF_MONTH)));
        } catch (Exception e) {

        }
    }

    private void setCoupleInformation() {
        try {
            // With no stored date, the label keeps its layout text and mFirstMeetCalendar keeps
            // the time it was created with.
            if (!TextUtils.isEmpty(FirebaseManager.getCoupleInfo().getFirstMeetDayString())) {
                Date date = new SimpleDateFormat("yyyyMMdd").parse("" + FirebaseManager.getCoupleInfo().getFirstMeetDayString());
                mFirstMeetCalendar.setTime(date);

                mFirtstDateTextView.setText(String.format("%d. %02d. %02d",
                        mFirstMeetCalendar.get(Calendar.YEAR),
                        mFirstMeetCalendar.get(Calendar.MONTH) + 1,
                        mFirstMeetCalendar.get(Calendar.DAY_OF_MONTH)));
            }
        } catch (Exception e) {

        }
    }

    /**
     * The partner's push id is read and the message sent before partnerDevorce runs, and only then
     * does the screen close.
     */
    private void requestDevorce() {
        PushManager.sendMessage(getBaseContext(),
                "push_msg_disconnect",
                null,
                FirebaseManager.getPartnerUser().getOnesignalPushId());
        FirebaseManager.partnerDevorce();
        this.finish();
    }

    /**
     * Offers, through a yes/no dialog, to add a birthday anniversary; does nothing for an empty
     * string or when any stored D-day already has the same date string.
     */
    private void createBirthdayEvent(final String birthdayString) {
        if (!TextUtils.isEmpty(birthdayString)) {
            // skip if an anniversary already exists on this date
            for (Dday dday : FirebaseManager.getDdayList()) {
                if (dday.getDateString() != null && dday.getDateString().equals(birthdayString)) {
                    return;
                }
            }

            // show MaDialogYesNo
            MaDialogYesNo dialog = new MaDialogYesNo(
                    this,
                    getString(R.string.anniversary_make),
                    getString(R.string.set_profile_ask_add_birth),
                    getString(R.string.common_add),
                    getString(R.string.common_cancel),
                    new MaDialogYesNoCallback() {
                        @Override
                        public void onSelectYes() {
                            List<DdayAlbum> albumPreloadedList = FirebaseManager.getAlbumPreloadedList();
                            String albumImagePath;
                            try {
                                // Picks a random preloaded album image; an empty list makes
                                // nextInt(0) throw IllegalArgumentException and a null list throws
                                // NullPointerException, and both are caught so the fixed fallback
                                // path is used.
                                albumImagePath = albumPreloadedList.get(new Random().nextInt(albumPreloadedList.size())).getImagePath();
                            } catch (Exception e) {
                                e.printStackTrace();
                                albumImagePath = "https://assets.example/photo_01.png";
                            }

                            // The birthday event is titled from template_birthday, with
                            // isStartFromZero false, flag100 false and flagYear true.
                            Dday dday = new Dday();
                            dday.setTitle(CoupleProfileActivity.this.getString(R.string.template_birthday));
                            dday.setDateString(birthdayString);
                            dday.setImagePath(albumImagePath);
                            dday.setIsStartFromZero(false);
                            dday.setFlag100(false);
                            dday.setFlagYear(true);
                            // setDday returns the key of the stored D-day, which is sent with the
                            // partner's push.
                            String dDayKey = FirebaseManager.setDday(dday);

                            PushManager.sendMessage(getBaseContext(),
                                    "push_msg_new_anniversary",
                                    dDayKey,
                                    FirebaseManager.getPartnerUser().getOnesignalPushId());

                            Toast.makeText(CoupleProfileActivity.this.getBaseContext(),
                                    R.string.anniversary_add_finish,
                                    Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSelectNo() {

                        }
                    });
            dialog.show();
        }
    }

    /**
     * Same flow as createBirthdayEvent for the first-meeting date, reached only when the couple
     * had no first-meeting date stored before.
     */
    private void createFirstDateEvent(final String firstDateString) {
        if (!TextUtils.isEmpty(firstDateString)) {
            // skip if an anniversary already exists on this date
            for (Dday dday : FirebaseManager.getDdayList()) {
                if (dday.getDateString() != null && dday.getDateString().equals(firstDateString)) {
                    return;
                }
            }

            // show MaDialogYesNo
            MaDialogYesNo dialog = new MaDialogYesNo(
                    this,
                    getString(R.string.anniversary_make),
                    getString(R.string.partner_ask_add_1stday),
                    getString(R.string.common_add),
                    getString(R.string.common_cancel),
                    new MaDialogYesNoCallback() {
                        @Override
                        public void onSelectYes() {
                            List<DdayAlbum> albumPreloadedList = FirebaseManager.getAlbumPreloadedList();
                            String albumImagePath;
                            try {
                                albumImagePath = albumPreloadedList.get(new Random().nextInt(albumPreloadedList.size())).getImagePath();
                            } catch (Exception e) {
                                e.printStackTrace();
                                albumImagePath = "https://assets.example/photo_01.png";
                            }

                            Dday dday = new Dday();
                            dday.setTitle(CoupleProfileActivity.this.getString(R.string.template_firstday));
                            dday.setDateString(firstDateString);
                            dday.setImagePath(albumImagePath);
                            dday.setIsStartFromZero(false);
                            // Differs from the birthday event only in its title and in flag100
                            // being true.
                            dday.setFlag100(true);
                            dday.setFlagYear(true);
                            String dDayKey = FirebaseManager.setDday(dday);

                            PushManager.sendMessage(getBaseContext(),
                                    "push_msg_new_anniversary",
                                    dDayKey,
                                    FirebaseManager.getPartnerUser().getOnesignalPushId());

                            Toast.makeText(CoupleProfileActivity.this.getBaseContext(),
                                    R.string.anniversary_add_finish,
                                    Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSelectNo() {

                        }
                    });
            dialog.show();
        }
    }

    /**
     * Writes the bitmap as JPEG at quality 100 into the app cache directory and returns
     * "<cacheDir>/<fileName>", or null when the write failed.
     */
    private String saveBitmaptoCacheDir(Bitmap bitmap, String fileName) {
        String path = this.getCacheDir().getAbsolutePath();
        try {
            File folder = new File(path);
            // The result of mkdirs is not checked, and a folder that still does not exist surfaces
            // as FileNotFoundException below.
            if(!folder.isDirectory()){
                folder.mkdirs();
            }

            // The path string is built the same way again for the return value, so the caller gets
            // exactly the file written here.
            FileOutputStream out = new FileOutputStream(path + "/" + fileName);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } finally {
                out.close();
            }

        } catch (FileNotFoundException exception) {
            Log.e("FileNotFoundException", exception.getMessage());
            return null;
        } catch (IOException exception) {
            Log.e("IOException", exception.getMessage());
            return null;
        }

        return path + "/" + fileName;
    }
}
