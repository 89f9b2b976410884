package unnamed;

/**
 * Asks a history screen to act on (reload after) a row, e.g. after a complaint.
 */
public interface HistoryActionListener {
    /**
     * Receives the row's HistoryItem, so the screen knows which transaction to reload after.
     */
    void onAction(HistoryItem transaction);
}
