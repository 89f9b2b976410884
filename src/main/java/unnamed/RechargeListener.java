package unnamed;

/**
 * The reply of a recharge-style request: a type ("RECHARGE", "ERROR", ...), a message and the
 * parsed reply (null on errors).
 */
public interface RechargeListener {
    /**
     * response is null unless type is "RECHARGE".
     */
    void onRechargeResult(String type, String message, ApiResponse response);
}
