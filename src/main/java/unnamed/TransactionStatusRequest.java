/*
 * Asks for a transaction's status through the shared Volley queue and passes the server's verdict
 * to a ResponseListener kept on one shared instance. send records the listener and the request
 * text, and registers the instance for both the reply and the error. A parsed reply is forwarded
 * as (statuscode, status) with no renaming, TXN included. Malformed replies and HTTP failures
 * become "ERROR" with a message.
 */
package unnamed;

import com.android.volley.Response;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.DefaultRetryPolicy;

import android.content.Context;
import android.util.Log;

import java.util.Map;

import org.json.JSONObject;

public class TransactionStatusRequest implements Response.ErrorListener, Response.Listener<String> {

    /*this class is singleton*/
    public static final String TAG = "TransactionStatusRequest";
    private static TransactionStatusRequest instance = null;
    private static UserSession store;
    Context context;
    RequestQueue queue;
    ResponseListener callback;
    private RemitterDetails response;
    private String lastRequest = "blank";

    private TransactionStatusRequest(Context ctx) {
        context = ctx;
        queue = NetworkSingleton.getInstance(ctx).getRequestQueue();
    }

    /**
     * Creates the instance and its UserSession once; the ctx given to later calls is ignored.
     */
    public static TransactionStatusRequest getInstance(Context ctx) {
        if (instance == null) {
            instance = new TransactionStatusRequest(ctx);
            store = new UserSession(ctx);
        }
        return instance;
    }

    public void send(ResponseListener callback, String url, Map<String, String> params) {

        // The instance receives every reply it sends for, so replies are reported to the listener
        // stored by the latest send.
        this.callback = callback;

        JsonPostRequest req = new JsonPostRequest(url, params, this, this);

        if (ApiConstants.enabled)
            Log.e(TAG, url.toString() + params.toString());

        // The last request text, url plus params, is used only in Logger reports from the two
        // handlers.
        lastRequest = url.toString() + params.toString();

        // The timeout is 300000 ms and there is one retry; multiplier 1 makes the retry's timeout
        // 600000 ms.
        req.setRetryPolicy(new DefaultRetryPolicy(300000, 1, 1f));

        queue.add(req);

    }

    @Override
    public void onResponse(String response) {

        JSONObject json;

        try {
            this.response = new RemitterDetails();

            // Any body that is not a JSON object, or that lacks statuscode or status, throws and
            // is reported from the catch.
            json = new JSONObject(response);

            if (response.equals("null") || response.equals("") || response.equals("[]")) {
            } else {

                String statuscode = json.getString("statuscode");
                String status = json.getString("status");

                // Both branches forward the server's statuscode and status as they are, so the
                // listener tells outcomes apart by the statuscode.
                if (statuscode.equals("TXN")) {
                    this.callback.onResult(statuscode, status);
                } else {
                    this.callback.onResult(statuscode, status);
                }

            }

        } catch (Exception e) {

            // This also runs when the listener call above throws, in which case the listener is
            // called a second time with ERROR.
            this.callback.onResult("ERROR", "Something wrong happening!!");
            Logger.log(new Exception(lastRequest+" "+response));

            if (ApiConstants.enabled)
                Log.e(TAG, e.toString());

        }

        // The raw reply is logged after every response, but only while ApiConstants.enabled is
        // true.
        if (ApiConstants.enabled)
            Log.e(TAG, "Response  :: " + response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {

        try {
            // If there is no response or body, the internal-error message is reported. The
            // request is logged below either way.
            if (error.networkResponse != null && error.networkResponse.data != null) {
                int status = 0;

                if (error.networkResponse != null)
                    status = error.networkResponse.statusCode;

                // For example, 404 gives msgNotFound and 500 gives msgGenericError, while an
                // unlisted code such as 502 gives msgInternalError.
                if (status == 404) {
                    callback.onResult("ERROR", ApiConstants.msgNotFound);
                } else if (status == 500) {
                    callback.onResult("ERROR", ApiConstants.msgGenericError);
                } else if (status == 503) {
                    callback.onResult("ERROR", ApiConstants.msgMaintenance);
                } else if (status == 504) {
                    callback.onResult("ERROR", ApiConstants.msgGatewayTimeout);
                } else {
                    callback.onResult("ERROR", ApiConstants.msgInternalError);
                }

                if (ApiConstants.enabled) {
                    Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
                }
            } else {
                callback.onResult("ERROR", ApiConstants.msgInternalError);
            }
        } catch (Exception e) {
            // If the listener throws inside the branch above, it is called again here with
            // msgInternalError.
            e.printStackTrace();
            callback.onResult("ERROR", ApiConstants.msgInternalError);
        }
        // Runs after every error, including those the listener threw on.
        Logger.log(new Exception(lastRequest+" "+error.toString()));
    }
}
