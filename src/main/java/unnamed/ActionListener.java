package unnamed;

/**
 * Told when a screen has refreshed the user's session (balances, sender), so that it can redraw.
 */
public interface ActionListener {
    /**
     * Receives the refreshed session, with the reply, status and message behind it.
     */
    void onAction(UserSession session, ApiResponse response, String status, String message);
}
