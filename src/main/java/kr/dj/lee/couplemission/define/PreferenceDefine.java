/*
 * Names the string keys under which settings are stored and read, such as account data, push
 * enabling, the app lock and first-start state. Each value is the literal key, so renaming one
 * leaves previously saved data under the old key.
 */
package kr.dj.lee.couplemission.define;

public class PreferenceDefine {

    public static final String ACCOUNT_TYPE = "account_type";
    public static final String ACCOUNT_ID = "account_id";
    public static final String ACCOUNT_PASSWORD = "account_password";

    public static final String KEY_USER_ID = "KeyUserId";
    public static final String KEY_FILTER_POSTION = "filter_position";

    public static final String RATE_DIALOG_DATA = "RATE_DIALOG_DATA";
    public static final String PUSH_ENABLE = "PUSH_ENABLE";
    public static final String INSERT_TEMPLATE_DDAY = "INSERT_TEMPLATE_DDAY";
    public static final String APPLICATION_LOCK = "APPLICATION_LOCK";
    public static final String APPLICATION_LOCK_PASSWORD = "APPLICATION_LOCK_PASSWORD";
    public static final String APPLICATION_FIRST_START_INIT = "APPLICATION_FIRST_START_INIT";

    public static final String IS_DONE_LOGIN = "is_done_login";

}
