// Stand-in for the Nammu permission helper, on the framework's permission calls: a request
// remembers its callback until the activity forwards the answer to onRequestPermissionsResult.
package pl.tajchert.nammu;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.SparseArray;

public class Nammu {

    private static Context mContext;
    private static final SparseArray<PermissionCallback> mCallbacks = new SparseArray<>();
    private static int mNextRequestCode = 1;

    public static void init(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * This and askForPermission call the framework's API 23 permission methods directly, whereas
     * Nammu goes through the support library's ContextCompat and ActivityCompat.
     */
    public static boolean checkPermission(String permission) {
        return mContext.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    public static void askForPermission(Activity activity, String permission, PermissionCallback callback) {
        int requestCode = mNextRequestCode++;
        mCallbacks.put(requestCode, callback);
        activity.requestPermissions(new String[]{permission}, requestCode);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionCallback callback = mCallbacks.get(requestCode);
        if (callback == null) {
            return;
        }
        mCallbacks.remove(requestCode);
        // An empty answer means the request was interrupted.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            callback.permissionGranted();
        } else {
            callback.permissionRefused();
        }
    }
}
