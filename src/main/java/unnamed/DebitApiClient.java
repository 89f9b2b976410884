package unnamed;

import android.content.Context;

/**
 * Singleton for rejecting a payment request (/updatepaymentrequeststatus, status 2): "REJECT".
 */
public class DebitApiClient extends ApiRequestSender {
    private static DebitApiClient instance;

    private DebitApiClient(Context context) {
        super(context, "REJECT");
    }

    public static DebitApiClient getInstance(Context context) {
        if (instance == null) instance = new DebitApiClient(context);
        return instance;
    }
}
