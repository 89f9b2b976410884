package unnamed;

import android.content.Context;

/**
 * Singleton for accepting a payment request (/updatepaymentrequeststatus, status 1): "ACCEPT".
 */
public class CreditApiClient extends ApiRequestSender {
    private static CreditApiClient instance;

    private CreditApiClient(Context context) {
        super(context, "ACCEPT");
    }

    public static CreditApiClient getInstance(Context context) {
        if (instance == null) instance = new CreditApiClient(context);
        return instance;
    }
}
