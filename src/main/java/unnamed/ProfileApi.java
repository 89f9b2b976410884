package unnamed;

import android.content.Context;

/**
 * The profile update (updateProfileUrl): SUCCESS is reported as "UPDATE".
 */
public class ProfileApi extends StatusApi {

    private static ProfileApi instance;

    private ProfileApi(Context context) {
        super(context, "UPDATE");
    }

    public static ProfileApi getInstance(Context context) {
        // Only the first Context reaches the constructor; later calls reuse that instance.
        if (instance == null) instance = new ProfileApi(context);
        return instance;
    }
}
