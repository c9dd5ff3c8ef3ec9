/*
 * Decides when to ask the user to rate the app, using counters and close data persisted as a JSON
 * string under RATE_DIALOG_DATA. sendEvent does nothing once the user has accepted, or within
 * three minutes of a refusal. Otherwise it bumps the counter for the event type and calls show on
 * every tenth activity creation or every third created event. show builds one shared dialog on the
 * UI thread, and its buttons record the outcome through setCloseDate before dismissing it.
 */
package kr.dj.lee.couplemission.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import kr.dj.lee.couplemission.R;
import kr.dj.lee.couplemission.view.base.MaDialogYesNo;
import kr.dj.lee.couplemission.view.base.MaDialogYesNoCallback;

@SuppressWarnings( {"unused", "WeakerAccess", "CanBeFinal", "FieldCanBeLocal"})
public class RateDialogManager {

    public static final int TYPE_EVENT_ACTIVITY_CREATED = 0;
    public static final int TYPE_EVENT_CREATED = 1;

    // Single shared dialog. It stays non-null while open, so repeated show calls reuse it instead
    // of stacking dialogs, and either button resets it to null.
    private static MaDialogYesNo mMaDialogRate = null;

    /**
     * RateDialog 이벤트를 보냄
     */
    public static void sendEvent(Context context, int type) {

        String json = DdayPreference.getPreferences(context, "RATE_DIALOG_DATA", null);

        JsonObject jsonObject;

        if (json == null) {
            jsonObject = new JsonObject();
        } else {
            jsonObject = new Gson().fromJson(json, JsonObject.class);

            //이전에 별점을 줬던 사람이면 이전 별점을 확인
            if (jsonObject.has("closeType") && jsonObject.get("closeType").getAsBoolean() == true) {
                return;
            }

            //이전에 닫았던 경우 닫으 시간으로 부터 다시 3분이 지 났는지 확인
            if (jsonObject.has("closeDateMS")) {
                long closeDateMS = Long.valueOf(jsonObject.get("closeDateMS").getAsString());
                // Example: closed at 1,000,000 ms, events are ignored until 1,180,000 ms. Counters
                // are not advanced during this window either.
                long makeRateDialogDiff = closeDateMS + (3 * 60 * 1000);

                long currMS = System.currentTimeMillis();

                if (currMS < makeRateDialogDiff) {
                    return;
                }
            }
        }

        switch (type) {
            case TYPE_EVENT_ACTIVITY_CREATED:
                // Counters are stored as strings and parsed back, and a missing count starts at 0.
                // Example: a stored 9 becomes 10, and 10 % 10 == 0 shows the dialog.
                int activityCnt = jsonObject.has("activityCreatedCount") ? Integer.valueOf(jsonObject.get("activityCreatedCount").getAsString()) : 0;
                int activityCntPlus = activityCnt + 1;
                jsonObject.addProperty("activityCreatedCount", String.valueOf(activityCntPlus));
                if (activityCntPlus % 10 == 0) {
                    show(context);
                }
                break;

            case TYPE_EVENT_CREATED:
                // Example: counts 3, 6 and 9 each show the dialog.
                int eventCnt = jsonObject.has("eventCreatedCount") ? Integer.valueOf(jsonObject.get("eventCreatedCount").getAsString()) : 0;
                int eventCntPlus = eventCnt + 1;
                jsonObject.addProperty("eventCreatedCount", String.valueOf(eventCntPlus));
                if (eventCntPlus % 3 == 0) {
                    show(context);
                }
                break;
        }
        // This runs after show is called, but show only posts to the UI thread, so the counter
        // write does not wait for the dialog.
        DdayPreference.setPreferences(context, "RATE_DIALOG_DATA", jsonObject.toString());
    }


    private static void show(final Context context) {

        // Posted to the main thread because Android dialogs are created and shown there. Any
        // exception is printed and ignored.
        UiThreadManager.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mMaDialogRate == null) {
                        mMaDialogRate = new MaDialogYesNo(context,
                                context.getString(R.string.rate_title),
                                context.getString(R.string.rate_msg),
                                context.getString(R.string.common_ok),
                                context.getString(R.string.common_cancel),
                                new MaDialogYesNoCallback() {
                                    @Override
                                    public void onSelectNo() {
                                        //닫았을 때
                                        setCloseDate(context, false);
                                        mMaDialogRate.dismiss();
                                        mMaDialogRate = null;
                                    }

                                    @Override
                                    public void onSelectYes() {
                                        //별점 주기 선택했을 때
                                        setCloseDate(context, true);
                                        //평가 링크로 이동..
                                        String GOOGLE_PALY_STORE_ADRESS = "http://bit.ly/1UJQVJW";

                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse(GOOGLE_PALY_STORE_ADRESS));
                                        context.startActivity(intent);

                                        mMaDialogRate.dismiss();
                                        mMaDialogRate = null;
                                    }
                                });
                    }

                    // Guards against showing the same open dialog twice.
                    if (!mMaDialogRate.isShowing()) {
                        mMaDialogRate.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

    // Reloads the stored JSON so that counters written by sendEvent are kept, then adds the close
    // time and whether the user chose to rate.
    private static void setCloseDate(Context context, boolean closeType) {
        String json = DdayPreference.getPreferences(context, "RATE_DIALOG_DATA", null);

        JsonObject jsonObject;
        if (json == null) {
            jsonObject = new JsonObject();
        } else {
            jsonObject = new Gson().fromJson(json, JsonObject.class);
        }

        jsonObject.addProperty("closeDateMS", String.valueOf(System.currentTimeMillis()));
        jsonObject.addProperty("closeType", closeType);

        DdayPreference.setPreferences(context, "RATE_DIALOG_DATA", jsonObject.toString());
    }

}
