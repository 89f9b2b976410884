/*
 * Lazily creates one shared ApiRequestSender tagged "ACCEPT"; only the first getInstance call's
 * context reaches the constructor, and later calls ignore theirs.
 */
package unnamed;

import android.content.Context;

/**
 * Singleton for accepting a payment request (/updatepaymentrequeststatus, status 1): "ACCEPT".
 */
public class AcceptApiClient extends ApiRequestSender {
    private static AcceptApiClient instance;

    private AcceptApiClient(Context context) {
        super(context, "ACCEPT");
    }

    public static AcceptApiClient getInstance(Context context) {
        if (instance == null) instance = new AcceptApiClient(context);
        return instance;
    }
}
