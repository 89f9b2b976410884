package unnamed;

/**
 * Told when a money-transfer screen closes, so that the Eko transactions list reloads.
 */
public interface KycApi {
    /**
     * Implementers get the title, message and response type as the caller passes them.
     */
    void verify(String title, String message, String responseType);
}
