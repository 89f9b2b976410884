package unnamed;

/**
 * Asks the RBL tabs screen to reload its lists and open the given tab (ApiConstants.dmrTabReloadListener).
 */
public interface TabReloadListener {
    /**
     * tab picks the tab to open after the reload. status and message are passed along with it.
     */
    void onReload(int tab, String status, String message);
}
