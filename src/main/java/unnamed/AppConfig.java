package unnamed;

/**
 * Debug switch, copied from ApiConstants.enabled at start.
 */
public class AppConfig {
    /**
     * False until it is copied at start, so any read before that sees false.
     */
    public static boolean enabled;
}
