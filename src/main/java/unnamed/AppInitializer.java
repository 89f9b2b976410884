package unnamed;

/**
 * The app's start-up switch for vector drawables from resources (AppCompatDelegate's
 * setCompatVectorFromResourcesEnabled); the framework draws vectors itself, so it only records it.
 */
public class AppInitializer {

    private static boolean vectorsEnabled;

    public static void setCompatVectorFromResourcesEnabled(boolean enabled) {
        vectorsEnabled = enabled;
    }

    public static void init(boolean enabled) {
        setCompatVectorFromResourcesEnabled(enabled);
    }

    public static void initialize(boolean enabled) {
        setCompatVectorFromResourcesEnabled(enabled);
    }

    public static void setCompatVectorsEnabled(boolean enabled) {
        setCompatVectorFromResourcesEnabled(enabled);
    }
}
