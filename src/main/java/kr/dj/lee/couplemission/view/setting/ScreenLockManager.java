/*
 * Static entry points that open ScreenLockActivity. init always starts it in MODE_INIT to set a
 * new PIN, and show starts it in MODE_SHOW only when the APPLICATION_LOCK preference is "Y",
 * defaulting to "N". The mode strings repeat ScreenLockActivity's public constants and must keep
 * the same values. Exceptions are caught and printed.
 */
package kr.dj.lee.couplemission.view.setting;

import android.content.Context;
import android.content.Intent;

import kr.dj.lee.couplemission.utils.DdayPreference;

/**
 * 어플리케이션 화면 잠금 패드
 * 비밀번호 신청 / 비밀번화 확인 / 확인 후 종료
 */
public class ScreenLockManager {

    private static final String TAG = "ScreenLockManager";

    private static final String MODE_INIT = "MODE_INIT"; // 비밀번호 초기화
    private static final String MODE_SHOW = "MODE_SHOW"; // 비밀번호 확인하기

    // 비밀번호를 초기화
    public static void init(Context context) {
        try {
            Intent i = new Intent(context, ScreenLockActivity.class);
            i.putExtra("MODE", MODE_INIT);
            context.startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 잠금화면 보여주기
    public static void show(Context context) {
        try {
            String lock = DdayPreference.getPreferences(context, "APPLICATION_LOCK", "N");

            if (lock.equals("Y")) {
                Intent i = new Intent(context, ScreenLockActivity.class);

                i.putExtra("MODE", MODE_SHOW);
                context.startActivity(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
