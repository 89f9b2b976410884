/*
 * Runs money-transfer calls in two ways. send posts through the shared Volley queue with this
 * shared instance as both reply and error listener. It turns a TXN reply into ("SEND", status),
 * other statuscodes into (statuscode, status), and failures into "ERROR". sendRequest instead
 * hands the call to RechargeApi and only relabels its result, so it bypasses the stored listener,
 * lastRequest and both handlers below.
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

public class TransferRequest implements Response.ErrorListener, Response.Listener<String> {

    /*this class is singleton*/
    public static final String TAG = "TransferRequest";
    private static TransferRequest instance = null;
    private static UserSession store;
    Context context;
    RequestQueue queue;
    ResponseListener callback;
    private RemitterDetails remitter;
    private String lastRequest = "blank";

    private TransferRequest(Context ctx) {
        context = ctx;
        queue = NetworkSingleton.getInstance(ctx).getRequestQueue();
    }

    /**
     * The ctx from the first call is kept. It is also the context that sendRequest passes to
     * RechargeApi.
     */
    public static TransferRequest getInstance(Context ctx) {
        if (instance == null) {
            instance = new TransferRequest(ctx);
            store = new UserSession(ctx);
        }
        return instance;
    }

    public void send(ResponseListener callback, String url, Map<String, String> params) {

        // Every reply from this instance reports to the listener stored by the latest send.
        this.callback = callback;

        JsonPostRequest req = new JsonPostRequest(url, params, this, this);

        if (ApiConstants.enabled)
            Log.e(TAG, url.toString() + params.toString());

        // Recorded for the failure logs in both handlers: the URL only, as the parameters carry
        // account and bank details.
        lastRequest = url.toString();

        // One retry with multiplier 1 gives a 300000 ms first attempt and a 600000 ms second
        // attempt before onErrorResponse runs.
        req.setRetryPolicy(new DefaultRetryPolicy(300000, 1, 1f));

        queue.add(req);

    }

    /**
     * The RBL transfer: a recharge-style request whose reply RechargeApi parses, handed
     * on as ("TRANSFER", message, ApiResponse) instead of "RECHARGE".
     */
    public void sendRequest(final RechargeListener listener, String url, Map<String, String> params) {
        RechargeApi.getInstance(context).sendRequest(new RechargeListener() {
            @Override
            public void onRechargeResult(String type, String message, ApiResponse response) {
                // Only the RECHARGE type is renamed. Any other type, message and response are
                // passed through unchanged.
                listener.onRechargeResult(type.equals("RECHARGE") ? "TRANSFER" : type, message, response);
            }
        }, url, params);
    }

    @Override
    public void onResponse(String response) {

        JSONObject jsonObject;

        try {
            this.remitter = new RemitterDetails();

            // A body that is not a JSON object, or that lacks statuscode or status, throws here
            // and ends in the catch.
            jsonObject = new JSONObject(response);

            if (response.equals("null") || response.equals("") || response.equals("[]")) {
            } else {

                String statuscode = jsonObject.getString("statuscode");
                String status = jsonObject.getString("status");

                // TXN is reported as SEND with the server's status text; all other statuscodes
                // pass through.
                if (statuscode.equals("TXN")) {
                    this.callback.onResult("SEND", status);
                } else {
                    this.callback.onResult(statuscode, status);
                }

            }

        } catch (Exception e) {

            // This also runs when the listener call above throws. Logger gets the URL and the raw
            // body.
            this.callback.onResult("ERROR", "Something wrong happening!!");
            Logger.log(new Exception(lastRequest+" "+response));

            if (ApiConstants.enabled)
                Log.e(TAG, e.toString());

        }

        if (ApiConstants.enabled)
            Log.e(TAG, "Response  :: " + response);

    }

    @Override
    public void onErrorResponse(VolleyError error) {

        try {
            // Without a network response and body (a timeout, no connection), the listener is told
            // msgInternalError.
            if (error.networkResponse != null && error.networkResponse.data != null) {
                int status = 0;

                if (error.networkResponse != null)
                    status = error.networkResponse.statusCode;

                // Status codes map to messages: 404 gives msgNotFound, 500 gives msgGenericError,
                // 503 gives msgMaintenance and 504 gives msgGatewayTimeout. Any other code, such
                // as 502, gives msgInternalError.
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
            // A listener that throws in the branch above is called again with msgInternalError.
            e.printStackTrace();
            callback.onResult("ERROR", ApiConstants.msgInternalError);
        }
        // Every error reaches this line after the listener has been told.
        Logger.log(new Exception(lastRequest+" "+error.toString()));
    }
}
