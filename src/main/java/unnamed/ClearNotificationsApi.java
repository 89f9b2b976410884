/*
 * Reuses StatusApi's posting and reply handling and passes "SUCCESS" as the type a success is
 * reported under. getInstance creates the single instance lazily on its first call.
 */
package unnamed;

import android.content.Context;

/**
 * Clearing the notifications (clearNotificationsUrl): SUCCESS is reported as "SUCCESS".
 */
public class ClearNotificationsApi extends StatusApi {

    private static ClearNotificationsApi instance;

    private ClearNotificationsApi(Context context) {
        super(context, "SUCCESS");
    }

    public static ClearNotificationsApi getInstance(Context context) {
        if (instance == null) instance = new ClearNotificationsApi(context);
        return instance;
    }
}
