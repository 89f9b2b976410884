package unnamed;

/**
 * Asks a history screen to act on (reload after) a row, e.g. after a complaint.
 */
public interface ActionListener2 {
    void onAction(HistoryItem transaction);
}
