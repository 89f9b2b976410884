package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Runtime permission checks and drawables, as the support library's ContextCompat gives them.
 */
public class PermissionChecker {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }

    public static int check(Context context, String permission) {
        return checkSelfPermission(context, permission);
    }

    public static int checkPermission(Context context, String permission) {
        return checkSelfPermission(context, permission);
    }

    public static Drawable getDrawable(Context context, int id) {
        return context.getDrawable(id);
    }
}
