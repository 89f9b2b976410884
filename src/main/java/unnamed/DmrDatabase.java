package unnamed;

/**
 * Asks the RBL tabs screen to reload its lists and open the given tab (ApiConstants.dmrDatabase).
 */
public interface DmrDatabase {
    void onDbResult(int step, String status, String message);
}
