package unnamed;

import android.content.Context;

import java.util.Map;

/**
 * The Eko transfer (rechargeEkoUrl): TransferApi's post, handed on as EKO (done), PENDING, or
 * the status (FAILED ...) with the message.
 */
public class EkoTransferApi {

    private static EkoTransferApi instance;
    private final Context context;

    private EkoTransferApi(Context context) {
        // The first caller's context is kept for the life of the process, because the instance
        // field is never reset.
        this.context = context;
    }

    public static EkoTransferApi getInstance(Context context) {
        if (instance == null) instance = new EkoTransferApi(context);
        return instance;
    }

    public void sendRequest(ResponseListener callback, String url, Map<String, String> params) {
        TransferApi.getInstance(context).request(callback, url, params, "EKO", "PENDING");
    }
}
