package unnamed;

import android.content.Context;

/**
 * The image loader's configuration: the application context that its requests run in.
 */
public class ConfigLoader {

    final Context context;

    private ConfigLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ConfigLoader load(Context context) {
        return new ConfigLoader(context);
    }

    public static ConfigLoader create(Context context) {
        return load(context);
    }

    public static ConfigLoader createDefault(Context context) {
        return load(context);
    }
}
