package unnamed;

/**
 * Held by ServiceLocator.cacheHelper; it has no behaviour of its own.
 */
public class PrefsHelper {
}
