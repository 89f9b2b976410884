package unnamed;

import android.util.Log;

/**
 * The app's crash log: writes each entry to the Android log under the current tag.
 */
public class Logger {

    private static String tag = "Calrero";

    public static void setTag(String newTag) {
        // The tag is static, so the change applies to every later entry in the app.
        tag = newTag;
    }

    public static void log(String message) {
        // String.valueOf logs null as "null" instead of throwing.
        Log.i(tag, String.valueOf(message));
    }

    public static void log(Throwable error) {
        // The throwable is passed as the third argument, so the stack trace is written too.
        Log.e(tag, String.valueOf(error), error);
    }

    public static void logException(Throwable error) {
        log(error);
    }

    public static void error(String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void error(Throwable error) {
        log(error);
    }
}
