package unnamed;

/**
 * Told when a list row's action (a payment request accepted, rejected or deleted) is done, so
 * that the screen reloads.
 */
public interface AcceptListener {
    /**
     * Called once a row's action is done, so the screen can reload its list.
     */
    void onAccept(String message, String field, String status);
}
