/*
 * Lazily builds one shared ApiRequestSender with the fixed type "REJECT"; once it exists, later
 * getInstance calls ignore their Context argument and return it.
 */
package unnamed;

import android.content.Context;

/**
 * Singleton for rejecting a payment request (/updatepaymentrequeststatus, status 2): "REJECT".
 */
public class RejectApiClient extends ApiRequestSender {
    private static RejectApiClient instance;

    private RejectApiClient(Context context) {
        super(context, "REJECT");
    }

    public static RejectApiClient getInstance(Context context) {
        if (instance == null) instance = new RejectApiClient(context);
        return instance;
    }
}
