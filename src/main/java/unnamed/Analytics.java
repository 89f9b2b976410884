package unnamed;

/**
 * Crash and usage reporting: the app reports nowhere, so init only records the debug switch.
 */
public class Analytics {

    /**
     * Set by init and not read in this class.
     */
    private static boolean debug;

    public static void init(boolean debugEnabled) {
        debug = debugEnabled;
    }
}
