/*
 * Holds app-wide constants: gender and mode strings, numeric request codes, a link format string,
 * and fallback images and colors.
 */
package kr.dj.lee.couplemission.define;

import android.graphics.Color;

import kr.dj.lee.couplemission.R;

public class DdayDefine {

    public static final String GENDER_MALE = "MALE";
    public static final String GENDER_FEMALE = "FEMALE";
    public static final String DDAY_CREATE_STRING = "CREATE";
    public static final String DDAY_EDIT_STRING = "EDIT";
    public static final String DDAY_STRING = "D-day";
    public static final String DDAY_TYPE_STRING = "TYPE";
    public static final String DDAY_ALBUM = "DDAY_ALBUM";
    /**
     * Format string whose single %s is filled in, for example with String.format.
     */
    public static final String GOOGLE_INVITE_DEPP_LINK_URL = "https://invite.example/?link=%s";

    /**
     * The request codes are unique integers from 1 through 13. A new code needs a value that none
     * of these use, so that results can be told apart.
     */
    public static final int REQUEST_CODE_TEMPLATE = 2;
    public static final int REQUEST_CODE_TEMPLATE_INVITE = 11;
    public static final int REQUEST_CODE_INVITE = 12;
    public static final int REQUEST_CODE_COUPLE_WAIT_CODE = 13;
    public static final int REQUEST_CODE_TEMPLATE_GALLERY = 3;
    public static final int REQUEST_CODE_CREATE_EVENT = 1;
    public static final int REQUEST_CODE_EVENT_DETAIL = 4;
    public static final int REQUEST_CODE_LOG_DETAIL = 5;
    public static final int REQUEST_CODE_EVENT_WRITE = 6;
    public static final int REQUEST_CODE_CONNECT_PARTNER = 7;
    public static final int REQUEST_CODE_SETTING_MY_ACCOUNT = 8;
    public static final int REQUEST_CODE_PICTURE = 9;
    public static final int REQUEST_CODE_CAMERA = 10;

    /**
     * Three drawable resource ids, so valid indexes are 0 to 2.
     */
    public static int[] OfflineImage = new int[]{
            R.drawable.default_1,
            R.drawable.default_2,
            R.drawable.default_3
    };

    /**
     * Two gray colors, parsed once when the class loads. Color.parseColor throws on a malformed
     * string, which would fail class initialization.
     */
    public static int[] PlaceHolderColor = new int[] {
            Color.parseColor("#cecece"),
            Color.parseColor("#c2c2c2"),
    };

    public static final String DEFAULT_EXCEPTION_IMAGE_URL = "https://photos.example/photo_01.png";

}
