package unnamed;

import android.app.Activity;

/**
 * Asks for runtime permissions; the answer comes to the activity's onRequestPermissionsResult.
 */
public class PermissionRequester {

    public interface Callback {
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }

    public static void request(Activity activity, String[] permissions, int requestCode) {
        requestPermissions(activity, permissions, requestCode);
    }
}
