// Small stand-in for the Android support library's ActivityCompat, handing on to the framework's
// runtime permission requests; the answer comes to the activity's onRequestPermissionsResult.
// support-v4 r7's own ActivityCompat predates runtime permissions, so this one takes its place.
package android.support.v4.app;

import android.app.Activity;
import android.support.v4.content.ContextCompat;

public class ActivityCompat extends ContextCompat {

    public interface OnRequestPermissionsResultCallback {
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Unlike the library, there is no fallback below API 23.
        activity.requestPermissions(permissions, requestCode);
    }
}
