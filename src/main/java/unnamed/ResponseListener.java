package unnamed;

/**
 * What every request class reports its reply to (see ResultCallback).
 */
public interface ResponseListener extends ResultCallback {
}
