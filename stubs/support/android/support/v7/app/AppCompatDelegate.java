// Small stand-in for the Android support library's AppCompatDelegate: the switch for vector
// drawables from resources. The framework draws vectors itself, so the switch is only recorded.
package android.support.v7.app;

public abstract class AppCompatDelegate {

    private static boolean compatVectorFromResourcesEnabled;

    public static void setCompatVectorFromResourcesEnabled(boolean enabled) {
        compatVectorFromResourcesEnabled = enabled;
    }
}
