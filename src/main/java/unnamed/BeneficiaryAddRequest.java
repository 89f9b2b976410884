/*
 * Sends a beneficiary-add call through Volley and turns the reply into one onResult call on the
 * caller's ResponseListener. A single shared instance holds the request queue, the current
 * listener and the text of the last request. send builds the request with lambdas that restore
 * their own listener before running onResponse or onErrorResponse. A TXN reply is reported as
 * ("ADD", beneficiary id) and any other statuscode as (statuscode, status). Parse failures and
 * HTTP failures are reported as "ERROR" with a message.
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

public class BeneficiaryAddRequest implements Response.ErrorListener, Response.Listener<String> {

    /*this class is singleton*/
    public static final String TAG = "BeneficiaryAddRequest";
    private static BeneficiaryAddRequest instance = null;
    private static UserSession store;
    Context context;
    RequestQueue queue;
    ResponseListener callback;
    private RemitterDetails response;
    /**
     * Holds url plus params of the most recent send for the failure logs in both handlers; it
     * reads "blank" until the first send.
     */
    private String lastRequest = "blank";

    private BeneficiaryAddRequest(Context ctx) {
        context = ctx;
        queue = NetworkSingleton.getInstance(ctx).getRequestQueue();
    }

    /**
     * Creates the shared instance and its UserSession lazily on the first call. Later calls return
     * that instance and ignore their ctx, so the Context and queue from the first call are kept.
     */
    public static BeneficiaryAddRequest getInstance(Context ctx) {
        if (instance == null) {
            instance = new BeneficiaryAddRequest(ctx);
            store = new UserSession(ctx);
        }
        return instance;
    }

    public void send(ResponseListener callback, String url, Map<String, String> params) {

        // The callback is a field of the shared instance, so each request puts its own listener
        // back before its reply is handled.
        final ResponseListener requestListener = callback;

        JsonPostRequest req = new JsonPostRequest(url, params, response -> { this.callback = requestListener; onResponse(response); }, error -> { this.callback = requestListener; onErrorResponse(error); });

        if (ApiConstants.enabled)
            Log.e(TAG, url.toString() + params.toString());

        lastRequest = url.toString() + params.toString();

        // Sets a Volley timeout of 300000 ms with one retry and backoff multiplier 1. The retry
        // therefore waits 300000 + 300000 × 1 = 600000 ms before the error reaches
        // onErrorResponse.
        req.setRetryPolicy(new DefaultRetryPolicy(300000, 1, 1f));

        queue.add(req);

    }

    @Override
    public void onResponse(String response) {
        JSONObject obj;
        try {
            this.response = new RemitterDetails();

            // A body that is not a JSON object throws here and ends in the catch. So does a reply
            // that lacks statuscode, status or the nested keys read below.
            obj = new JSONObject(response);

            if (response.equals("null") || response.equals("") || response.equals("[]")) {
            } else {

                String statuscode = obj.getString("statuscode");
                String status = obj.getString("status");

                if (statuscode.equals("TXN")) {

                    String benef_id = "";

                    // data, remitter and beneficiary are each parsed again from the text that
                    // getString returns, so each must hold a JSON object.
                    JSONObject data = new JSONObject(obj.getString("data"));
                    JSONObject remitter = new JSONObject(data.getString("remitter"));
                    JSONObject beneficiary = new JSONObject(data.getString("beneficiary"));

                    remitter.getString("id");
                    benef_id = beneficiary.getString("id");

                    // Only the beneficiary id is passed on. For example, a TXN reply whose
                    // data.beneficiary.id is "42" gives onResult("ADD", "42").
                    this.callback.onResult("ADD", benef_id);

                } else {

                    // Any statuscode other than TXN is passed through unchanged, with the server's
                    // status text as the message.
                    this.callback.onResult(statuscode, status);
                }

            }

        } catch (Exception e) {

            // This runs on any parse failure, and also when the listener call above throws. The
            // last request text and the raw body go to Logger.log inside an Exception.
            this.callback.onResult("ERROR", "Something wrong happening!!");
            Logger.log(new Exception(lastRequest+" "+response));

            if (ApiConstants.enabled)
                Log.e(TAG, e.toString());
        }

        // The raw body is logged whatever the outcome, but only while ApiConstants.enabled is
        // true.
        if (ApiConstants.enabled)
            Log.e(TAG, "Response  :: " + response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            // Only an error that carries an HTTP response with a body is sorted by status code. A
            // timeout or lost connection gets msgInternalError.
            if (error.networkResponse != null && error.networkResponse.data != null) {
                int status = 0;
                if (error.networkResponse != null)
                    status = error.networkResponse.statusCode;

                // Status codes map to messages: 404 gives msgNotFound, 500 gives msgGenericError,
                // 503 gives msgMaintenance and 504 gives msgGatewayTimeout. Any other code, such
                // as 502 or 401, falls to msgInternalError.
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
            // If the listener itself throws above, it ends up here and is called again with
            // msgInternalError.
            e.printStackTrace();
            callback.onResult("ERROR", ApiConstants.msgInternalError);
        }
        // Runs for every error.
        Logger.log(new Exception(lastRequest+" "+error.toString()));
    }
}
