package unnamed;

/**
 * The reply of a request: a type such as SUCCESS, FAILED or ERROR, and a message.
 */
public interface ResultCallback {
    /**
     * Each sender picks its own type strings, for example "0", "00", "OTP" or "ERROR".
     */
    void onResult(String type, String message);
}
