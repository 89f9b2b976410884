package unnamed;

import android.content.Context;

/**
 * The settings (settingsUrl). Success is not reported: the dashboard gets the operators reply
 * ("OP") on the same listener and takes any other type for a failure.
 */
public class SettingsApi extends StatusApi {

    /**
     * This is its own static instance, separate from the one in StatusApi, so the settings
     * listener is kept apart from the base singleton's.
     */
    private static SettingsApi instance;

    private SettingsApi(Context context) {
        // A null success type means a SUCCESS reply calls no listener at all. FAILED and every
        // other code are still reported.
        super(context, null);
    }

    public static SettingsApi getInstance(Context context) {
        if (instance == null) instance = new SettingsApi(context);
        return instance;
    }
}
