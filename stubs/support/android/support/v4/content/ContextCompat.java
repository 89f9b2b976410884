// Small stand-in for the Android support library's ContextCompat (support-v4 r7 has none), handing
// on to the framework's Context: runtime permission checks and drawables.
package android.support.v4.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ContextCompat {

    public static int checkSelfPermission(Context context, String permission) {
        // No older-API fallback, unlike the library.
        return context.checkSelfPermission(permission);
    }

    public static Drawable getDrawable(Context context, int id) {
        return context.getDrawable(id);
    }
}
