package kr.dj.lee.couplemission.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class CommonUtil {

    /**
     * The app's font, under assets/.
     */
    private static final String FONT_PATH = "fonts/DejaVuSans.ttf";
    private static final String UUID_PATTERN = "[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}";

    private static Typeface sTypeface;

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Shows loading while the image loads, and the fail image when loading fails or the uri is
     * empty. Images are cached in memory and on disk.
     */
    public static DisplayImageOptions getDisplayImageOptions(Drawable loading, int fail) {
        return displayImageOptions(fail).showImageOnLoading(loading).build();
    }

    public static DisplayImageOptions getDisplayImageOptions(int loading, int fail) {
        return displayImageOptions(fail).showImageOnLoading(loading).build();
    }

    private static DisplayImageOptions.Builder displayImageOptions(int fail) {
        return new DisplayImageOptions.Builder().showImageOnFail(fail).showImageForEmptyUri(fail)
                .cacheInMemory(true).cacheOnDisk(true);
    }

    /**
     * True for the 8-4-4-4-12 hex form, e.g. "123e4567-e89b-12d3-a456-426614174000".
     */
    public static boolean isValidUUID(String uuid) {
        return uuid.matches(UUID_PATTERN);
    }

    /**
     * Sets the app's font on every TextView in the tree under root, keeping each one's style
     * (bold, italic).
     */
    public static void setGlobalFont(Context context, ViewGroup root) {
        if (sTypeface == null) {
            sTypeface = Typeface.createFromAsset(context.getAssets(), FONT_PATH);
        }
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof TextView) {
                Typeface current = ((TextView) child).getTypeface();
                ((TextView) child).setTypeface(sTypeface, current == null ? Typeface.NORMAL : current.getStyle());
            } else if (child instanceof ViewGroup) {
                setGlobalFont(context, (ViewGroup) child);
            }
        }
    }
}
