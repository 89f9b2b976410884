package unnamed;

/**
 * Held by ServiceLocator.settingsHelper; it has no behaviour of its own.
 */
public class NetworkHelper {
}
